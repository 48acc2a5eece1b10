/*
 * Shows one auto-start list, user apps (mode 1) or system apps (mode 2), and is the view that its
 * presenter feeds. The presenter is created in the constructor and released in onDestroy. onResume
 * asks it to load data, and it hands the result back through showInfos into the adapter. While the
 * view exists, the fragment also listens to AutostartModel, and any added or removed app triggers
 * a full reload. The one-key button asks the presenter for root, and the adapter reports the
 * enabled count back through updateOneKeyButton.
 */
package com.pritetia.asfdsrtf.module.autostart.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseFragment;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.autostart.contract.AutostartContract;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartInfo;
import com.pritetia.asfdsrtf.module.autostart.model.AutostartModel;
import com.pritetia.asfdsrtf.module.autostart.presenter.AutostartPresenterImpl;
import com.pritetia.asfdsrtf.module.autostart.view.adapter.AutoStartAdapter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoListener;

import java.util.List;

public class AutoStartFragment extends BaseFragment implements View.OnClickListener,
        AutostartContract.AutostartView, AppInfoListener<AutostartInfo> {

    // 1 = user apps, 2 = system apps
    private int fragmentType = 1;

    private Button oneKeyButton;

    private AutoStartAdapter adapter;

    private AutostartContract.AutostartPresenter presenter;

    /**
     * Instance retention keeps this fragment, and therefore the presenter made here, across
     * configuration changes, so the presenter lives until onDestroy calls release.
     */
    public AutoStartFragment() {
        setRetainInstance(true);
        presenter = new AutostartPresenterImpl(this);
    }

    /**
     * The mode is stored in the arguments under "fragment_type" so that it is still there when the
     * fragment is recreated; bindViews maps 2 to system apps and every other value to user apps.
     */
    public static AutoStartFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", mode);

        AutoStartFragment fragment = new AutoStartFragment();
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.autostart_manager_layout, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void showInfos(List<AutostartInfo> appInfoList) {
        // Depends on the adapter that bindViews created, so results are expected only after
        // onCreateView has run.
        adapter.setItems(appInfoList);
    }

    @Override
    public int getMode() {
        return fragmentType;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with removeListener in onDestroyView, so model events reach the fragment only
        // while its views exist.
        AutostartModel.getInstance().addListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("AutoStartFragment", "");

        // Reloads on every resume, so changes made outside the screen show up when the user
        // returns to it.
        presenter.loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AutostartModel.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forbit_allapps_autostart_btn:
                presenter.requestRoot();
                break;
        }
    }

    /**
     * Called by the adapter with the number of enabled apps; a count of 0 disables the button, and
     * a count of 3 puts 3 into the button's formatted label.
     */
    public void updateOneKeyButton(int size) {
        oneKeyButton.setEnabled(size != 0);
        oneKeyButton.setText(getString(R.string.autostart_one_key_disable, size));
    }

    private void bindViews(View rootView) {
        oneKeyButton = rootView.findViewById(R.id.forbit_allapps_autostart_btn);
        oneKeyButton.setOnClickListener(this);
        final RecyclerView recyclerView = rootView.findViewById(R.id.soft_list);

        // The adapter is built only when arguments are present, and newInstance always supplies
        // them.
        if (getArguments() != null) {
            if (getArguments().getInt("fragment_type") == 2) {
                fragmentType = 2;
            } else {
                fragmentType = 1;
            }

            adapter = new AutoStartAdapter(this);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Any addition or removal reloads the whole list instead of patching the single entry.
     */
    @Override
    public void onAdded(AutostartInfo autostartInfo) {
        presenter.loadData();
    }

    @Override
    public void onRemoved(AutostartInfo autostartInfo) {
        presenter.loadData();
    }

    @Override
    public void onUpdated(AutostartInfo autostartInfo) {

    }
}
