package com.pritetia.asfdsrtf.module.common.root.shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs command lines as root through "su": each line is written to its standard input, followed by
 * "exit", so the shell's exit code is that of the last line. An empty list only asks su for root.
 */
public class RootShell {

    public static final RootShell shell = new RootShell();

    /**
     * True when an "su" binary is found on the PATH.
     */
    public boolean isAvailable() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the output lines, or null when su refused, a line failed or su could not be run
     */
    public List<String> execute(List<String> commands) {
        List<String> output = new ArrayList<>();
        return run(commands, output) == 0 ? output : null;
    }

    /**
     * Blocks until su ends. The output lines (stdout and stderr) are added to output.
     *
     * @return su's exit code, or -1 when it could not be run
     */
    public int run(List<String> commands, List<String> output) {
        try {
            Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
            // A refusing su may exit before reading, so a failed write still waits for its code.
            try (Writer stdin = new OutputStreamWriter(process.getOutputStream())) {
                for (String command : commands) {
                    stdin.write(command + "\n");
                }
                stdin.write("exit\n");
            } catch (IOException e) {
                output.add(e.toString());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.add(line);
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
