/*
 * Shows a rating prompt unless it was opted out of under the current version code, and skips the
 * prompt while an earlier one is still visible. The opt-out check box records both the flag and
 * the version code. A later version code therefore makes the prompt show again. The rate button
 * opens the store page for this package.
 */
package com.pritetia.asfdsrtf.module.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.config.CommonConfigManager;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;

import java.lang.ref.WeakReference;

/**
 * Asks for a rating after a finished job. "Don't show again" holds for the app version it was
 * chosen in; a new version asks again. Only one rating dialog shows at a time.
 */
public class AppRater {

    /**
     * Held weakly, so a remembered dialog never keeps a closed activity alive; a cleared reference
     * counts as no dialog showing.
     */
    private static WeakReference<CommonDialog> showing = new WeakReference<>(null);

    public static void showScoreDialog(Activity activity) {
        final CommonConfigManager config = CommonConfigManager.getInstance();
        final int version = getVersionCode(activity);
        // Both conditions must hold to skip. An opt-out saved under version 5 stops prompts only
        // while getVersionCode returns 5.
        if (!config.isShowScoreDialog() && config.getShowScoreDialogVersion() == version) {
            return;
        }
        CommonDialog shown = showing.get();
        if (shown != null && shown.isShowing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle(R.string.score_dialog_title)
                .setMessage(R.string.score_dialog_message)
                .setPositiveButton(R.string.score_dialog_rate, (d, w) -> openMarket(activity))
                .setNegativeButton(R.string.score_dialog_later, null)
                .create();
        // Unticking the box again sets the flag back to true but still records the version.
        dialog.showNoPromptCheckBox(true, (box, checked) -> {
            config.setShowScoreDialog(!checked);
            config.setShowScoreDialogVersion(version);
        });
        dialog.show();
        showing = new WeakReference<>(dialog);
    }

    private static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store on this device: nothing to rate in.
        }
    }

    private static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives 0, which then serves as the version any opt-out is tied to.
            return 0;
        }
    }
}
