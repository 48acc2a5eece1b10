package com.pritetia.asfdsrtf.module.common.root;

import android.content.Context;

import com.pritetia.asfdsrtf.module.common.root.shell.RootShell;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the callback that the firewall hands its iptables lines to.
 */
public class ControlResultHolder {

    public static class ControlResult {

        /**
         * The lines already name their iptables binary, so one callback serves every version.
         */
        public ControlResult forVersion(int version) {
            return this;
        }

        /**
         * Runs the lines as root. A leading "#NOCHK# " only marks a line whose failure is not
         * checked, so it is stripped and the line runs like the others.
         */
        public List<String> apply(Context context, List<String> cmds) {
            List<String> script = new ArrayList<>(cmds.size());
            for (String cmd : cmds) {
                script.add(cmd.replaceFirst("^#NOCHK# ", ""));
            }
            return RootShell.shell.execute(script);
        }
    }
}
