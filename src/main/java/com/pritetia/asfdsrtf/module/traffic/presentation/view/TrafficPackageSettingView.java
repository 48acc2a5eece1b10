/*
 * Screen for editing traffic package settings per network type: a ViewPager whose pages each hold
 * a cycle length and cycle unit, a useful-traffic amount with an MB/GB unit, and a start day, with
 * a sliding mark under the tab headers that follows the scroll. The presenter, created in the
 * constructor, supplies stored package info that bindPage writes into each page.
 * getTrafficPkgInfoFromView reads the visible page back into an entity for saving, either on
 * confirm or from the unsaved-changes dialog. Pages are cached in pageViews by position, and each
 * carries a PageViewHolder tag that every lookup depends on. Only one dialog is held in the dialog
 * field, and each new picker or prompt dismisses the previous one first.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;
import com.pritetia.asfdsrtf.module.common.view.common.CustomRadioGroup;
import com.pritetia.asfdsrtf.module.common.view.common.RadioDialogs;
import com.pritetia.asfdsrtf.module.common.view.common.WheelView;
import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;
import com.pritetia.asfdsrtf.module.traffic.presentation.autosave.TrafficPackagePresenter;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.trafficpackage.TrafficPackageContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.trafficpackage.TrafficPackageView;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

public class TrafficPackageSettingView extends BaseTrafficView implements DialogInterface.OnDismissListener, ViewPager.OnPageChangeListener,
        View.OnClickListener, TrafficPackageView {

    /**
     * The index in this array is the unit code stored on the entity: 0 for MB, 1 for GB. bindPage
     * indexes it directly with the stored unit, so stored units must be 0 or 1.
     */
    private static final String[] UNITS = {"MB", "GB"};

    private TrafficPackageContract presenter;

    /**
     * getResources works in these initializers because field initializers run after super(context,
     * attrs) has returned.
     */
    private String[] typeNames = {getResources().getString(R.string.common_mobile),
            getResources().getString(R.string.common_wifi)};
    /**
     * The position in this array is the cycle unit code (0 day, 1 month, 2 year), matching
     * cycleHint's cases. bindPage and the cycle picker index it directly.
     */
    private String[] cycleUnits = {getResources().getString(R.string.traffic_package_setting_cycle_day_unit),
            getResources().getString(R.string.traffic_package_setting_cycle_month_unit),
            getResources().getString(R.string.traffic_package_setting_cycle_year_unit)};

    private ViewPager viewPager;
    private FrameLayout markLayout;
    private View mark;

    private CommonDialog dialog;
    private InputMethodManager inputMethodManager;
    /**
     * Scratch rectangle refilled by hideKeyboardIfBelow on every ACTION_DOWN.
     */
    private Rect visibleRect = new Rect();

    /**
     * Page views keyed by pager position. Entries are added once in instantiateItem and never
     * removed, so destroyItem only detaches a view and the same view, with its holder and unsaved
     * edits, is reattached later.
     */
    private SparseArray<View> pageViews = new SparseArray<>();
    private CyclePagerAdapter adapter;
    private LayoutInflater inflater;

    public TrafficPackageSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The presenter is created last, after inflater and inputMethodManager are set, and
        // receives this view as its TrafficPackageView.
        presenter = new TrafficPackagePresenter(this);
    }

    @Override
    public void close() {
        // Leaves the screen by navigating to the root fragment. handleBack and the discard button
        // of the changed dialog use this as their exit path.
        navigateListener.navigateToFragment(FragmentType.ROOT_FRAGMENT);
    }

    @Override
    protected void initContent() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);

        markLayout = (FrameLayout) findViewById(R.id.mark_layout);
        mark = findViewById(R.id.mark);

        findViewById(R.id.wifi_page_container).setOnClickListener(this);
        findViewById(R.id.mobile_page_container).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        // The mark width depends on this view's measured width, which is zero until the first
        // layout. A one-shot global layout listener therefore sets it to half the width, one tab
        // wide, and then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setMarkWidth(getWidth() / 2);
                ViewUtils.removeOnGlobalLayoutListener(TrafficPackageSettingView.this, this);
            }
        });
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.traffic_package_setting_title;
    }

    @Override
    protected boolean handleBack() {
        // Back is always consumed. With unsaved edits the user chooses save or discard in a
        // dialog; otherwise the screen exits directly.
        if (presenter.isChanged()) {
            showChangedDialog();
        } else {
            close();
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and the intercept decision is still left to the
        // superclass, so this only hides the keyboard as a side effect.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                hideKeyboardIfBelow((int) ev.getY());
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Picker dialogs register this listener, so dropping the reference here leaves the field
        // null once a picker has closed.
        if (this.dialog != null) {
            this.dialog = null;
        }
    }

    @Override
    public void showTrafficPackage(int currentType) {
        // The adapter is created lazily on the first presenter callback, so pages are instantiated
        // only once package data can be bound. Later calls reuse it.
        if (adapter == null) {
            adapter = new CyclePagerAdapter();
            viewPager.setAdapter(adapter);
        }

        // Type 1 maps to page 0 and any other type maps to page 1, the inverse of
        // getCurrentPageTrafficPkgType.
        if (currentType == 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }

        // refreshAll rebinds only pages already created; pages instantiated later bind themselves
        // in instantiateItem.
        adapter.refreshAll();
    }

    @Override
    public TrafficPresenterContract.TrafficPresenter getTrafficPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_page_container:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.wifi_page_container:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.confirm_btn:
                // The entity is built from the currently visible page only.
                presenter.save(getTrafficPkgInfoFromView());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollToPage(position, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // A zero offset snaps the mark to the selected tab's resting position.
        scrollToPage(position, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    private void showChangedDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The positive button saves the visible page's values; the negative button discards the
        // edits and exits through close.
        dialog = new CommonDialog.Builder(getContext())
                .setTitle((CharSequence) null)
                .setMessage(R.string.traffic_setting_changed_hint)
                .setPositiveButton(R.string.common_save, (dialog, which) -> TrafficPackageSettingView.this.presenter.save(getTrafficPkgInfoFromView()))
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> TrafficPackageSettingView.this.close())
                .create();
        dialog.show();
    }

    @Override
    public TrafficPackageInfoEntity getTrafficPkgInfoFromView() {
        TrafficPackageInfoEntity entity = new TrafficPackageInfoEntity();
        // The type is set even when no page view exists yet; the entity then carries only the type
        // and default values.
        entity.setType(getCurrentPageTrafficPkgType());
        View v = pageViews.get(viewPager.getCurrentItem());
        if (v != null && v.getTag() != null) {
            PageViewHolder holder = (PageViewHolder) v.getTag();
            // Text that does not parse uses the default of 0 passed to the parser.
            entity.setTotalForDisplay(SizeFormatter.parseLong(holder.usefulInput.getText().toString(), 0L));
            // indexOfItem gives -1 for a label not in UNITS, and any value other than 1 is then
            // priced as MB below.
            entity.setUnitForDisplay(indexOfItem(UNITS, holder.usefulUnitView.getText().toString()));
            entity.setStartDay(SizeFormatter.parseInt(holder.startTimeView.getText().toString(), 0));
            entity.setTimePerCycle(SizeFormatter.parseInt(holder.cycleInput.getText().toString(), 0));
            entity.setCycleType(indexOfItem(cycleUnits, holder.cycleTypeView.getText().toString()));

            // Unit index 1 is GB, anything else is MB; the amount is stored in bytes
            long base = entity.getUnitForDisplay() == 1 ? 1073741824L : 1048576L;
            // Example: 5 with unit 1 gives 5 × 1073741824 = 5368709120 bytes, and 500 with unit 0
            // gives 500 × 1048576 = 524288000.
            entity.setTotal(entity.getTotalForDisplay() * base);
        }

        return entity;
    }

    /**
     * unit selects the picker: 1 for the cycle unit, 2 for the traffic unit. Any other value, or a
     * null listener, shows nothing. An open dialog is dismissed before the new one replaces it in
     * the field.
     */
    private void showPicker(int unit, CustomRadioGroup.CustomRadioGroupListener listener) {
        if (listener != null) {
            CustomRadioGroup radioGroup;
            switch (unit) {
                case 1:
                    radioGroup = buildUnitPicker(listener);
                    break;
                case 2:
                    radioGroup = buildTrafficUnitPicker(listener);
                    break;
                default:
                    return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new CommonDialog.Builder(getContext())
                    .setTitle((CharSequence) null)
                    .setView(radioGroup)
                    .setPositiveButton(null, null)
                    .setNegativeButton(null, null)
                    .create();
            // With this view as the dismiss listener, the dialog field is cleared when the picker
            // closes, including when a choice handler dismisses it.
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    private void scrollToPage(int position, int positionOffsetPixels) {
        // The mark moves half a screen width per page plus half of the drag offset. On a
        // 1080-pixel screen, position 0 dragged 400 pixels gives 200, and position 1 at rest gives
        // 540. The value is negated because a positive scrollTo shifts content left, while -offset
        // moves the mark right.
        int offset = DensityUtils.getScreenWidth() / 2 * position + positionOffsetPixels / 2;
        markLayout.scrollTo(-offset, 0);
    }

    private void setMarkWidth(int width) {
        ViewGroup.LayoutParams params = mark.getLayoutParams();
        params.width = width;
        mark.setLayoutParams(params);
    }

    private int getCurrentPageTrafficPkgType() {
        int currentItem = viewPager.getCurrentItem();
        // Page 0 is package type 1; any other page is type 2.
        return currentItem == 0 ? 1 : 2;
    }

    private CustomRadioGroup buildUnitPicker(CustomRadioGroup.CustomRadioGroupListener listener) {
        int selectedIndex = 0;
        View v = pageViews.get(viewPager.getCurrentItem());
        if (v != null && v.getTag() != null && v.getTag() instanceof PageViewHolder) {
            PageViewHolder holder = (PageViewHolder) v.getTag();
            // Preselects the cycle unit shown on the page. An unknown label gives -1, which is
            // reset to 0 (day) below.
            selectedIndex = indexOfItem(cycleUnits, holder.cycleTypeView.getText().toString());
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        return RadioDialogs.createRadioGroup(getContext(), cycleUnits, cycleUnits[selectedIndex], listener);
    }

    private CustomRadioGroup buildTrafficUnitPicker(CustomRadioGroup.CustomRadioGroupListener listener) {
        int selectedIndex = 0;
        View v = pageViews.get(viewPager.getCurrentItem());
        if (v != null && v.getTag() != null && v.getTag() instanceof PageViewHolder) {
            PageViewHolder holder = (PageViewHolder) v.getTag();
            selectedIndex = indexOfItem(UNITS, holder.usefulUnitView.getText().toString());
        }
        // Preselects the traffic unit shown on the page, falling back to MB at index 0 when the
        // label is not found.
        if (selectedIndex < 0 || selectedIndex >= UNITS.length) {
            selectedIndex = 0;
        }

        return RadioDialogs.createRadioGroup(getContext(), UNITS, UNITS[selectedIndex], listener);
    }

    private void hideKeyboardIfBelow(int touchY) {
        View v = pageViews.get(viewPager.getCurrentItem());
        if (v == null || v.getTag() == null) {
            return;
        }
        PageViewHolder holder = (PageViewHolder) v.getTag();
        // Compares the bottom of the cycle input's visible rectangle with the touch's y, both in
        // window coordinates. Touches at or above that edge leave the keyboard and focus as they are.
        holder.cycleInput.getGlobalVisibleRect(visibleRect);
        int[] location = new int[2];
        getLocationInWindow(location);
        if (visibleRect.bottom < touchY + location[1]) {
            hideKeyboard(holder.cycleInput);
            // Clearing focus also fires the cycle input's focus listener, which calls hideKeyboard
            // a second time.
            holder.cycleInput.clearFocus();
        }
    }

    private void showKeyboard(View view) {
        inputMethodManager.showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The start time view's Integer tag is its page position, used to find the page whose day
     * preselects the wheel. Days are 1-based in text and 0-based in the wheel: text "15" selects
     * item 14, and confirming item 14 writes "15" back. Text that does not parse uses the default
     * 1, which is item 0.
     */
    private void showWheelPicker(TextView startTimeView) {
        WheelView wheelView = (WheelView) inflater.inflate(R.layout.one_wheelview_layout, null);
        int startDay = 1;
        View v = pageViews.get((Integer) startTimeView.getTag());
        if (v != null && v.getTag() != null) {
            PageViewHolder holder = (PageViewHolder) v.getTag();
            startDay = SizeFormatter.parseInt(holder.startTimeView.getText().toString(), 1);
        }
        wheelView.setSelectedItem(startDay - 1);

        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CommonDialog.Builder(getContext())
                .setCustomTitle(null)
                .setView(wheelView)
                .setNegativeButton(getResources().getString(R.string.common_cancel), null)
                .setPositiveButton(getResources().getString(R.string.common_sure), (dialog, which) -> startTimeView.setText(String.valueOf(wheelView.getSelectedItem() + 1)))
                .create();

        dialog.show();
    }

    /**
     * Linear search using equals, returning -1 when the item is absent. Array entries must be
     * non-null.
     */
    private int indexOfItem(String[] data, String item) {
        for (int index = 0; index < data.length; index++) {
            if (data[index].equals(item)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Attached as the tag of each page's root view. Every lookup casts a page's tag to this type
     * to reach its inputs.
     */
    private class PageViewHolder {
        EditText cycleInput;
        EditText usefulInput;

        TextView cycleTypeView;
        TextView usefulUnitView;
        TextView startTimeView;

        PageViewHolder(EditText cycleInput, TextView cycleTypeView,
                       EditText usefulInput, TextView usefulUnitView, TextView startTimeView) {
            this.cycleInput = cycleInput;
            this.usefulInput = usefulInput;
            this.cycleTypeView = cycleTypeView;
            this.usefulUnitView = usefulUnitView;
            this.startTimeView = startTimeView;
        }
    }

    /**
     * Pages are created on first instantiation and kept in pageViews for as long as this view
     * exists.
     */
    class CyclePagerAdapter extends PagerAdapter {

        // One page per package type: mobile, then Wi-Fi
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached page is reattached without rebinding, so edits survive the pager removing
            // and re-adding it.
            View v = pageViews.get(position);
            if (v == null) {
                switch (position) {
                    case 0:
                        v = createPage(position);
                        break;
                    case 1:
                        v = createPage(position);
                        break;
                }
                pageViews.put(position, v);

                // Binding comes after the put because bindPage looks the view up in pageViews by
                // position.
                bindPage(position);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private View createPage(int position) {
            View container = inflater.inflate(R.layout.traffic_package_seting_pager, null);

            EditText cycleInput = (EditText) container.findViewById(R.id.set_cycle);
            // The keyboard follows the cycle input's focus: it is shown on gain and hidden on
            // loss.
            cycleInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showKeyboard(v);
                } else {
                    hideKeyboard(v);
                }
            });

            TextView cycleUnitView = (TextView) container.findViewById(R.id.set_cycle_type);
            // Each clickable view carries its page position as an Integer tag, which the unit
            // listeners and showWheelPicker use to find this page's holder.
            cycleUnitView.setTag(position);
            cycleUnitView.setOnClickListener(cycleUnitListener);

            EditText usefulInput = (EditText) container.findViewById(R.id.set_useful_traffic);
            TextView usefulUnitView = (TextView) container.findViewById(R.id.set_useful_traffic_unit);
            usefulUnitView.setTag(position);
            usefulUnitView.setOnClickListener(trafficUnitListener);

            TextView startTimeView = (TextView) container.findViewById(R.id.set_start_time);
            startTimeView.setTag(position);
            startTimeView.setOnClickListener(v -> showWheelPicker(startTimeView));

            container.setTag(new PageViewHolder(cycleInput, cycleUnitView, usefulInput, usefulUnitView, startTimeView));

            return container;
        }

        private View.OnClickListener cycleUnitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lambda captures the clicked view, so the chosen index is written back to
                // that page's label and hint.
                showPicker(1, (group, position) -> onCheckedChanged(v, position));
            }

            private void onCheckedChanged(View v, int position) {
                View view = pageViews.get((Integer) v.getTag());
                if (view != null && view.getTag() != null) {
                    PageViewHolder holder = (PageViewHolder) view.getTag();
                    // The hint follows the newly chosen unit, using the same index as cycleUnits.
                    holder.cycleInput.setHint(cycleHint(position));
                }
                if (v instanceof TextView) {
                    ((TextView) v).setText(cycleUnits[position]);
                }

                // Dismissing the picker triggers onDismiss, which clears the dialog field.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        private View.OnClickListener trafficUnitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker(2, (group, position) -> onCheckedChanged(v, position));
            }

            private void onCheckedChanged(View v, int position) {
                if (v instanceof TextView) {
                    ((TextView) v).setText(UNITS[position]);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        private String cycleHint(int cycleUnit) {
            // Any index outside 0..2 keeps the day hint as the default.
            int value = R.string.traffic_package_setting_day_cycle_hint;

            switch (cycleUnit) {
                case 0:
                    value = R.string.traffic_package_setting_day_cycle_hint;
                    break;
                case 1:
                    value = R.string.traffic_package_setting_month_cycle_hint;
                    break;
                case 2:
                    value = R.string.traffic_package_setting_year_cycle_hint;
                    break;
            }

            return getResources().getString(value);
        }

        void refreshAll() {
            // Indices 0..size-1 are used as positions, which holds because pages are only cached
            // at positions 0 and 1.
            int size = pageViews.size();
            for (int i = 0; i < size; i++) {
                bindPage(i);
            }
        }

        private void bindPage(int position) {
            View v = pageViews.get(position);
            if (v != null && v.getTag() != null && v.getTag() instanceof PageViewHolder) {
                PageViewHolder holder = (PageViewHolder) v.getTag();
                // Page 0 reads type 1 and page 1 reads type 2, matching
                // getCurrentPageTrafficPkgType.
                TrafficPackageInfoEntity trafficPackageInfo = presenter.getPackageInfo(position == 0 ? 1 : 2);
                // Zero or negative values become empty text, so the input's hint shows instead.
                if (trafficPackageInfo.getTimePerCycle() > 0) {
                    holder.cycleInput.setText(String.valueOf(trafficPackageInfo.getTimePerCycle()));
                } else {
                    holder.cycleInput.setText("");
                }
                holder.cycleInput.setHint(cycleHint(trafficPackageInfo.getCycleType()));

                // The stored cycle unit must be 0..2 and the traffic unit 0..1, since both index
                // the label arrays directly.
                holder.cycleTypeView.setText(cycleUnits[trafficPackageInfo.getCycleType()]);

                if (trafficPackageInfo.getTotalForDisplay() > 0) {
                    holder.usefulInput.setText(String.valueOf(trafficPackageInfo.getTotalForDisplay()));
                } else {
                    holder.usefulInput.setText("");
                }
                holder.usefulUnitView.setText(UNITS[trafficPackageInfo.getUnitForDisplay()]);

                if (trafficPackageInfo.getStartDay() > 0) {
                    holder.startTimeView.setText(String.valueOf(trafficPackageInfo.getStartDay()));
                } else {
                    holder.startTimeView.setText("");
                }
            }
        }
    }
}
