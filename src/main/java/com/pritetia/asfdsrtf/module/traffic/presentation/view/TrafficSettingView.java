/*
 * Renders the traffic-protection settings page and serves as the passive view for an
 * AutoSaveSettingPresenter that it creates itself. initContent finds each settings row or button,
 * registers this object as its listener, and hands the view to the presenter with bindItem under a
 * FunctionType key. It then calls refreshAll so the presenter can push values back through
 * setSwitchState and the other page callbacks. Clicks are turned from view ids into FunctionType
 * values for presenter.onItemClick, and the presenter answers by asking for a radio or time
 * dialog. At most one such dialog is tracked in the dialog field, which is cleared on dismiss, on
 * detach and in onStart.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;
import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.common.view.common.RadioDialogs;
import com.pritetia.asfdsrtf.module.common.view.common.WheelView;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficSettingContract.TrafficSettingPage;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficSettingContract.TrafficSettingPresenter;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.AutoSaveSettingPresenter;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.AutoSaveSettingPresenter.FunctionType;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.component.TrafficComponentManager;

public class TrafficSettingView extends BaseTrafficView implements DialogInterface.OnDismissListener, View.OnClickListener, LinearItemView.OnCustomViewClickListener,
        LinearItemView.OnItemClickListener, TrafficSettingPage {

    /**
     * Five dp converted to pixels once, when the class loads. setSwitchState applies it on all
     * four sides of a switch icon.
     */
    private static final int iconPadding = DensityUtils.dpToPx(5.0F);
    /**
     * The radio or time dialog currently tracked. Null means none, and showRadioDialog will not
     * open a second dialog while this is set.
     */
    private CommonDialog dialog;
    private TrafficSettingPresenter presenter;
    /**
     * Titles for the alert-hint radio dialog. Their order is tied to the stored hint value, which
     * buildAlertHintOptions reads as a 1-based index.
     */
    private final String[] trafficAlertHintTitles;
    private LayoutInflater inflater;

    public TrafficSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // The presenter receives this view so it can call back into the TrafficSettingPage
        // methods.
        presenter = new AutoSaveSettingPresenter(this);
        trafficAlertHintTitles = new String[] {
                context.getResources().getString(R.string.traffic_alert_disable_network_hint_user),
                context.getResources().getString(R.string.traffic_alert_disable_network),
                context.getResources().getString(R.string.traffic_alert_hint_user)};
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_defend_setting_title;
    }

    @Override
    protected void initContent() {
        // Every bindItem call in these helpers runs before refreshAll below, so all rows and
        // buttons are already registered with the presenter when it refreshes them.
        bindAlertViews();
        bindAppSelectorViews();
        bindTimeZoneViews();
        bindLockViews();
        bindWifiOnlyViews();

        findViewById(R.id.save_setting_btn).setOnClickListener(this);
        findViewById(R.id.restore_default_setting_btn).setOnClickListener(this);
        presenter.refreshAll();
    }

    /**
     * @note Back button clicked. Asks to save pending changes, otherwise returns to the root page.
     * @return always true
     */
    @Override
    protected boolean handleBack() {
        // isChanged decides the branch. Leaving goes through close, which navigates to the
        // root fragment.
        if (presenter.isChanged()) {
            showUnsavedChangesDialog();
        } else {
            close();
        }
        return true;
    }

    /**
     * @note Shows the on/off state of a switch item or icon.
     * @param isOpen true when the switch is on
     */
    @Override
    public void setSwitchState(View view, Boolean isOpen) {
        int resId;
        // Row items get a background, a label and a text colour. Bare image buttons get a
        // background and an icon instead. Views of any other type are left unchanged.
        if (view instanceof LinearItemView) {
            resId = isOpen ? R.drawable.btn_common_round_rect_open_bg
                    : R.drawable.btn_common_round_rect_close_bg;
            ((LinearItemView) view).setCustomViewBackgroundResource(resId);
            ((LinearItemView) view).setCustomViewValue(isOpen ? R.string.common_enabled
                    : R.string.common_closed);
            ((LinearItemView) view).setCustomViewValueColor(isOpen ? getResources().getColor(
                    R.color.all_background) : getResources().getColor(R.color.disable_bg));
            ViewUtils.invalidateView(view);
        } else if (view instanceof ImageView) {
            resId = isOpen ? R.drawable.btn_common_round_rect_open_bg
                    : R.drawable.btn_common_round_rect_close_bg;
            // The open state uses component icon 0 and the closed state uses icon 1, the same pair
            // the summary header uses for its wifi switcher.
            Drawable icon = isOpen ? TrafficComponentManager.getInstance().getIcon(0)
                    : TrafficComponentManager.getInstance().getIcon(1);
            ((ImageView) view).setBackgroundResource(resId);
            ((ImageView) view).setImageDrawable(icon);
            ((ImageView) view).setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            ViewUtils.invalidateView(view);
        }
    }

    /**
     * @note Shows a single-choice dialog for the given setting, unless one is already open.
     */
    @Override
    public void showRadioDialog(FunctionType functionType,
            CustomRadioGroup.CustomRadioGroupListener listener) {
        // Any dialog that is still referenced blocks a new one, even if it is no longer showing.
        // Only dismissSelectDialog, onDismiss, onStart or detach clear that reference.
        if (listener == null || dialog != null) {
            return;
        }
        View layout = null;
        // Each FunctionType picks a builder that lists the options and preselects the one matching
        // the presenter's current value.
        if (functionType == AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_HINT) {
            layout = buildAlertHintOptions(listener);
        } else if (functionType == AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT) {
            layout = buildTrafficLimitOptions(listener);
        } else if (functionType == AutoSaveSettingPresenter.FunctionType.LOCK_DISALBE_NETWORK_TIME_LENGTH) {
            layout = buildLockTimeOptions(listener);
        }
        dialog = new CommonDialog.Builder(getContext()).setTitle((CharSequence) null).
                setView(layout)
                .setPositiveButton(null, null).
                setNegativeButton(null, null)
                .create();
        // Dismissing the dialog routes to onDismiss, which clears the field so the next request
        // can open.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void dismissSelectDialog() {
        // Dismisses and forgets the tracked dialog. When no dialog is tracked, it does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parameter shadows the field. dismissSelectDialog works on the field: it calls dismiss on it
        // and sets it to null.
        dismissSelectDialog();
    }

    /**
     * @note Let View show time select dialog
     * @param functionType the time setting being edited
     */
    @Override
    public void showTimeSelectDialog(FunctionType functionType) {
        // Unlike showRadioDialog, this refuses only while a dialog is actually showing. A stale
        // reference is dismissed and cleared by dismissSelectDialog before the new dialog is built.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dismissSelectDialog();

        final LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.two_wheelview_layout, null);
        WheelView wheelView = (WheelView) layout.findViewById(R.id.first_wheel);

        // The presenter returns the stored time as a string such as "07:30", which sets the hour
        // wheel to 7 and the minute wheel to 30.
        String value = (String) presenter.getValue(functionType);
        wheelView.setSelectedItem(parseHour(value));

        WheelView minuteWheelView = (WheelView) layout.findViewById(R.id.second_wheel);
        minuteWheelView.setSelectedItem(parseMinute(value));

        // The negative button has no listener, so it only closes the dialog. The positive button's
        // listener is built with this view, the setting and both wheels, so it has everything
        // needed to read the selection when pressed.
        dialog = new CommonDialog.Builder(getContext())
                .setCustomTitle(null)
                .setView(layout)
                .setNegativeButton(getResources().getString(R.string.common_cancel),
                        null)
                .setPositiveButton(getResources().getString(R.string.common_sure),
                        TimeSaveClickListeners.create(this, functionType,
                                wheelView,
                                minuteWheelView)).create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * @note Passes the picked time to the presenter as "HH:mm".
     */
    void saveSelectedTime(FunctionType functionType, WheelView hourWheelView,
            WheelView minuteWheelView, DialogInterface dialogInterface, int which) {
        // Selected items are zero-padded to two digits, so hour 7 and minute 5 become "07:05", the
        // form that parseHour and parseMinute read back. The last two parameters follow
        // DialogInterface.OnClickListener.onClick.
        String value = String.format("%02d:%02d", hourWheelView.getSelectedItem(),
                minuteWheelView.getSelectedItem());
        presenter.updateValue(functionType, value);
    }

    /**
     * @note Back button clicked with changed settings. Asks whether to save them.
     */
    private void showUnsavedChangesDialog() {
        // This prompt is not stored in the dialog field. It is therefore independent of the radio
        // and time dialogs, and dismissSelectDialog does not dismiss it.
        DialogInterface.OnClickListener onExitClickListener = CancelClickListeners.create(this);
        DialogInterface.OnClickListener onSaveClickListener = SaveClickListeners.create(this);
        new CommonDialog.Builder(getContext()).setTitle((CharSequence) null)
                .setMessage(R.string.traffic_setting_changed_hint)
                .setPositiveButton(R.string.common_save, onSaveClickListener)
                .setNegativeButton(R.string.common_cancel, onExitClickListener).create().show();
    }

    /**
     * @note Save chosen in the unsaved-changes dialog.
     */
    void onConfirmSave(DialogInterface dialogInterface, int which) {
        // Sends action code 2 to the presenter, while the page's save button sends code 1.
        presenter.onDialogAction(2);
    }
    /**
     * @note Cancel chosen in the unsaved-changes dialog; leaves without saving.
     */
    void onConfirmExit(DialogInterface dialogInterface, int which) {
        // Only navigates away through close; the presenter receives no save action here.
        close();
    }

    @Override
    public void close() {
        // navigateListener is inherited. Both the unchanged back path and the cancel choice end here, on
        // the root fragment.
        navigateListener.navigateToFragment(FragmentType.ROOT_FRAGMENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dialog is closed with the page and the reference dropped, so it does not block a
        // later show call.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStart() {
        // Clearing first means the tracked-dialog check starts empty each time the page starts,
        // before presenter.onStart runs.
        if (dialog != null) {
            dialog = null;
        }
        presenter.onStart();
    }

    @Override
    public TrafficPresenterContract.TrafficPresenter getTrafficPresenter() {
        return presenter;
    }

    /**
     * @note Some LinearItemView clicked by user. Maps the item to its setting and passes it to
     *  the presenter.
     */
    @Override
    public void onItemClick(LinearItemView item) {
        Logger.log(TAG, "");
        FunctionType selectedFunction = null;
        // Ids without a case leave selectedFunction null, and the click is dropped. Switch rows
        // arrive here through onCustomViewClick, and value rows arrive through their item
        // listener.
        switch (item.getId()) {
        case R.id.traffic_alert_ctl:
            selectedFunction = FunctionType.TRAFFIC_OVER_ALERT_SWITCH;
            break;
        case R.id.common_linearitemview:
            selectedFunction = FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT;
            break;
        case R.id.traffic_alert_hint:
            selectedFunction = FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_HINT;
            break;
        case R.id.traffic_disable_time_ctl:
            selectedFunction = FunctionType.TIMEZONE_DISALBE_NETWORK_SWITCH;
            break;
        case R.id.traffic_disable_mobile_when_wifi:
            selectedFunction = FunctionType.DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH;
            break;
        case R.id.traffic_disable_lock_ctl:
            selectedFunction = FunctionType.LOCK_DISALBE_NETWORK_SWITCH;
            break;
        case R.id.traffic_disable_lock_time:
            selectedFunction = FunctionType.LOCK_DISALBE_NETWORK_TIME_LENGTH;
            break;
        }
        if (selectedFunction != null) {
            presenter.onItemClick(selectedFunction);
        }
    }

    /**
     * @note Some custom sub view of LinearItemView clicked by user. Forward click listener to the
     * onItemClick(LinearItemView).
     */
    @Override
    public void onCustomViewClick(LinearItemView item, Object value) {
        Logger.log(TAG, "");
        // The clicked value is ignored; the row id alone selects the FunctionType.
        onItemClick(item);
    }

    /**
     * @note Some Button clicked by user. Now forward click listener to presenter to handle.
     */
    @Override
    public void onClick(View view) {
        // These ids belong to views inflated in bindAppSelectorViews and bindTimeZoneViews, plus
        // the two page buttons. Any other id is ignored.
        switch (view.getId()) {
        case R.id.wifi_traffic_ctl:
            presenter.onItemClick(FunctionType.NEW_INSTALLED_APP_WIFI_SWITCH);
            break;
        case R.id.mobile_traffic_ctl:
            presenter.onItemClick(FunctionType.NEW_INSTALLED_APP_MOBILE_SWITCH);
            break;
        case R.id.start_time_tx:
            presenter.onItemClick(FunctionType.TIMEZONE_DISALBE_NETWORK_START_TIME);
            break;
        case R.id.end_time_tx:
            presenter.onItemClick(FunctionType.TIMEZONE_DISALBE_NETWORK_END_TIME);
            break;
        case R.id.restore_default_setting_btn:
            presenter.clearWorkingSettings();
            break;
        case R.id.save_setting_btn:
            presenter.onDialogAction(1);
            break;
        }
    }

    @Override
    public boolean isDetached() {
        // detached is an inherited field.
        return detached;
    }

    /**
     * @note A select or time dialog is open, so loaded settings must not replace the values.
     */
    @Override
    public boolean isEditing() {
        return dialog != null;
    }

    @Override
    public String[] getTrafficAlertHintTitles() {
        return trafficAlertHintTitles;
    }

    private View buildLockTimeOptions(CustomRadioGroup.CustomRadioGroupListener listener) {
        // Builds one title per entry of TIME_LENGTH_OPTIONS, each formatted from the option value.
        // The entry equal to the stored length is preselected. When none matches, the first title
        // is preselected.
        String[] titles = new String[AutoSaveSettingPresenter.TIME_LENGTH_OPTIONS.length];
        int value = (Integer) presenter.getValue(AutoSaveSettingPresenter.FunctionType.LOCK_DISALBE_NETWORK_TIME_LENGTH);
        int selectedIndex = 0;
        int i = 0;
        // If two entries equal the stored value, the later index wins. For example, when the
        // stored length equals the third option, selectedIndex becomes 2 and titles[2] is passed
        // as the preselected text.
        for (int index : AutoSaveSettingPresenter.TIME_LENGTH_OPTIONS) {
            if (index == value) {
                selectedIndex = i;
            }
            titles[i++] = getResources().getString(R.string.traffic_lock_disable_net_select_item, index);
        }
        return RadioDialogs.createRadioGroup(getContext(), titles, titles[selectedIndex], listener);
    }

    private View buildAlertHintOptions(CustomRadioGroup.CustomRadioGroupListener listener) {
        // Stored hint values start at 1: value 1 preselects the first title and value 3 the third,
        // so the value must lie between 1 and the number of titles.
        int value = (Integer) presenter.getValue(AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_HINT);
        int selectedIndex = value - 1;
        return RadioDialogs.createRadioGroup(getContext(), trafficAlertHintTitles, trafficAlertHintTitles[selectedIndex], listener);
    }

    private View buildTrafficLimitOptions(CustomRadioGroup.CustomRadioGroupListener listener) {
        // Fixed options in steps of ten percent. The stored limit maps to an index by (value - 50)
        // / 10.
        String[] titles = {"50%", "60%", "70%", "80%", "90%", "100%"};
        int value = (Integer) presenter.getValue(AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT);
        // For example, 70 gives (70 - 50) / 10 = 2, which selects "70%". A value of 30 gives -2,
        // which is raised to 0 and selects "50%".
        int index = (value - 50) / 10;
        if (index < 0) {
            index = 0;
        }
        String selectedTitle = titles[index];
        return RadioDialogs.createRadioGroup(getContext(), titles, selectedTitle, listener);
    }

    // value has the form "HH:mm"
    private int parseHour(String value) {
        // For "07:30", the first two characters "07" give 7.
        return Integer.valueOf(value.substring(0, 2)).intValue();
    }

    private int parseMinute(String value) {
        // Everything after the colon is read, so "07:30" gives 30.
        return Integer.valueOf(value.substring(3, value.length())).intValue();
    }

    private void bindAlertViews() {
        // Switch rows listen to their custom view, and value rows listen to the whole item. Each
        // view is registered under its FunctionType so the presenter can update it later.
        LinearItemView item = (LinearItemView) findViewById(R.id.traffic_alert_ctl);
        item.setOnCustomViewClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_SWITCH, item);
        item = (LinearItemView) findViewById(R.id.common_linearitemview);
        item.setOnLiearItemClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_LIMIT, item);
        item = (LinearItemView) findViewById(R.id.traffic_alert_hint);
        item.setOnLiearItemClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.TRAFFIC_OVER_ALERT_TRAFFIC_HINT, item);
    }

    private void bindAppSelectorViews() {
        // The selector buttons live in a separately inflated layout. They are looked up in that
        // layout rather than in this view, and the layout is then embedded as the custom view of
        // the new-app row.
        View layout = inflater.inflate(R.layout.wifi_mobile_selector_layout, null);
        ImageView wifiButton = (ImageView) layout.findViewById(R.id.wifi_traffic_ctl);
        wifiButton.setOnClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.NEW_INSTALLED_APP_WIFI_SWITCH, wifiButton);

        ImageView mobileButton = (ImageView) layout.findViewById(R.id.mobile_traffic_ctl);
        mobileButton.setOnClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.NEW_INSTALLED_APP_MOBILE_SWITCH, mobileButton);

        LinearItemView item = (LinearItemView) findViewById(R.id.traffic_new_install_app_default);
        item.setCustomView(layout, null);
    }

    private void bindTimeZoneViews() {
        LinearItemView item = (LinearItemView) findViewById(R.id.traffic_disable_time_ctl);
        item.setOnCustomViewClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.TIMEZONE_DISALBE_NETWORK_SWITCH, item);

        // Follows the same pattern as the app selector: the start and end time labels are found in
        // their own inflated layout and placed in the time-selector row.
        View layout = inflater.inflate(R.layout.disable_traffic_time_select_layout, null);

        TextView textView = (TextView) layout.findViewById(R.id.start_time_tx);
        textView.setOnClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.TIMEZONE_DISALBE_NETWORK_START_TIME, textView);

        textView = (TextView) layout.findViewById(R.id.end_time_tx);
        textView.setOnClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.TIMEZONE_DISALBE_NETWORK_END_TIME, textView);

        item = (LinearItemView) findViewById(R.id.traffic_disable_time_selector);
        item.setCustomView(layout, null);
    }

    private void bindLockViews() {
        // The lock switch listens through its custom view and the duration row through the item
        // listener, matching the cases in onItemClick.
        LinearItemView item = (LinearItemView) findViewById(R.id.traffic_disable_lock_ctl);
        item.setOnCustomViewClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.LOCK_DISALBE_NETWORK_SWITCH, item);

        item = (LinearItemView) findViewById(R.id.traffic_disable_lock_time);
        item.setOnLiearItemClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.LOCK_DISALBE_NETWORK_TIME_LENGTH, item);
    }

    private void bindWifiOnlyViews() {
        LinearItemView item = (LinearItemView) findViewById(R.id.traffic_disable_mobile_when_wifi);
        item.setOnCustomViewClickListener(this);
        presenter.bindItem(AutoSaveSettingPresenter.FunctionType.DISALBE_MOBILE_WHEN_OPEN_WIFI_SWITCH, item);
    }

    private final static String TAG = "TrafficSettingView";
}
