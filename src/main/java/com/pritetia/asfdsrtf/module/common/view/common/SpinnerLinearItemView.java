/*
 * Turns the title of a LinearItemView into a dropdown: a click on the title opens a PopupWindow
 * holding the view that the subclass returns from getContentView. The popup is built and measured
 * once in the constructor. On a click, showPopup opens it below the title, or above it when the
 * space below is too small, and recolours the title. The dismiss listener restores the title
 * colour, and drawContent picks the active or normal arrow from popupWindow.isShowing(). Hiding or
 * detaching the view dismisses an open popup.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.TextLayoutUtils;
import com.pritetia.asfdsrtf.base.utils.ViewUtils;

/**
 * Spin标题
 */
public abstract class SpinnerLinearItemView extends LinearItemView {

    protected PopupWindow popupWindow;
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * The screen height is read once at construction, so a later size change is not reflected in
     * showPopup's placement check.
     */
    private int screenHeight = DensityUtils.getScreenHeight();

    /**
     * Field initializers run after super(...) returns, so getContext() is valid here; this empty
     * view becomes the click target laid over the title.
     */
    private View anchorView = new View(getContext());
    /**
     * Stored for subclasses; this class never invokes it.
     */
    protected OnItemClickListener itemClickListener;
    private float arrowX;
    private float arrowY;
    private Bitmap normalArrowBitmap;
    private Bitmap activeArrowBitmap;
    private Paint arrowPaint;
    private int titleBgColor;
    private int titleDefaultColor;
    private int popupPadding;

    public SpinnerLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addView(anchorView);
        anchorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        activeArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dropdown_actived);
        normalArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dropdown_normal);
        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setDither(true);

        titleBgColor = getResources().getColor(R.color.title_bg);
        titleDefaultColor = titleColor;
        popupPadding = DensityUtils.dpToPx(10.0F);

        // getContentView is called from this constructor, before the subclass's field initializers
        // and constructor body run, so it must not rely on subclass instance fields.
        setupPopup();
    }

    private void showPopup(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        int statusHeight = DensityUtils.getStatusBarHeight(v.getContext());

        int yOffset = 0;

        // 下方空间不足时向上弹出
        if (pos[1] - statusHeight > screenHeight - contentHeight) {
            // showAsDropDown measures from the anchor's bottom, so moving up by the anchor height
            // plus the content height puts the popup's bottom at the anchor's top.
            yOffset = -(v.getHeight() + contentHeight);
        }

        // The shift by -popupPadding on both axes offsets the extra padding added in setupPopup,
        // so the content's inner edge lines up with the anchor.
        popupWindow.showAsDropDown(v, -popupPadding, yOffset - popupPadding);
        setTitleColor(titleBgColor);
        ViewUtils.invalidateView(this);
    }

    @Override
    protected void calculateLayout() {
        super.calculateLayout();

        anchorView.layout((int) titleX, 0, (int) titleRight, (int) (titleY + textBottomPadding));

        TextLayoutUtils.TextBounds textBounds = TextLayoutUtils.measureText(titlePaint, titleText);
        int gap = DensityUtils.dpToPx(8.0F);
        arrowX = titleX + textBounds.width + gap;
        // The arrow is placed from the active bitmap's size for both bitmaps; with titleY 100,
        // text height 40 and an arrow 20 high: 100 - 10 - 20 + 4 = 74. The 4 is raw pixels, not
        // scaled by density.
        arrowY = titleY - (textBounds.height - activeArrowBitmap.getHeight()) / 2 - activeArrowBitmap.getHeight() + 4;

        // Width covers the title inset, the text, the 8 dp gap and the arrow; for example 20 + 150
        // + 24 + 36 = 230 px.
        popupWindow.setWidth(textBounds.width + gap + activeArrowBitmap.getWidth() + (int) titleX);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        anchorView.layout((int) titleX, 0, (int) titleRight, (int) (titleY + textBottomPadding));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (popupWindow != null && popupWindow.isShowing()) {
            canvas.drawBitmap(activeArrowBitmap, arrowX, arrowY, arrowPaint);
        } else {
            canvas.drawBitmap(normalArrowBitmap, arrowX, arrowY, arrowPaint);
        }
    }

    abstract protected View getContentView();

    private void setupPopup() {
        View view = getContentView();
        // The last argument makes the popup focusable, so it takes input focus while shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getPopupBackground());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetTitleColor();
            }
        });

        // popupPadding is added to whatever padding the content view already has on each side.
        int paddingLeft = view.getPaddingLeft() + popupPadding;
        int paddingTop = view.getPaddingTop() + popupPadding;
        int paddingRight = view.getPaddingRight() + popupPadding;
        int paddingBottom = view.getPaddingBottom() + popupPadding;
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (contentWidth == 0 || contentHeight == 0) {
            // A spec of 0 is UNSPECIFIED with size 0, so the view reports its natural size,
            // padding included; showPopup uses that height for its above-or-below choice.
            view.measure(0, 0);
            contentWidth = view.getMeasuredWidth();
            contentHeight = view.getMeasuredHeight();
        }
    }

    void resetTitleColor() {
        setTitleColor(titleDefaultColor);
        ViewUtils.invalidateView(this);
    }

    private Drawable getPopupBackground() {
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return background;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Dismissing also runs the dismiss listener, which restores the title colour.
        if (visibility != VISIBLE && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
