package com.pritetia.asfdsrtf.module.traffic.firewall;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.common.root.ControlResultHolder;
import com.pritetia.asfdsrtf.module.common.root.shell.RootShell;
import com.pritetia.asfdsrtf.module.traffic.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Builds iptables rule sets and applies them.
 */
final class IptablesRules {

	// some useful (shared) constants
	private static final String[] wifiInterfaces = ActionDispatcher.wifiInterfaces;
	private static final String[] mobileInterfaces = ActionDispatcher.mobileInterfaces;
	private static String chainPrefix = "afwall"; // chain name prefix

	// chain name suffixes
	private static final String[] postChainSuffixes = new String[]{"-3g-postcustom", "-3g-fork", "-wifi-postcustom", "-wifi-fork"};
	private static final String[] allChainSuffixes = new String[]{"", "-3g", "-wifi", "-reject", "-3g-tether", "-3g-home", "-wifi-tether", "-wifi-wan"};

	/**
	 * Both are set by selectIptables and read by prefixCommands, so callers select the family
	 * right before prefixing each batch.
	 */
	public static String iptablesCommand = null;
	public static boolean ipv6 = false;

	/**
	 * Choose iptables command depending on user preference and system support
	 * @param ctx application context (mandatory)
	 * @param ipv6Enabled whether ip6tables should be used
	 */
	static void selectIptables(Context ctx,boolean ipv6Enabled) {
		boolean v6 = ipv6Enabled;
		// Check user preference
		String ipPath = AppSettings.getInstance().getIpPath();
		boolean builtin;
		if (ipPath.equals("system")) {
			builtin = false;
		} else if (ipPath.equals("builtin")) {
			builtin = true;
		} else {
			// auto-detect -- use system iptables on API 14+ for IPv4, built-in otherwise
			builtin = !((Build.VERSION.SDK_INT >= 14) && !v6);
		}

		// The system binary gets an empty dir, so the command is the bare name "iptables";
		// built-in gives the app bin dir path plus "/iptables".
		String dir = builtin ? ctx.getDir("bin", 0).getAbsolutePath() + "/" : "";

		ipv6 = ipv6Enabled;
		iptablesCommand = dir + (v6 ? "ip6tables" : "iptables") ;

		// Below API 16 the built-in binary is started through run_pie
		if (Build.VERSION.SDK_INT < 16) {
			// This overrides the preference: below API 16 the app-private bin dir and run_pie are
			// used even when "system" was chosen.
			dir = ctx.getDir("bin", 0).getAbsolutePath() + "/";
			iptablesCommand = dir + "run_pie " + dir + (v6 ? "ip6tables" : "iptables") ;
		}
	}

	/**
	 * One rule per uid; null and negative uids are skipped, and duplicate uids produce duplicate
	 * rules.
	 */
	private static void addOwnerRules(List<String> cmds, List<Integer> uids, String action) {
		String rejectJump = (" -j " + chainPrefix + "-reject") ;
		for (Integer uid : uids) {
			if (uid == null || uid < 0) continue;
			cmds.add("-A " + action + " -m owner --uid-owner " + uid.toString() + rejectJump);
		}
	}

	/**
	 * Whatever jumps here is refused with REJECT, so the sender gets an error instead of a silent
	 * drop.
	 */
	private static void addRejectRule(List<String> cmds, Context ctx) {
		cmds.add("-A " + chainPrefix + "-reject -j REJECT");
	}

	/**
	 * Flushes the postcustom and fork chains before linking them, so calling this again replaces
	 * the jumps instead of duplicating them. With mobile enabled, postcustom goes through the
	 * tether chains, which buildRuleSet links to fork.
	 */
	private static void addChainJumps(Context ctx, List<String> cmds) {
		NetworkState state = ActionDispatcher.getNetworkState(ctx, true);

		for (String s : postChainSuffixes)
			cmds.add("-F " + chainPrefix + s);

		if (state.mobileEnabled) {
			cmds.add("-A " + chainPrefix + "-wifi-postcustom -j " + chainPrefix + "-wifi-tether");
			cmds.add("-A " + chainPrefix + "-3g-postcustom -j " + chainPrefix + "-3g-tether");
		} else {
			cmds.add("-A " + chainPrefix + "-wifi-postcustom -j " + chainPrefix + "-wifi-fork");
			cmds.add("-A " + chainPrefix + "-3g-postcustom -j " + chainPrefix + "-3g-fork");
		}

		cmds.add("-A " + chainPrefix + "-wifi-fork -j " + chainPrefix + "-wifi-wan");
		cmds.add("-A " + chainPrefix + "-3g-fork -j " + chainPrefix + "-3g-home");
	}

	/**
	 * OUTPUT is dropped while the postcustom and fork chains are flushed and relinked, so no
	 * packet leaves through a half-linked chain; ACCEPT is restored afterwards.
	 */
	private static void addOutputRules(Context ctx, List<String> cmds) {
			// Set default policy to drop
			cmds.add("-P OUTPUT DROP");
			addChainJumps(ctx, cmds);
			cmds.add("-P OUTPUT ACCEPT");
	}

	/**
	 * Builds the full rule set and appends the prefixed commands to {@code rules}.
	 *
     * @param ctx application context (mandatory)
     * @param uidsWifi list of selected UIDs for WIFI
     * @param uids3g list of selected UIDs for 2G/3G
     * @param whitelist currently unused
     * @param rules listing of rules
	 * @return false if no context was given
	 */
	private static boolean buildRuleSet(Context ctx, List<Integer> uidsWifi, List<Integer> uids3g, boolean whitelist, List<String> rules) {
		if (ctx == null)
			return false;

		List<String> cmds = new ArrayList<String>();

		cmds.add("-P INPUT ACCEPT");
		cmds.add("-P FORWARD ACCEPT");

		// OUTPUT is set to DROP for the whole rebuild and set back to ACCEPT only by the last
		// command. With exit-on-failure, a failing step leaves OUTPUT at DROP until
		// resetToDefaultPolicy runs.
		cmds.add("-P OUTPUT DROP");
		for (String s : allChainSuffixes) {
			// Create and flush chains
			cmds.add("#NOCHK# -N " + chainPrefix + s);
			cmds.add("-F " + chainPrefix + s);
		}
		for (String s : postChainSuffixes) {
			// Ignore errors when creating postcustom chains
			cmds.add("#NOCHK# -N " + chainPrefix + s);
		}
		// Deleting the old jump first keeps the insert below from stacking a second jump on every
		// apply; on the first run the delete fails and is ignored.
		cmds.add("#NOCHK# -D OUTPUT -j " + chainPrefix);

		// Position 1 puts the app chain ahead of any other OUTPUT rule.
		cmds.add("-I OUTPUT 1 -j " + chainPrefix);

		// Match new redirect chains
		cmds.add("-A " + chainPrefix + "-3g -j " + chainPrefix + "-3g-postcustom");
		cmds.add("-A " + chainPrefix + "-wifi -j " + chainPrefix + "-wifi-postcustom");

		// Create rejection rule
		addRejectRule(cmds, ctx);

		// Packets of established connections return before the per-interface jumps.
		if (AppSettings.getInstance().isEnableInbound()) {
			cmds.add("-A " + chainPrefix + " -m state --state ESTABLISHED -j RETURN");
		}

		// Link the postcustom and fork chains
		addChainJumps(ctx, cmds);

		// Create per interface rules
		for (String itf : wifiInterfaces) {
			// Traffic on an interface in neither list matches no jump and falls back to the OUTPUT
			// policy, which ends as ACCEPT.
			cmds.add("-A " + chainPrefix + " -o " + itf + " -j " + chainPrefix + "-wifi");
		}
		for (String itf : mobileInterfaces) {
			cmds.add("-A " + chainPrefix + " -o " + itf + " -j " + chainPrefix + "-3g");
		}

		cmds.add("-A " + chainPrefix + "-wifi-tether -j " + chainPrefix + "-wifi-fork");
		cmds.add("-A " + chainPrefix + "-3g-tether -j " + chainPrefix + "-3g-fork");

		// Per-app reject rules
		addOwnerRules(cmds, uids3g, chainPrefix + "-3g-home");
		addOwnerRules(cmds, uidsWifi, chainPrefix + "-wifi-wan");

		cmds.add("-P OUTPUT ACCEPT");

		prefixCommands(cmds, rules);
		return true;
	}

	/**
	 * Prefixes every command with the iptables binary, keeping a leading "#NOCHK# " marker in front.
	 *
     * @param script the commands to prefix
	 * @param rules the list receiving the prefixed commands
	 */
	private static void prefixCommands(List<String> script, List<String> rules) {
		for (String cmd : script) {
			// Example: "#NOCHK# -N afwall" becomes "#NOCHK# iptables -N afwall", keeping the
			// marker for appendExitOnFailure.
			if (cmd.matches("#NOCHK# .*"))
				rules.add(cmd.replaceFirst("^#NOCHK# ", "#NOCHK# " + iptablesCommand + " "));
			else
				rules.add(iptablesCommand + " " + cmd);
		}
	}

	/**
	 * Appends " || exit" to the end of every rule, except for rules marked "#NOCHK# ",
	 * which only lose the marker
	 *
	 * @param script to append to
	 */
	private static void appendExitOnFailure(List<String> script) {
		for (int idx = 0; idx < script.size(); ++idx) {
			String cmd = script.get(idx);
			// Example: "iptables -F afwall" becomes "iptables -F afwall || exit", while "#NOCHK#
			// iptables -N afwall" becomes "iptables -N afwall", so its failure does not stop the
			// script.
			if (cmd.matches("#NOCHK# .*"))
				cmd = cmd.replaceFirst("^#NOCHK# ", "");
			else
				cmd += " || exit";
			script.set(idx, cmd);
		}
	}

	/**
	 * Purge and re-add all saved rules (not in-memory ones).
	 *
     * @param ctx application context (mandatory)
     * @param showErrors indicates if errors should be alerted
	 * @param callback command result callback, or null to run synchronously
	 */
	public static boolean applySavedRules(Context ctx, boolean showErrors, final ControlResultHolder.ControlResult callback) {
		Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent");

		if (ctx == null){
			Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent----1");
			return false;
		}

		// get working copy of uid_wifi and uid_3g
		List<Integer> uidsWifi = AppSettings.getInstance().getAllowedWifiUids();
		List<Integer> uids3g = AppSettings.getInstance().getAllowed3gUids();

		List<String> cmds = new ArrayList<String>();
		// IPv4 rules are built first and the IPv6 set is appended to the same list, so one script
		// covers both families.
		selectIptables(ctx, false);
		if (!buildRuleSet(ctx, uidsWifi, uids3g, showErrors, cmds)){
			Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent----2");
			return false;
		}
		if (AppSettings.getInstance().isEnableIPv6()){
			selectIptables(ctx, true);
			if (!buildRuleSet(ctx, uidsWifi, uids3g, showErrors, cmds)){
				Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent----3 cmds=" + cmds);
				return false;
			}
		}
		if(AppSettings.getInstance().isKingDetect()){
			try {
				flushChains(ctx, new ControlResultHolder.ControlResult());
			} catch (Exception e) {
				Logger.log("CCMTNetworkController", "Failed flusing firewall chains");
			}
		}
		// The callback gets the commands with their #NOCHK# markers and without "|| exit".
		if (callback != null) {
			Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent----4 cmds=" + cmds);
			callback.forVersion(4).apply(ctx, cmds);
			return true;
		}

		// After this the first failing checked command ends the script, and later rules do not
		// run.
		appendExitOnFailure(cmds);

		try {

			StringBuilder res = new StringBuilder();
			int code = runScript(ctx, cmds, res);

			if (code != 0) {
				String msg = res.toString();
				String txt = "Error applying iptables rules";

				if (msg.indexOf("\nTry `iptables -h' or 'iptables --help' for more information.") != -1)
					msg = msg.replace("\nTry `iptables -h' or 'iptables --help' for more information.", "");

				// Restores ACCEPT policies so a partly applied rule set cannot leave OUTPUT at
				// DROP.
				resetToDefaultPolicy(ctx);

				if (showErrors) Logger.log("CCMTNetworkController", txt + code + "\n\n" + msg.trim());
			}else {
				// No error, return true here
				Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent----5");
				return true;
			}

		} catch (Exception e) {
			Log.e("CCMTNetworkController", "Exception while applying rules: " + e.getMessage());
			resetToDefaultPolicy(ctx);
		}
		Logger.log("CCMTNetworkController", "applySavedIptablesRulesSilent----6 cmds=" + cmds);
		return false;
	}




	/**
	 * Applies only the OUTPUT policy and chain jumps.
	 *
	 * @param ctx mandatory context
	 * @param callback command result callback (mandatory)
	 */
	public static boolean fastApplyRules(Context ctx, final ControlResultHolder.ControlResult callback) {
		Logger.log("CCMTNetworkController", "fastApply");
		List<String> cmds = new ArrayList<String>();
		List<String> v4Cmds = new ArrayList<String>();

		selectIptables(ctx, false);
		addOutputRules(ctx, v4Cmds);

		// Prefixed before the IPv6 select, since prefixCommands reads the currently selected
		// binary.
		prefixCommands(v4Cmds, cmds);
		if (AppSettings.getInstance().isEnableIPv6()) {
			selectIptables(ctx, true);
			List<String> v6Cmds = new ArrayList<String>();
			addOutputRules(ctx, v6Cmds);
			prefixCommands(v6Cmds, cmds);
		}
		callback.forVersion(4).apply(ctx, cmds);
		return true;
	}

	/**
	 * Prefixes the given commands for iptables (and ip6tables if IPv6 is enabled) and passes them to the callback
     * @param ctx application context (mandatory)
     * @param cmds list of commands to execute
     * @param callback object for callback call upon completion (mandatory)
	 */
	private static void applyRules(Context ctx, List<String> cmds, final ControlResultHolder.ControlResult callback) {

		// meta command
		List<String> script = new ArrayList<String>();

		selectIptables(ctx, false);
		prefixCommands(cmds, script);
		if (AppSettings.getInstance().isEnableIPv6()) {
			selectIptables(ctx, true);
			prefixCommands(cmds, script);
		}

		callback.forVersion(4).apply(ctx, script);
	}

	/**
	 * Prefixes the given commands for iptables (and ip6tables if IPv6 or the leak fix is enabled) and passes them to the callback
     * @param ctx application context (mandatory)
     * @param cmds list of commands to execute
     * @param callback object for callback call upon completion (mandatory)
	 */
	private static void applyRulesWithChains(Context ctx, List<String> cmds, final ControlResultHolder.ControlResult callback) {

		// meta command
		List<String> script = new ArrayList<String>();

		selectIptables(ctx, false);
		prefixCommands(cmds, script);
		// The ip6tables copy also runs when fixLeak is set, even with IPv6 disabled.
		if (AppSettings.getInstance().isEnableIPv6() || AppSettings.getInstance().isFixLeak()) {
			selectIptables(ctx, true);
			prefixCommands(cmds, script);
		}

		callback.forVersion(4).apply(ctx, script);
	}

	/**
	 * Clear the firewall chains (in favor of the default policy)
	 *
     * @param ctx application context
     * @param callback object for callback call upon completion (mandatory)
	 */
	public static void flushChains(Context ctx, final ControlResultHolder.ControlResult callback) {
		// -F empties every chain, which removes the rules that reference user chains, so -X can
		// then delete them.
		List<String> cmds = new ArrayList<String>();
		cmds.add("-F");
		cmds.add("-X");
		applyRules(ctx, cmds,callback);
	}

	/**
	 * Runs the commands through the root shell on a background task and waits for the result.
	 *
	 * @param ctx
	 *            application context
	 * @param script
	 *            the commands to be executed
	 * @param res
	 *            receives the command output
	 * @return 0 on success, 1 if the shell returned no output, -1 on failure
	 */
	public static int runScript(Context ctx, List<String> script, StringBuilder res) {
		// exitCode stays -1 if the root shell is unavailable, execute throws, or the command list
		// is null or empty; it becomes 0 for any non-null result, even an empty one, and 1 for a
		// null result.
		class ScriptTask extends AsyncTask<Object, Object, Integer> {
			int exitCode = -1;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Object... params) {
				return runCommands(params);
			}

			protected Integer runCommands(Object... params) {
				List<String> commands = (List<String>) params[0];
				StringBuilder out = (StringBuilder) params[1];
				try {
					if (!RootShell.shell.isAvailable()) {
						return exitCode;
					}

					if (commands != null && commands.size() > 0) {
						List<String> result = RootShell.shell.execute(commands);
						if (result != null) {
							exitCode = 0;
							if (result.size() > 0) {
								for (String line : result) {
									out.append(line);
									out.append("\n");
								}
							}
						} else {
							exitCode = 1;
						}
					}
				} catch (Exception e) {
					if (out != null) {
						out.append("\n" + e);
					}
				}
				return exitCode;
			}
		}

		// The call still goes on and blocks on get() below.
		if ((Looper.myLooper() != null) && (Looper.myLooper() == Looper.getMainLooper())) {
			// A call from the main thread is only logged together with the call trace
			Log.e("CCMTNetworkController", "runScriptAsRoot should not be called from the main thread\nCall Trace:\n");
			for (StackTraceElement elem : new Throwable().getStackTrace()) {
				Log.e("CCMTNetworkController", elem.toString());
			}
		}

		int exitcode = -1;
		try {
			// get() blocks until the task finishes; any failure to run or wait leaves -1.
			exitcode = new ScriptTask().execute(script,res,ctx).get();
		} catch (RejectedExecutionException e) {
			Log.e("CCMTNetworkController", "runScript failed: " + e.getLocalizedMessage());
		} catch (InterruptedException e) {
			Log.e("CCMTNetworkController","Caught InterruptedException");
		} catch (ExecutionException e) {
			Log.e("CCMTNetworkController", "runScript failed: " + e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e("CCMTNetworkController", "runScript failed: " + e.getLocalizedMessage());
		}

		return exitcode;
	}

	/**
	 * Reset the iptables default policies to ACCEPT all
	 */
	public static void resetToDefaultPolicy(final Context ctx) {
		List<String> cmds = new ArrayList<String>();

		cmds.add("-P INPUT ACCEPT");
		cmds.add("-P FORWARD ACCEPT");
		cmds.add("-P OUTPUT ACCEPT ");

		// The chain variant also resets the ip6tables policies when fixLeak is on.
		applyRulesWithChains(ctx, cmds,new ControlResultHolder.ControlResult());
	}

}
