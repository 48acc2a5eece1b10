/*
 * Shows one list of installed apps, either user apps (type 1) or system apps (type 2), with a sort
 * dropdown, a summary line and a bottom action button. The fragment_type argument selects the list
 * adapter and what the button does. The AppManagerPresenter, created in the constructor, loads the
 * data and calls back showApps, showSize, showButtonText and the dialog methods. Every onResume requests
 * a refresh, and the chosen sort order survives view recreation through saved state. The inner
 * SortMenuController owns the dropdown, its animations and the mask behind it.
 */
package com.pritetia.asfdsrtf.module.appmrg.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseFragment;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.appmrg.contract.AppManagerContract;
import com.pritetia.asfdsrtf.module.appmrg.data.AppManagerModel;
import com.pritetia.asfdsrtf.module.appmrg.model.AppMgrItem;
import com.pritetia.asfdsrtf.module.appmrg.presenter.AppManagerPresenter;
import com.pritetia.asfdsrtf.module.appmrg.view.applist.AppListView;
import com.pritetia.asfdsrtf.module.appmrg.view.applist.SystemAppAdapter;
import com.pritetia.asfdsrtf.module.appmrg.view.applist.UserAppAdapter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;
import com.pritetia.asfdsrtf.module.common.thread.ThreadUtils;
import com.pritetia.asfdsrtf.module.common.view.common.CommonDialog;
import com.pritetia.asfdsrtf.module.common.view.dropdownmenu.DropdownButton;
import com.pritetia.asfdsrtf.module.common.view.dropdownmenu.DropdownItem;
import com.pritetia.asfdsrtf.module.common.view.dropdownmenu.DropdownListView;
import com.pritetia.asfdsrtf.module.setting.AppRater;

import java.util.ArrayList;
import java.util.List;

public class AppManagerFragment extends BaseFragment implements View.OnClickListener, AppManagerContract.AppManagerView, AppInfoListener {
    private DropdownButton sortButton;
    private TextView summaryText;
    private ImageView maskView;
    private Button uninstallButton;
    private DropdownListView sortList;
    private UninstallProgressView progressView;
    private CommonDialog progressDialog;
    private AppListView listAdapter;
    private SortMenuController sortController = new SortMenuController();
    // 1: user apps, 2: system apps
    private int fragmentType = 1;
    // 102: order by size, 103: order by name
    private int orderId = 102;
    private AppManagerContract.AppManagerPresenter presenter;

    public AppManagerFragment() {
        // A retained instance keeps this object, and so this presenter, across configuration
        // changes; only onDestroy stops the presenter.
        setRetainInstance(true);
        presenter = new AppManagerPresenter(this);
    }

    /**
     * Type 2 gives the system app list; bindViews treats any other value as user apps.
     */
    public static AppManagerFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", type);
        AppManagerFragment fragment = new AppManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appmrg_fragment_layout, container, false);
        bindViews(view);
        return view;
    }



    @Override
    public void showApps(List<AppMgrItem> apps) {
        // Sorting right after the data is set keeps the chosen order each time the presenter
        // delivers fresh data.
        listAdapter.setApps(apps);
        listAdapter.sort(orderId);
    }

    @Override
    public int getFragmentType() {
        return fragmentType;
    }


    @Override
    public void showSize(int count, long totalSize) {
        summaryText.setText(buildSummary(count, totalSize));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only 103 (order by name) is taken from saved state; any other value, including the 0
        // that getInt gives for a missing key, falls back to 102 (order by size).
        if (savedInstanceState != null) {
            int listOrder = savedInstanceState.getInt("order_id");
            orderId = (listOrder == 103) ? listOrder : 102;
        }
        // Runs after bindViews has found sortList and sortButton, and after orderId is restored,
        // so the menu starts with the saved order.
        sortController.showDropdown();
        // Registration is tied to the view's lifetime and is undone in onDestroyView.
        AppManagerModel.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("AppManagerFragment", "");
        // Every resume, including the return from the restore screen, leads to presenter.refresh
        // through reload.
        ThreadUtils.post(0, this::reload);
    }

    void reload() {
        presenter.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Written before super so the order goes into the same bundle that onViewCreated reads
            // back.
            outState.putInt("order_id", orderId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the fragment is retained, the presenter is stopped here and not in
        // onDestroyView.
        presenter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppManagerModel.getInstance().removeListener(this);
        // Any open progress dialog is dismissed with the view, and its references are cleared.
        dismissDialog();
    }


    @Override
    public void onAdded(Object obj) {
        onAppAdded((AppMgrItem) obj);
    }

    @Override
    public void onRemoved(Object obj) {
        // An app removed from the model restarts the presenter and then shows the rating dialog
        // over the host activity.
        onAppRemoved((AppMgrItem) obj);
    }

    @Override
    public void onUpdated(Object obj) {
        onAppUpdated((AppMgrItem) obj);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mask:
                sortController.onDropdownDismissed();
                break;

            case R.id.uninstall_btn:
                // On the system tab the button opens the restore screen; on the user tab it calls
                // presenter.release.
                if (fragmentType == 2) {
                    openRestoreScreen();
                } else {
                    presenter.release();
                }
                break;
        }
    }

    @Override
    public void showDialog(int num, DialogInterface.OnClickListener listener) {
        // num fills the confirmation text; listener runs only for the positive button.
        new CommonDialog.Builder(getContext())
                .setTitle((CharSequence) null)
                .setMessage(getString(R.string.appmrg_uninstall_confirm_tip, num))
                .setPositiveButton(R.string.common_sure, listener)
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();
    }

    @Override
    public void showMessage(int total, String message) {
        // total becomes the bar maximum, and message is placed in the dialog title; a call
        // with 3 shows progress 0 of 3.
        progressView = (UninstallProgressView) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_uninstall_normal_app, null);
        progressView.setTotalProgress(total);
        // The dialog ignores back and outside touches, so only dismissDialog closes it.
        progressDialog = new CommonDialog.Builder(getContext())
                .setTitle((CharSequence) null)
                .setView(progressView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .create();
        String title = getContext().getString(R.string.appmrg_uninstalling_title, message);
        setText(0, title);
        progressDialog.show();
    }

    @Override
    public void setText(int progress, String text) {
        // Ignored when no progress dialog is showing, because dismissDialog clears progressView.
        if (progressView != null) {
            progressView.updateProgress(progress, text);
        }
    }

    @Override
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressView = null;
            progressDialog = null;
        }
    }


    @Override
    public void showButtonText(int count, long size) {
        // A first argument of 0 disables the button; the label uses restore wording on the system
        // tab and uninstall wording otherwise, and shows the count with the formatted size.
        uninstallButton.setEnabled(count != 0);
        if (fragmentType == 2) {
            uninstallButton.setText(getString(R.string.appmrg_restore_btn_text, count,
                    SizeFormatter.formatSize(getContext(), size)));
        } else {
            uninstallButton.setText(getString(R.string.appmrg_uninstall_btn_text, count,
                    SizeFormatter.formatSize(getContext(), size)));
        }
    }

    private void bindViews(View view) {
        sortButton = (DropdownButton) view.findViewById(R.id.spinner_btn);
        summaryText = (TextView) view.findViewById(R.id.message);
        maskView = (ImageView) view.findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        sortList = (DropdownListView) view.findViewById(R.id.dropdownOrder);
        uninstallButton = (Button) view.findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(this);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.soft_list);
        // listAdapter is created only here, so instances need the fragment_type argument that
        // newInstance sets.
        if (getArguments() != null) {
            int type = getArguments().getInt("fragment_type");
            if (type == 2) {
                fragmentType = 2;
                listAdapter = new SystemAppAdapter(this);
            } else {
                fragmentType = 1;
                listAdapter = new UserAppAdapter(this);
            }
        }
        // Both list adapters must extend RecyclerView.Adapter for this cast to succeed.
        listView.setAdapter((RecyclerView.Adapter) listAdapter);
        listView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
    }


    /**
     * Colours the count and the numeric part of the size inside the localized summary; for
     * example, count 12 and size "1.5 MB" colour the first "12" and the first "1.5" found in the
     * message.
     */
    private SpannableStringBuilder buildSummary(int count, long totalSize) {
        String sizeString = SizeFormatter.formatSize(getContext(), totalSize);
        String countString = String.valueOf(count);
        // numeric part of the size, without the unit
        String valueString = sizeString.split(" ")[0];
        String messageString;


        if (fragmentType == 2)
            messageString = getString(R.string.appmrg_top_system_text, countString, sizeString);
        else
            messageString = getString(R.string.appmrg_top_text, countString, sizeString);


        SpannableStringBuilder msgSpannable = new SpannableStringBuilder(messageString);
        int start = messageString.indexOf(countString);
        // A match at index 0 is left uncoloured, as is a count or value missing from the text.
        if (start > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_common));
            msgSpannable.setSpan(colorSpan, start, start + countString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int valueStart = messageString.indexOf(valueString);
        if (valueStart > 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_common));
            msgSpannable.setSpan(colorSpan, valueStart, valueStart + valueString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return msgSpannable;
    }

    private void openRestoreScreen() {
        startActivity(new Intent(getContext(), RestoreFreezedAppActivity.class));
    }

    public void onAppUpdated(AppMgrItem appInfo) {
        // The argument is not used; the call only starts the presenter.
        presenter.start();
    }

    public void onAppRemoved(AppMgrItem appInfo) {
        presenter.start();
        AppRater.showScoreDialog(getActivity());
    }

    public void onAppAdded(AppMgrItem appInfo) {

    }

    /**
     * currentList holds the open dropdown list, and null means closed. A tap on the mask closes it
     * through onClick, and the mask's fade-out listener hides the views once the fade ends.
     */
    private class SortMenuController implements DropdownListView.DropdownListListener {
        private DropdownListView currentList;
        private Animation maskFadeOut;
        private Animation showAnimation;
        private Animation hideAnimation;
        private List<DropdownItem> menuItems = new ArrayList<>(3);

        /**
         * Reloaded on every showDropdown, so each new view gets fresh Animation objects.
         */
        private void loadAnimations() {
            showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_in);
            hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_out);
            maskFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_mask_out);

        }

        @Override
        public void onDropdownOpened(DropdownListView dropdownList) {
            // Opening another list first hides and unchecks the previous one, so only one list is
            // shown at a time.
            if (currentList != null) {
                currentList.clearAnimation();
                currentList.startAnimation(hideAnimation);
                currentList.setVisibility(View.GONE);
                currentList.checkView.setChecked(false);
            }
            currentList = dropdownList;
            maskView.clearAnimation();
            maskView.setVisibility(View.VISIBLE);
            currentList.clearAnimation();
            currentList.startAnimation(showAnimation);
            currentList.setVisibility(View.VISIBLE);
            currentList.checkView.setChecked(true);
        }

        @Override
        public void onDropdownDismissed() {
            // The list is only animated out here; hideDropdown sets the views to GONE when the
            // mask fade-out ends.
            if (currentList != null) {
                currentList.clearAnimation();
                currentList.startAnimation(hideAnimation);
                currentList.checkView.setChecked(false);
                maskView.clearAnimation();
                maskView.startAnimation(maskFadeOut);
            }
            // Cleared before the fade ends, so the animation listener sees null and hides the
            // views.
            currentList = null;
        }

        @Override
        public void onOrderSelected(DropdownListView dropdownList) {
            // Kept in orderId so it is saved in onSaveInstanceState and reapplied by showApps on
            // the next load.
            orderId = dropdownList.selectedItem.id;
            listAdapter.sort(dropdownList.selectedItem.id);
        }

        void hideDropdown() {
            sortButton.setChecked(false);
            sortList.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            sortList.clearAnimation();
            maskView.clearAnimation();
        }

        void showDropdown() {
            loadAnimations();
            // Begins from a fully hidden state with no animation running.
            hideDropdown();

            // the retained fragment builds its view again, so start from an empty menu
            menuItems.clear();
            menuItems.add(
                    new DropdownItem(getString(R.string.appmrg_tab_order_space), 102, String.valueOf(102))
            );
            menuItems.add(
                    new DropdownItem(getString(R.string.appmrg_tab_order_name), 103, String.valueOf(103))
            );

            // orderId chooses the entry that starts as selected.
            sortList.init(menuItems, sortButton, this, orderId);
            // The listener is set again each time because maskFadeOut is a new object after
            // loadAnimations.
            maskFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // hide only if the dropdown has really been dismissed
                    if (currentList == null) {
                        // If another list was opened during the fade, currentList is set again and
                        // the views stay visible.
                        hideDropdown();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
