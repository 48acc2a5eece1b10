/*
 * Shows uninstall progress as a bar, a title line and a "current of total" message. Child views
 * are looked up in onFinishInflate, so the view works only when inflated from XML that holds those
 * ids. setTotalProgress must come before updateProgress so the bar maximum and the message total
 * are correct.
 */
package com.pritetia.asfdsrtf.module.appmrg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;

public class UninstallProgressView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView messageView;
    private int totalProgress;

    public UninstallProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
    }

    public void setTotalProgress(int total) {
        totalProgress = total;
        progressBar.setMax(total);
    }

    public void updateProgress(int progress, String text) {
        titleView.setText(text);
        progressBar.setProgress(progress);
        // With a total of 5 and progress 2, the format string gets the arguments 2 and 5.
        messageView.setText(getContext().getString(R.string.appmrg_uninstalling_progress, progress, totalProgress));
    }
}
