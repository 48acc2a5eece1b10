package com.pritetia.asfdsrtf.module.common.root;

import android.content.Context;
import android.widget.ProgressBar;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.task.BackgroundTask;
import com.pritetia.asfdsrtf.module.common.root.shell.RootShell;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the builder's commands as root on ThreadUtils queue 1 and hands the task one RootResult per
 * command on queue 0. su is first asked for root with no command; if it refuses, the "no root"
 * dialog shows, no command runs and the task gets a single result whose commandResult is null.
 * An empty command only asks for root.
 */
public class RootChecker {

    private static final Scheduler WORKER = Schedulers.from(r -> ThreadUtils.post(1, r));
    private static final Scheduler UI = Schedulers.from(r -> ThreadUtils.post(0, r));

    private final CompositeDisposable runs = new CompositeDisposable();

    public void execute(BackgroundTask<RootResult> task, RootDialogBuilder builder) {
        List<String> commands = builder.commands;
        builder.showProgress();
        runs.add(task);
        Flowable.fromCallable(() -> RootShell.shell.run(Collections.<String>emptyList(), new ArrayList<>()))
                .concatMap(probe -> probe == 0
                        ? Flowable.range(0, commands.size()).map(i -> runCommand(commands, i))
                        : Flowable.just(new RootResult(null, commands.get(0), commands.size())))
                .subscribeOn(WORKER)
                .observeOn(UI)
                .doOnNext(result -> {
                    if (result.commandResult == null) {
                        builder.showNoRootDialog();
                    }
                })
                .doFinally(() -> {
                    builder.dismissProgress();
                    runs.delete(task);
                })
                .subscribe(task);
    }

    /**
     * Stops every run of this checker; results still on their way are dropped.
     */
    public void cancel() {
        runs.clear();
    }

    private static RootResult runCommand(List<String> commands, int index) {
        String cmd = commands.get(index);
        CommandResult commandResult = new CommandResult();
        // Root was granted to the probe already, so an empty command needs no second su.
        if (!cmd.isEmpty()) {
            commandResult.exitCode = RootShell.shell.run(Collections.singletonList(cmd), new ArrayList<>());
        }
        return new RootResult(commandResult, cmd, index + 1);
    }

    public static class CommandResult {
        public int exitCode;
    }

    public static class RootResult {
        /**
         * null when su refused root.
         */
        public final CommandResult commandResult;
        public final String cmd;
        /**
         * Index of the next command, so it equals the number of commands after the last one.
         */
        public final int nextCmd;

        RootResult(CommandResult commandResult, String cmd, int nextCmd) {
            this.commandResult = commandResult;
            this.cmd = cmd;
            this.nextCmd = nextCmd;
        }
    }

    /**
     * The commands to run, and the dialogs shown meanwhile (a progress dialog unless turned off) and
     * when root is refused (the title and message given here).
     */
    public static class RootDialogBuilder {
        private final Context context;
        private List<String> commands = Collections.singletonList("");
        private String title;
        private int messageId = R.string.root_dialog_message;
        private boolean cancelable = true;
        private boolean showProgress = true;
        private CommonDialog progressDialog;

        private RootDialogBuilder(Context context) {
            this.context = context;
        }

        public static RootDialogBuilder create(Context context) {
            return new RootDialogBuilder(context);
        }

        public RootDialogBuilder setCommand(String command) {
            this.commands = Collections.singletonList(command);
            return this;
        }

        public RootDialogBuilder setCommands(List<String> commands) {
            this.commands = commands;
            return this;
        }

        public RootDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RootDialogBuilder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public RootDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public RootDialogBuilder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        void showProgress() {
            if (showProgress) {
                progressDialog = new CommonDialog.Builder(context)
                        .setTitle(R.string.root_dialog_running)
                        .setView(new ProgressBar(context))
                        .setCancelable(cancelable)
                        .create();
                progressDialog.show();
            }
        }

        void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        void showNoRootDialog() {
            new CommonDialog.Builder(context)
                    .setTitle(title != null ? title : context.getString(R.string.root_dialog_title))
                    .setMessage(messageId)
                    .setPositiveButton(R.string.root_dialog_ok, null)
                    .setCancelable(cancelable)
                    .create()
                    .show();
        }
    }
}
