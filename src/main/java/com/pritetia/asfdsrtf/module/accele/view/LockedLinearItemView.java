/*
 * Extends the list row with a lock icon drawn in its own column at the left edge. Locking swaps
 * the icon, grays the row's left drawable with a zero-saturation filter and disables the row.
 * Unlocking restores full color and enables the row again. The lock icon forwards its clicks to a
 * listener with the row, not the icon, as the source.
 */
package com.pritetia.asfdsrtf.module.accele.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

/**
 * 带锁的LinearItemView
 */
public class LockedLinearItemView extends LinearItemView {
    private ImageView lockIcon;
    private Drawable unlockedDrawable;
    private Drawable lockedDrawable;
    private ColorFilter lockedFilter;
    private ColorFilter unlockedFilter;
    public LockedLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLockView(context);
    }

    void onLockClick(View.OnClickListener listener, View v) {
        listener.onClick(this);
    }

    public void setLockClickListener(View.OnClickListener listener) {
        lockIcon.setOnClickListener(v -> this.onLockClick(listener, v));
    }

    private void initLockView(Context context) {

        lockIcon = new ImageView(context);
        lockedDrawable = ContextCompat.getDrawable(context, R.drawable.accelerator_lock);
        unlockedDrawable = ContextCompat.getDrawable(context, R.drawable.accelerator_unlock);

        ColorMatrix lockedMatrix = new ColorMatrix();
        lockedMatrix.setSaturation(0F);
        lockedFilter = new ColorMatrixColorFilter(lockedMatrix);

        ColorMatrix unlockedMatrix = new ColorMatrix();
        unlockedMatrix.setSaturation(1F);
        unlockedFilter = new ColorMatrixColorFilter(unlockedMatrix);

        lockIcon.setImageDrawable(lockedDrawable);
        lockIcon.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                .MATCH_PARENT);
        lockParams.gravity = Gravity.CENTER;
        addView(lockIcon, lockParams);

        // 左侧区域加上锁图标的宽度和两侧的间距
        leftOffset += lockedDrawable.getIntrinsicWidth() + leftOffset;
        // The line above doubles leftOffset and adds the icon width, e.g. 16 px with a 24 px icon
        // becomes 56 px; the left drawable is copied and mutated so the color filter from
        // setLockStatus does not reach other users of the same drawable.
        leftDrawable = leftDrawable == null ? null : leftDrawable.getConstantState().newDrawable().mutate();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        // A mutated copy again, so graying one locked row leaves the same icon elsewhere in full
        // color.
        leftDrawable = drawable == null ? null : drawable.getConstantState().newDrawable().mutate
                ();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The lock icon gets exactly the row height.
        measureChild(lockIcon, widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.itemHeight, MeasureSpec
                .EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The icon fills the widened left column over the full height of the row.
        lockIcon.layout(0, 0, leftOffset, getHeight());
    }

    public void setLockStatus(boolean isLocked) {
        lockIcon.setImageDrawable(isLocked ? lockedDrawable : unlockedDrawable);
        leftDrawable.setColorFilter(isLocked ? lockedFilter : unlockedFilter);
        setEnabled(!isLocked);
        // The arrow is turned off on every call, locked or not.
        showArrow = false;
    }
}
