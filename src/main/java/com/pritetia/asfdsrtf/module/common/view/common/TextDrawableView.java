/*
 * Lays out an icon with a rounded text label placed at an anchor point given as fractions of the
 * view's size, plus an optional setting caption. The constructor reads the styled attributes and
 * adds the children in order. onMeasure caps the label width at the icon's width. onLayout lets
 * FrameLayout place all children, then moves the label to the bounds computed by layoutTitle and
 * the caption to a fixed spot.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;

public class TextDrawableView extends FrameLayout {

    /**
     * The tdvMode attribute is read as an integer and matched against these values, with TOP_LEFT
     * as the default.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int BOTTOM_RIGHT = 4;

    private PointF offset = new PointF();
    private int anchorMode = TOP_LEFT;

    private String text;
    private int maxLines;
    private Drawable icon;

    /**
     * Reused by layoutTitle; a mode it does not handle leaves the previous bounds in place.
     */
    private Rect bounds = new Rect();

    private TextView titleView;
    private ImageView iconView;
    private boolean showSetting;
    private TextView settingTextView;

    public TextDrawableView(Context context) {
        this(context, null);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable);

        // Offsets are fractions of this view's width and height.
        offset.x = a.getFloat(R.styleable.TextDrawable_tdvOffsetX, 0);
        offset.y = a.getFloat(R.styleable.TextDrawable_tdvOffsetY, 0);
        anchorMode = a.getInteger(R.styleable.TextDrawable_tdvMode, TOP_LEFT);
        icon = a.getDrawable(R.styleable.TextDrawable_tdvIcon);
        maxLines = a.getInteger(R.styleable.TextDrawable_tdvTextMaxLines, 3);
        text = a.getString(R.styleable.TextDrawable_tdvLabel);
        showSetting = a.getBoolean(R.styleable.TextDrawable_tdvTextShowSetting, false);

        a.recycle();

        // FrameLayout draws children in the order they are added, so the label and the caption are
        // drawn over the icon.
        initIcon();
        initTitle();

        if (showSetting) {
            initSettingText();
        }
    }

    private void initTitle() {
        titleView = new TextView(getContext());
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        // The single-argument setTextSize takes sp units.
        titleView.setTextSize(7f);
        titleView.setText(text);
        titleView.setMaxLines(maxLines);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setBackgroundResource(R.drawable.full_round_rect_bg);
        addView(titleView);
    }

    private void initSettingText() {
        settingTextView = new TextView(getContext());
        settingTextView.setTextColor(getResources().getColor(R.color.text_black));
        settingTextView.setTextSize(7f);
        settingTextView.setText(R.string.common_setting);
        addView(settingTextView);
    }

    private void initIcon() {
        iconView = new ImageView(getContext());
        iconView.setImageDrawable(icon);
        addView(iconView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 控制长度不超过图片的宽度
        int maxWidth = icon == null ? titleView.getMeasuredWidth() : Math.min(titleView.getMeasuredWidth(), icon.getIntrinsicWidth());
        measureChild(titleView, MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout, so the label's getWidth and getHeight reflect this pass's
        // measured size.
        layoutTitle();
        titleView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);

        if (settingTextView != null) {
            // The caption keeps the size from super's layout and moves to fixed fractions of this
            // view's height and width.
            int settingY = (int) (getHeight() * 0.108938545f);
            int settingX = (int) (getWidth() * 0.30536914f);
            settingTextView.layout(settingX, settingY, settingX + settingTextView.getWidth(), settingY + settingTextView.getHeight());
        }
    }

    private void layoutTitle() {
        int x = (int) (getWidth() * offset.x);
        int y = (int) (getHeight() * offset.y);
        // The anchor point is the label's corner that the mode names; for example, with a 400×300
        // view and offsets 0.5 and 0.2 the point is (200, 60), and TOP_LEFT puts the label's
        // top-left corner there.
        switch (anchorMode) {
            case TOP_LEFT: {
                bounds.set(x, y, x + titleView.getWidth(), y + titleView.getHeight());
                break;
            }
            case TOP_RIGHT: {
                bounds.set(x - titleView.getWidth(), y, x, y + titleView.getHeight());
                break;
            }
            case BOTTOM_LEFT: {
                bounds.set(x, y - titleView.getHeight(), x + titleView.getWidth(), y);
                break;
            }
            case BOTTOM_RIGHT: {
                int l = x - titleView.getWidth();
                // Only this mode clamps the top to 0; for example, an 80-high label anchored at y
                // 60 gets t = 0 and is laid out only 60 high.
                int t = Math.max(y - titleView.getHeight(), 0);
                bounds.set(l, t, x, y);
                break;
            }
            // With an unknown mode the label reuses the last bounds, which is an empty 0,0,0,0
            // rectangle before any handled mode has set them.
            default: {
                break;
            }
        }

    }
}
