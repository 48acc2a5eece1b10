/*
 * Runs the cache-clean screen through the stages reported by a CacheCleanPresenter: scanning with
 * a progress bar, a checkable result list, then a clean-result list. The presenter is created
 * first and started only once storage read access is granted. After that it calls back through the
 * CleanView methods, and refreshProgress reads presenter.getStage() to restyle the button, update
 * the size summary and swap views with fades. One RecyclerView is reused: it holds a
 * CleanItemAdapter while scanning, no adapter while results show, and a CacheAdapter once cleaning
 * ends, so each adapter cast depends on the current stage.
 */
package com.pritetia.asfdsrtf.module.clean.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.clean.contract.CleanContract;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.clean.presenter.CacheCleanPresenter;
import com.pritetia.asfdsrtf.module.clean.view.adapter.CacheAdapter;
import com.pritetia.asfdsrtf.module.clean.view.adapter.CleanItemAdapter;
import com.pritetia.asfdsrtf.module.clean.view.adapter.ScanResultAdapter;
import com.pritetia.asfdsrtf.module.common.permission.PermissionUtils;
import com.pritetia.asfdsrtf.module.common.view.common.CustomProgressBar;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.common.view.common.PinnedExpListView;

import java.util.List;

public class CacheCleanActivity extends BaseActivity implements View.OnClickListener, CleanContract.CleanView{

    private TextView selectedSizeView;
    private TextView canCleanSizeView;
    private TextView canCleanUnitView;
    private TextView canCleanLabelView;
    private CustomProgressBar progressBar;
    private LinearItemView deepCleanTitleItem;
    private RecyclerView scanningRecyclerView;
    private View loadingView;
    private LinearItemView pinnedTitleItem;
    private PinnedExpListView  scannedResultList;
    private ScanResultAdapter scannedAdapter;
    private Button cleanButton;
    private View cleanButtonContainer;
    //是否显示空清理数据
    private boolean showingEmpty;

    private CleanContract.CleanPresenter presenter;
    /**
     * Stage seen on the previous refreshProgress call; -1 matches no stage, so the first call
     * always runs the one-time work for the stage it finds.
     */
    private int lastState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        initViews();
        // Created before the permission request because the grant callback calls
        // presenter.start().
        presenter = new CacheCleanPresenter(this);
        // Request code 201 ties this request to the two callbacks below, which ignore other codes.
        PermissionUtils.newRequest(this).setRequestCode(201).setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).setCallback(this).request();
    }

    @Override
    public void onPermissionsDenied(int deniedRequestCode, List<String> perms) {
        // Without storage read access there is nothing to scan, so the screen closes.
        if(deniedRequestCode == 201){
            finish();
        }
    }

    @Override
    public void onPermissionsGranted(int grantedRequestCode, List<String> perms) {
        super.onPermissionsGranted(grantedRequestCode, perms);
        // Scanning starts only if the granted list for request 201 really contains
        // READ_EXTERNAL_STORAGE.
        if(grantedRequestCode == 201 &&  -1!= perms.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE)){
           presenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the presenter ends any scan or clean it still has running.
        if(presenter != null){
            presenter.stop();
        }
        if(scanningRecyclerView != null){
            // The adapter is a CacheAdapter only after stage 4 has run showCleanResult. During
            // scanning it is a CleanItemAdapter and during results it is null; neither is released
            // here.
            RecyclerView.Adapter adapter = scanningRecyclerView.getAdapter();
            if(adapter != null && adapter instanceof CacheAdapter){
                ((CacheAdapter)adapter).release();
            }
        }
    }

    private void initViews(){
        selectedSizeView = findViewById(R.id.selected_cache_size);
        canCleanSizeView = findViewById(R.id.can_clean_size);
        canCleanUnitView = findViewById(R.id.can_clean_size_unit);
        canCleanLabelView = findViewById(R.id.can_clean_label);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        loadingView = findViewById(R.id.loading_view);

        scanningRecyclerView = findViewById(R.id.scanning_recyclerview);
        scanningRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        scanningRecyclerView.setAdapter(new CleanItemAdapter(this));

        scannedResultList = findViewById(R.id.scanned_result_listview);
        scannedResultList.setGroupIndicator(null);
        scannedAdapter = new ScanResultAdapter(this, scannedResultList);
        scannedResultList.setAdapter(scannedAdapter);

        pinnedTitleItem = findViewById(R.id.clean_pinned_title_item);
        pinnedTitleItem.setCustomViewType(getResources().getInteger(R.integer.CheckBox));
        scannedResultList.setPinnedHeaderView(pinnedTitleItem);

        deepCleanTitleItem = findViewById(R.id.deap_clean_title_item);
        deepCleanTitleItem.setCustomViewType(getResources().getInteger(R.integer.None));
        deepCleanTitleItem.setOnCustomViewClickListener(null);
        deepCleanTitleItem.setTitle(getString(R.string.clean_more));
        deepCleanTitleItem.setValue(getString(R.string.clean_more_desc));
        deepCleanTitleItem.setTwoLineMode(true);
        deepCleanTitleItem.setValueTextAlign(Paint.Align.LEFT);

        cleanButton = findViewById(R.id.cache_clean_btn);
        cleanButton.setOnClickListener(this);
        cleanButtonContainer = findViewById(R.id.cache_clean_btn_container);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.clean_activity_layout;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.clean_title);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public void showScanningApp(String name) {
        //扫描进度框
        progressBar.setDesc(getString(R.string.clean_scanning,name));
        // Each reported app moves the bar one step, so after setScanTotal(40) the bar is full
        // after 40 calls.
        int progress = progressBar.getProgress();
        progressBar.setProgress(progress+1);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.cache_clean_btn){
            // Stage 1 cancels, stage 2 cleans the items now checked in the result list, and stage
            // 3 stops the clean through stopClean. Other stages ignore the
            // click.
            switch (presenter.getStage()){
                case 1:
                    presenter.stopScan();
                    break;
                case 2:
                    presenter.clean(scannedAdapter.getSelectedItems());
                    break;
                case 3:
                    presenter.stopClean();
                default:
                    break;
            }
        }

    }

    @Override
    public void refreshProgress() {
        int state = presenter.getStage();
        Logger.log("CacheCleanActivity"," state="+state);
        // Work guarded by lastState runs once per stage change; the rest runs on every refresh, so
        // the sizes follow the latest selection.
        switch (state){
            case 1:
            case 3:

                if(lastState != state){
                    cleanButton.setText(R.string.common_stop);
                    cleanButton.setBackgroundResource(R.drawable.clean_button_white_bg);
                    cleanButton.setTextColor(ContextCompat.getColor(this,R.color.text_black));
                }
                // In stage 3 the summary shows the size checked in the result list and the
                // selected-size line is hidden; in stage 1 it shows the presenter's running total.
                if(state == 3){
                    selectedSizeView.setVisibility(View.GONE);
                    updateSummary(false,scannedAdapter.getSelectedSize());
                }else{
                    updateSummary(false, presenter.getTotalSize());
                }

                break;
            case  2:
                if(lastState != state){
                    cleanButton.setTextColor(ContextCompat.getColor(this,R.color.white));
                    cleanButton.setBackgroundResource(R.drawable.common_button_status_backgroud);
                    showScanResult();
                }
                // Recomputed on every refresh, so checking or unchecking items updates the button
                // text and the selected-size line; with nothing selected the button is disabled.
                long cleanSize  = scannedAdapter.getSelectedSize();

                cleanButton.setText(getString(R.string.clean_button_root, Formatter.formatFileSize(this, cleanSize)));
                updateSelectedSize(cleanSize);
                if(cleanSize != 0){
                    cleanButton.setEnabled(true);
                }else{
                    cleanButton.setEnabled(false);
                }
                break;
            case 4:
                if(lastState != state) {
                    selectedSizeView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    showCleanResult();
                }
                break;
            default:
                break;
        }
        lastState = state;
    }

    @Override
    public void removeCleanedItem(CacheItemInfo item) {
        scannedAdapter.removeItem(item);
    }

    @Override
    public void setCacheTypeLoading(CleanTypes.CacheType type, boolean loading) {
        // The cast works only while the CleanItemAdapter from initViews is installed;
        // showScanResult sets the adapter to null when stage 2 begins.
        CleanItemAdapter adapter = (CleanItemAdapter) scanningRecyclerView.getAdapter();
        adapter.setLoading(type, loading);
    }

    private void showScanResult(){
        scanningRecyclerView.setVisibility(View.GONE);
        // Dropping the adapter frees the scanning rows; showCleanResult later gives the same
        // RecyclerView a CacheAdapter.
        scanningRecyclerView.setAdapter(null);
        scannedResultList.setVisibility(View.VISIBLE);
        pinnedTitleItem.setVisibility(View.VISIBLE);
        playScanToResultAnimation();

    }
    private void showCleanResult(){
        // With isFinish true the size and unit views are replaced by a message, so the size
        // argument is not used.
        updateSummary(true,0);
        scanningRecyclerView.setAdapter(new CacheAdapter(this));
        // Stays true until showCleanResult(list) delivers results. If the fade ends first, the
        // loading view shows in the meantime.
        showingEmpty=true;
        playResultAnimation();
    }

    @Override
    public void showItems(List<CacheItemInfo> cacheItems) {
        scannedAdapter.setGroups(cacheItems);
    }

    @Override
    public void showCleanResult(List<CacheItemInfo> cacheItems) {
        // Needs the CacheAdapter installed by the private showCleanResult in stage 4. It clears
        // showingEmpty, so hideScanViews keeps the loading view hidden even if the fade ends
        // later.
        showingEmpty = false;
        ((CacheAdapter)scanningRecyclerView.getAdapter()).reloadItems(cacheItems);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setScanTotal(int total) {
        progressBar.setMax(total);
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void updateSummary(boolean isFinish, long cleanSize){
        Logger.log("CacheCleanActivity", " cleansize="+cleanSize);
        if(isFinish){
            canCleanUnitView.setVisibility(View.GONE);
            canCleanLabelView.setVisibility(View.GONE);
            canCleanSizeView.setTextSize(24);
            // isCleanSkipped chooses between the empty-scan message and the finished message.
            canCleanSizeView.setText(presenter.isCleanSkipped()? R.string.clean_scan_result_empty : R.string.clean_finish);
        }else{
            // Expects a number and a unit separated by one space; for example "12.5 MB" splits
            // into "12.5" for the size view and "MB" for the unit view.
            String sizeStr = SizeFormatter.formatSize(this, cleanSize);
            String[] parts = sizeStr.split(" ");
            canCleanSizeView.setText(parts[0]);
            canCleanUnitView.setText(parts[1]);
        }
    }

    private void updateSelectedSize(long size){
        String sizeStr = SizeFormatter.formatSize(this, size);
        String totalStr = getString(R.string.clean_size_selected, sizeStr);
        SpannableString span = new SpannableString(totalStr);
        // Colors only the first match of the size text in the template, from its start to its end.
        int startIndex = totalStr.indexOf(sizeStr);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.used_traffic_color)), startIndex, startIndex + sizeStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedSizeView.setText(span);
    }

    private void playScanToResultAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The progress bar fades out over 600 ms, then the selected-size line fades in over
        // another 600 ms. The start hook makes that line visible at alpha 0, so it does not show
        // before its turn.
        ObjectAnimator scanViewFadeInAnimator = createFadeAnimator(progressBar, 1.0f, 0.0f);
        ObjectAnimator scannedViewFadeInAnimator = createFadeAnimator(selectedSizeView, 0.0f, 1.0f);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                selectedSizeView.setAlpha(0);
                selectedSizeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hidden on both end and cancel, so the bar does not stay in the layout at alpha
                // 0.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                progressBar.setVisibility(View.GONE);
            }
        });

        animatorSet.play(scannedViewFadeInAnimator).after(scanViewFadeInAnimator);
        animatorSet.start();

    }

    /**
     * The result list and the button container fade out together, then the recycler and the
     * deep-clean title fade in. The container is hidden when its own fade ends or is cancelled.
     * The set's start hook shows the incoming views at alpha 0 and removes the pinned header.
     */
    private void playResultAnimation(){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator buttonFadeOutAnimator = createFadeAnimator(cleanButtonContainer, 1.0f, 0.0f);
        buttonFadeOutAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cleanButtonContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cleanButtonContainer.setVisibility(View.GONE);
            }
        });

        ObjectAnimator resultListFadeOutAnimator = createFadeAnimator(scannedResultList, 1.0f, 0.0f);
        ObjectAnimator recyclerFadeInAnimator = createFadeAnimator(scanningRecyclerView,0.0f, 1.0f);
        ObjectAnimator scannedTitleFadeInAnimator = createFadeAnimator(deepCleanTitleItem,0.0f,1.0f);

        animatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                scanningRecyclerView.setAlpha(0);
                scanningRecyclerView.setVisibility(View.VISIBLE);
                deepCleanTitleItem.setAlpha(0);
                deepCleanTitleItem.setVisibility(View.VISIBLE);
                pinnedTitleItem.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideScanViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hideScanViews();
            }

            private void hideScanViews(){
                scannedResultList.setVisibility(View.GONE);
                // The loading view appears only while no clean results have arrived.
                loadingView.setVisibility(showingEmpty?View.VISIBLE:View.GONE);
            }
        });
        animatorSet.play(resultListFadeOutAnimator).with(buttonFadeOutAnimator);
        // after(buttonFadeOutAnimator) starts both fade-ins when the 600 ms fade-outs end, so the
        // whole change takes about 1200 ms.
        animatorSet.play(recyclerFadeInAnimator).with(scannedTitleFadeInAnimator).after(buttonFadeOutAnimator);
        animatorSet.start();
    }

    private ObjectAnimator createFadeAnimator(View target,float start, float end){
        ObjectAnimator animator = ObjectAnimator.ofFloat(target,"alpha",start,end);
        // Fade-outs (start above end) decelerate and fade-ins accelerate; each lasts 600 ms.
        animator.setInterpolator(start>end?new DecelerateInterpolator() :new AccelerateInterpolator());
        animator.setDuration(600);
        return animator;
    }
}
