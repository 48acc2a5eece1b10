/*
 * An abstract LinearLayout base for traffic pages that sets up the shared toolbar and forwards
 * each lifecycle call from the host to a presenter the subclass supplies. After inflation,
 * onFinishInflate sets up the toolbar, if the layout has one with the appbar id, and then calls
 * initContent so subclasses can look up their child views. Toolbar back clicks and interceptBack
 * both go through handleBack. Only when it returns false does a toolbar click fall through to the
 * hosting Activity's onBackPressed. The detached flag turns true once the view leaves its window.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;
import com.pritetia.asfdsrtf.module.traffic.presentation.view.activity.NavigateFragmentListener;

public abstract class  BaseTrafficView extends  LinearLayout implements TrafficPresenterContract.TrafficView {

    protected Toolbar toolbar;
    /**
     * Set only in onDetachedFromWindow and never reset here, so a view that is attached again
     * still reports detached.
     */
    protected boolean detached = false;
    protected NavigateFragmentListener navigateListener;

    public BaseTrafficView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.appbar);

        if (toolbar != null){
            toolbar.setNavigationIcon(R.drawable.title_back);  //设置返回键的icon
            toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.text_white));  //设置标题文字的颜色
            toolbar.setTitle(getTitleResourceId());
            toolbar.setNavigationOnClickListener(this::onBackClick);
        }
    }

    /**
     * Casts the context to Activity, so when handleBack returns false this view must have been
     * inflated with an Activity context.
     */
    void onBackClick(View v) {
        if(!handleBack()) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    private void initViews(){
        // The toolbar is set up first, so the title and back icon are already in place when
        // subclass content setup runs in initContent.
        initToolbar();
        initContent();
    }

    protected abstract int getTitleResourceId();

    protected abstract void initContent();

    protected abstract boolean handleBack();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void setNavigateFragmentListener(NavigateFragmentListener navigateListener) {
        this.navigateListener = navigateListener;
    }

    @Override
    public final boolean interceptBack() {
        return handleBack();
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    @Override
    public void onStart() {
        getTrafficPresenter().onStart();
    }

    @Override
    public void onStop() {
        getTrafficPresenter().onStop();
    }

    @Override
    public void onResume() {
        getTrafficPresenter().onResume();
    }

    @Override
    public void onPause() {
        getTrafficPresenter().onPause();
    }

    @Override
    public void onDestroy() {
        getTrafficPresenter().onDestroy();
    }

    @Override
    public void onRefresh() {
        getTrafficPresenter().onRefresh();
    }

    @Override
    public void onDataChanged() {
        getTrafficPresenter().onDataChanged();
    }

    /**
     * The page is shown: its presenter loads what the page displays.
     */
    @Override
    public void onShow() {
        getTrafficPresenter().onCreate();
    }

    abstract public TrafficPresenterContract.TrafficPresenter getTrafficPresenter();

}
