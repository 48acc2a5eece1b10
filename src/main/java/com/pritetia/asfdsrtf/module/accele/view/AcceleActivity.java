/*
 * Shows the accelerate screen and implements the view side of the contract. On creation it builds
 * the views, creates the presenter and starts the scan. The presenter then pushes scan progress,
 * the cleanable size, the found items and finally the result signal, which cross-fades from the
 * progress state to the list. The adapter reports selection through updateSummary. The accelerate
 * button sends the checked packages to the presenter, which shows a blocking loading layer until
 * cleaning ends, and destroying the activity stops the presenter's tasks.
 */
package com.pritetia.asfdsrtf.module.accele.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.ui.BaseActivity;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.base.utils.MemoryInfoUtils;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.accele.model.entity.AcceleItem;
import com.pritetia.asfdsrtf.module.accele.contract.AcceleContract;
import com.pritetia.asfdsrtf.module.accele.presenter.AcceleratePresenter;
import com.pritetia.asfdsrtf.module.accele.view.adapter.AccelerateAdapter;
import com.pritetia.asfdsrtf.module.common.view.common.CustomProgressBar;
import com.pritetia.asfdsrtf.module.setting.AppRater;

import java.util.List;

/**
 * 应用加速界面（进入加速器界面）
 */
public class AcceleActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AcceleContract.AcceleView {
    private TextView totalMemoryText;
    private TextView cleanSizeText;
    private TextView cleanSizeUnitText;
    private TextView cleanLabelText;
    private CustomProgressBar progressBar;
    private View bottomLayout;
    private RecyclerView listView;
    private CheckBox selectCheckBox;
    private Button acceleButton;
    private AccelerateAdapter itemAdapter;
    private AcceleContract.AcceleContractPresenter presenter;
    private LoadingViewContainer loadingContainer;
    private View loadingView;
    /**
     * Set by updateSummary and showCleanableSize, and read when the result animation starts to
     * decide whether the bottom bar fades in.
     */
    private boolean showBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        // The views must exist before the presenter starts, since its callbacks write into them.
        initViews();

        presenter = new AcceleratePresenter(this);
        presenter.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accele_activity_layout;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.accele_title);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    private void initViews() {
        totalMemoryText = findViewById(R.id.total_memory_size);
        cleanSizeText = findViewById(R.id.can_clean_size);
        cleanSizeUnitText = findViewById(R.id.can_clean_size_unit);
        cleanLabelText = findViewById(R.id.can_clean_label);
        loadingView = findViewById(R.id.loading_view);

        listView = findViewById(R.id.accele_list);
        itemAdapter = new AccelerateAdapter(this);
        listView.setAdapter(itemAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL));

        progressBar = findViewById(R.id.progressBar);
        // Each scanned app name advances this by one, starting from zero.
        progressBar.setProgress(0);

        acceleButton = findViewById(R.id.accele_btn);
        acceleButton.setOnClickListener(this::onAccelerateClick);

        selectCheckBox = findViewById(R.id.select_checkbox);
        selectCheckBox.setOnCheckedChangeListener(this);

        bottomLayout = findViewById(R.id.rl_bottom);
    }

    /**
     * Sends the adapter's checked package names; the presenter ignores a null or empty list, so no
     * loading layer appears in that case.
     */
    void onAccelerateClick(View v) {
        // 执行加速操作
        presenter.cleanPackages(itemAdapter.getCheckedPackages());
    }

    @Override
    public void showScanningApp(String packageName) {
        progressBar.setDesc(getString(R.string.clean_scanning, packageName));
        // Progress is counted here rather than passed in, one step per call.
        int currentProgress = progressBar.getProgress();
        progressBar.setProgress(currentProgress + 1);
    }

    @Override
    public void showResults() {
        playResultAnimation();
    }

    @Override
    public void addCleanedApp(String packageName) {
        // Each cleaned package is removed from the list as soon as the presenter reports it.
        itemAdapter.removeItem(packageName);
    }

    @Override
    public void setProgressMax(int maxProgress) {
        progressBar.setMax(maxProgress);
    }

    @Override
    public void showLoading() {
        // Created on first use and added over the whole content area; later calls only make it
        // visible again.
        if (loadingContainer == null) {
            loadingContainer = new LoadingViewContainer(this);
            FrameLayout contentView = findViewById(android.R.id.content);
            contentView.addView(loadingContainer, new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        loadingContainer.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        // After cleaning finishes, the rating dialog is offered through AppRater.
        AppRater.showScoreDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        itemAdapter.postAutoStartUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scan and cleaning tasks and the pending progress feed.
        presenter.stop();
    }


    @Override
    public void showItems(List<AcceleItem> items) {
        itemAdapter.setItems(items);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateSummary(boolean isAllSelected, long accelerateSize, long totalSize,
                              boolean hasLockedItem) {
        Logger.log("AcceleActivity", " seletedAll=" + isAllSelected + " totalSpaceSize=" + accelerateSize + " totalSize=" +
                totalSize + " hasLockedItem=" + hasLockedItem);
        acceleButton.setText(getString(R.string.accele_accelerate, Formatter
                .formatFileSize(this, accelerateSize)));
        // The listener is detached while the box is set from code, so the change is not sent back
        // to the adapter as a select-all or deselect-all.
        if (isAllSelected != selectCheckBox.isChecked()) {
            selectCheckBox.setOnCheckedChangeListener(null);
            selectCheckBox.setChecked(isAllSelected);
            selectCheckBox.setOnCheckedChangeListener(this);
        }
        // This line can only hide the bar; showing it is left to the result animation, which
        // checks this flag.
        showBottomBar = totalSize != 0 || hasLockedItem;
        if (!showBottomBar) {
            bottomLayout.setVisibility(View.GONE);
        }
        // The button is enabled only when the selection frees something, and the checkbox only
        // when the list has any size at all.
        acceleButton.setEnabled(accelerateSize != 0);
        selectCheckBox.setEnabled(totalSize != 0);
    }

    @Override
    public void showCleanableSize(long cleanSize) {
        Logger.log("AcceleActivity", " cleansize=" + cleanSize);
        // With nothing to free, the big number shows free memory as a percentage instead, e.g.
        // 1536 MB free of 4096 MB gives 153600 / 4096 = 37 after integer division.
        if (cleanSize == 0L) {
            long[] memoryInfo = MemoryInfoUtils.getMemoryInfo(this);
            long availableMemory = memoryInfo[0];
            long totalMemory = memoryInfo[1];
            String memoryPercent = String.valueOf(availableMemory * 100L / totalMemory);
            cleanSizeText.setText(memoryPercent);// 可用内存比例
            cleanSizeUnitText.setText("%");
            cleanLabelText.setText(getString(R.string.common_useable));
        } else {
            String cleanedSize = SizeFormatter.formatSize(this, cleanSize);
            // The formatted size is expected as a number and a unit separated by one space, e.g.
            // "12.5 MB" gives "12.5" and "MB".
            String[] parts = cleanedSize.split(" "); // 大小和单位
            cleanSizeText.setText(parts[0]);
            cleanSizeUnitText.setText(parts[1]);
            // A nonzero cleanable size makes the bottom bar fade in with the results.
            showBottomBar = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the select-all box is routed to the adapter.
        if (buttonView.getId() == R.id.select_checkbox) {
            itemAdapter.setAllChecked(isChecked);
        }
    }

    private void updateMemoryText() {
        long[] memoryInfo = MemoryInfoUtils.getMemoryInfo(this);
        long availableMemory = memoryInfo[0];
        long totalMemory = memoryInfo[1];
        String memoryText = Formatter.formatFileSize(this, availableMemory);
        String text = getString(R.string.accele_memory, memoryText, Formatter
                .formatFileSize(this, totalMemory));
        SpannableString span = new SpannableString(text);
        // The color runs from the start of the available size to the end of the text, so the
        // figure and everything after it are highlighted.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.used_traffic_color)), text
                .indexOf(memoryText), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalMemoryText.setText(span);
    }

    private void playResultAnimation() {
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator progressBarAnim = createFadeAnimator(progressBar, 1.0F, 0.0F);

        ObjectAnimator totalMemoryAnim = createFadeAnimator(totalMemoryText, 0.0F, 1.0F);

        ObjectAnimator bottomAnim = createFadeAnimator(bottomLayout, 0.0F, 1.0F);

        ObjectAnimator listAnim = createFadeAnimator(listView, 0.0F, 1.0F);

        ObjectAnimator loadingAnim = createFadeAnimator(loadingView, 1.0F, 0.0F);

        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The views that fade in are first made visible at alpha zero, so the fade starts
                // from invisible instead of flashing at full opacity.
                updateMemoryText();
                totalMemoryText.setAlpha(0.0F);
                totalMemoryText.setVisibility(View.VISIBLE);

                listView.setAlpha(0.0F);
                listView.setVisibility(View.VISIBLE);

                if (showBottomBar) {
                    bottomLayout.setAlpha(0.0F);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling leaves the same end state as finishing, so the progress views do not
                // stay on screen.
                super.onAnimationCancel(animation);
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });

        // The progress bar, bottom bar and loading view fade together. The memory text and list
        // fade in only after the progress bar fade, so at 600 ms each the whole sequence takes
        // about 1200 ms.
        animSet.play(progressBarAnim).with(bottomAnim).with(loadingAnim);
        animSet.play(totalMemoryAnim).with(listAnim).after(progressBarAnim);

        animSet.start();
    }

    private ObjectAnimator createFadeAnimator(View view, float from, float to) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", from, to);
        // Fade-outs decelerate and fade-ins accelerate.
        anim.setInterpolator(from > to ? new DecelerateInterpolator() : new AccelerateInterpolator
                ());
        anim.setDuration(600);
        return anim;
    }


}
