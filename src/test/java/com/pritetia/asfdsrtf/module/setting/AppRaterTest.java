/*
 * Shows the score dialog on a plain Activity, ticks its don't-show-again box, closes the dialog
 * with the negative button and asks again; Robolectric's shown list holding only one dialog proves
 * the second call showed nothing.
 */
package com.pritetia.asfdsrtf.module.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.pritetia.asfdsrtf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void showsUntilDontShowAgainIsChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRater.showScoreDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticked before the button is pressed, so the choice is set when the dialog closes.
        dialog.findViewById(R.id.no_promp_checkbox).performClick();
        dialog.findViewById(R.id.btn_negative).performClick();

        AppRater.showScoreDialog(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
