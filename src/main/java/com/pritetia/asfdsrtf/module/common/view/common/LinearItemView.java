/*
 * Draws a settings-style row whose texts and left icon are painted on the canvas, with at most one
 * child view at the right end. Up to three text lines form a block: the title, an optional second
 * line (the description, or the value in two-line mode) and an optional second description. The
 * block is centred vertically in a height of at least 56dp. Taps on the row and on the child both
 * arrive at onClick. onClick then calls either the row listener or the custom view listener.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;
import com.pritetia.asfdsrtf.base.utils.TextLayoutUtils;

/**
 * 列表行：左侧图标，标题/值/描述由本View绘制，右侧一个自定义View（None/Button/CheckBox/Switcher/More）。
 * The texts are drawn, not held in TextViews. calculateLayout places them once the size is known
 * (again after any setter, which clears layoutDone), drawContent paints them; subclasses override
 * both and call super. A tap on a CheckBox or Switcher does not toggle it by itself: with a custom
 * view listener the row flips it and reports the new value, otherwise the tap goes to the row
 * listener, which sets the value with setCustomViewValue.
 */
public class LinearItemView extends FrameLayout implements View.OnClickListener {

    protected TextPaint titlePaint;
    protected TextPaint descPaint;
    private TextPaint valuePaint;
    /**
     * Starts with the same size and colour as descPaint. It is kept separate so that setDesc2Color
     * and setDescSize change only one of the two lines.
     */
    private TextPaint desc2Paint;
    /**
     * One stroke paint is shared by the "More" arrow and the divider. drawContent sets its colour
     * before each use.
     */
    private Paint linePaint;

    /**
     * The title as plain text; titleChars keeps the spans of a ColoredText.
     */
    protected String titleText = "";
    /**
     * Kept as a CharSequence so that ellipsize and drawSpanned still see a ColoredText's spans.
     * titleText is used where only the width matters.
     */
    private CharSequence titleChars = "";
    protected String descText = "";
    private String valueText = "";
    private String desc2Text = "";
    protected int titleColor;

    protected float titleX;
    protected float titleY;
    protected float titleRight;
    protected float descX;
    protected float descY;
    /**
     * Integer copy of descX, refreshed by calculateLayout.
     */
    protected int descOffset;
    private float desc2Y;
    private float valueX;
    private float valueY;
    protected float contentLeft;
    protected float contentRight;
    protected float lineSpacing;
    /**
     * Room under a baseline that still belongs to that text line, e.g. for touch areas.
     */
    protected float textBottomPadding;

    /**
     * x where the left icon starts; everything left of it is free for subclasses (lock icon).
     */
    protected int leftOffset;
    /**
     * Overwritten by onMeasure with the height actually measured, so after measuring it can exceed
     * minItemHeight.
     */
    protected int itemHeight;
    protected Drawable leftDrawable;
    /**
     * Draws the "More" arrow at the right end.
     */
    protected boolean showArrow;
    /**
     * false makes the next layout or draw run calculateLayout again.
     */
    protected boolean layoutDone;

    private int iconSize;
    private int gap;
    private int minItemHeight;
    /**
     * Space added above and below the text block when working out the wanted height.
     */
    private int verticalPadding;
    private boolean descVisible;
    /**
     * When set, the value takes the second line and the description is not drawn at all.
     */
    private boolean twoLineMode;
    private boolean dividerVisible;

    private View customView;
    private OnItemClickListener itemClickListener;
    private OnCustomViewClickListener customViewClickListener;

    public LinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default. This call lets onDraw run so the texts get
        // painted.
        setWillNotDraw(false);
        titleColor = getResources().getColor(R.color.linearitem_title);
        titlePaint = newPaint(R.dimen.linearitem_title_size, titleColor);
        valuePaint = newPaint(R.dimen.linearitem_value_size, getResources().getColor(R.color.linearitem_value));
        // Right alignment is the default, which makes calculateLayout pin the value to
        // contentRight.
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        descPaint = newPaint(R.dimen.linearitem_desc_size, getResources().getColor(R.color.linearitem_desc));
        desc2Paint = newPaint(R.dimen.linearitem_desc_size, getResources().getColor(R.color.linearitem_desc));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(1.5F));
        linePaint.setStyle(Paint.Style.STROKE);

        leftOffset = DensityUtils.dpToPx(16.0F);
        iconSize = DensityUtils.dpToPx(40.0F);
        gap = DensityUtils.dpToPx(12.0F);
        minItemHeight = DensityUtils.dpToPx(56.0F);
        verticalPadding = DensityUtils.dpToPx(10.0F);
        lineSpacing = DensityUtils.dpToPx(4.0F);
        textBottomPadding = DensityUtils.dpToPx(8.0F);
        itemHeight = minItemHeight;
        // A 16dp right padding is added only when the layout gave none. It keeps the value, arrow
        // and child view off the edge.
        if (getPaddingRight() == 0) {
            setPaddingRight(leftOffset);
        }
        // The row is its own click listener, so every tap on the row goes through onClick.
        setOnClickListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearItemView);
        setTitle(a.getText(R.styleable.LinearItemView_itemTitle));
        setDesc(a.getText(R.styleable.LinearItemView_itemDesc));
        // The type defaults to None when the attribute is absent, which gives no child view and no
        // arrow.
        setCustomViewType(a.getInt(R.styleable.LinearItemView_customViewType, getResources().getInteger(R.integer.None)));
        a.recycle();
    }

    private TextPaint newPaint(int sizeId, int color) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getResources().getDimension(sizeId));
        paint.setColor(color);
        return paint;
    }

    /**
     * requestLayout is needed because a new text can change the wanted height in onMeasure.
     * Clearing layoutDone makes sure positions are recomputed even if the size stays the same.
     */
    private void update() {
        layoutDone = false;
        requestLayout();
        invalidate();
    }

    /**
     * Turns null into "" so the drawing and measuring code never sees null.
     */
    private static String text(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    public void setTitle(CharSequence title) {
        titleChars = title == null ? "" : title;
        titleText = titleChars.toString();
        update();
    }

    /**
     * Only the paint's base colour changes. Coloured spans in a ColoredText title still override
     * it for their own runs.
     */
    public void setTitleColor(int color) {
        titleColor = color;
        titlePaint.setColor(color);
    }

    /**
     * style is a Typeface style, e.g. 1 = bold.
     */
    public void setTitleStyle(int style) {
        // A new typeface changes text widths, so the layout is recomputed. That matters for a
        // left-aligned value placed after the title.
        titlePaint.setTypeface(Typeface.defaultFromStyle(style));
        update();
    }

    public void setHeaderStyle(boolean header) {
        // Bold is faked on the current typeface rather than by swapping typefaces.
        titlePaint.setFakeBoldText(header);
        setBackgroundColor(header ? getResources().getColor(R.color.linearitem_header_bg) : Color.TRANSPARENT);
        update();
    }

    public void setValue(CharSequence value) {
        valueText = text(value);
        update();
    }

    public void setValueTextAlign(Paint.Align align) {
        valuePaint.setTextAlign(align);
        update();
    }

    public void setDesc(CharSequence desc) {
        descText = text(desc);
        update();
    }

    public void setDesc2(CharSequence desc2) {
        desc2Text = text(desc2);
        update();
    }

    /**
     * A colour does not move anything, so a redraw is enough and the layout is kept.
     */
    public void setDesc2Color(int color) {
        desc2Paint.setColor(color);
        invalidate();
    }

    public void setDescSize(float px) {
        descPaint.setTextSize(px);
        update();
    }

    /**
     * Keeps the description line even while its text is empty.
     */
    public void setDescVisible(boolean visible) {
        descVisible = visible;
        update();
    }

    /**
     * The value is drawn on the second line, under the title.
     */
    public void setTwoLineMode(boolean twoLine) {
        twoLineMode = twoLine;
        update();
    }

    /**
     * A line along the top edge, parting the row from the one above.
     */
    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        // Only a redraw is needed, since the divider does not change any text position.
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        leftDrawable = drawable;
        update();
    }

    public void setPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public TextLayoutUtils.TextBounds getDescSize() {
        // Measures the full description text, not the ellipsized text that drawContent paints.
        return TextLayoutUtils.measureText(descPaint, descText);
    }

    public float getDescOffsetX() {
        // Only meaningful once calculateLayout has run for the current size.
        return descX;
    }

    public float getDescOffsetY() {
        return descY;
    }

    public void setOnLiearItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCustomViewClickListener(OnCustomViewClickListener listener) {
        customViewClickListener = listener;
    }

    /**
     * type is one of R.integer.None, Button, CheckBox, Switcher, More.
     */
    public void setCustomViewType(int type) {
        // Each call builds a new view. None and More leave the view null, so setCustomView just
        // removes the old child.
        View view = null;
        if (type == getResources().getInteger(R.integer.Button)) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(14);
            button.setTextColor(getResources().getColor(R.color.linearitem_button));
            button.setBackgroundResource(R.drawable.linearitem_button_bg);
            button.setPadding(gap, gap / 2, gap, gap / 2);
            view = button;
        } else if (type == getResources().getInteger(R.integer.CheckBox)) {
            // CompoundButton.performClick calls toggle before the click listener. The empty toggle
            // stops a tap from flipping the box by itself, so onClick decides the new state.
            view = new CheckBox(getContext()) {
                @Override
                public void toggle() {
                }
            };
        } else if (type == getResources().getInteger(R.integer.Switcher)) {
            view = new Switch(getContext()) {
                @Override
                public void toggle() {
                }
            };
        }
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener(this::onCheckedChanged);
        }
        if (view != null) {
            // A tap on the child reaches onClick with v == customView.
            view.setOnClickListener(this);
        }
        setCustomView(view, null);
        // This must come after setCustomView, because setCustomView clears showArrow.
        showArrow = type == getResources().getInteger(R.integer.More);
    }

    /**
     * Puts view at the right end of the row, replacing the current custom view; null params
     * place it vertically centred.
     */
    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        // The child takes the right end, so the arrow is turned off. setCustomViewType turns it
        // back on for More afterwards.
        showArrow = false;
        if (view != null) {
            addView(view, params != null ? params : new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        update();
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Checks a CheckBox or Switcher; like CompoundButton, a change reaches the custom view listener.
     */
    public void setCustomViewValue(boolean checked) {
        ((CompoundButton) customView).setChecked(checked);
    }

    /**
     * The cast accepts any TextView. That covers the Button type and also the CheckBox and Switch,
     * since a CompoundButton is a TextView. update follows because a wider child moves
     * contentRight.
     */
    public void setCustomViewValue(CharSequence text) {
        ((TextView) customView).setText(text);
        update();
    }

    public void setCustomViewValue(int stringId) {
        setCustomViewValue(getResources().getText(stringId));
    }

    public void setCustomViewValueColor(int color) {
        ((TextView) customView).setTextColor(color);
    }

    public void setCustomViewBackgroundResource(int resId) {
        customView.setBackgroundResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the child's enabled state in step with the row.
        if (customView != null) {
            customView.setEnabled(enabled);
        }
    }

    /**
     * The new state arrives boxed as a Boolean. CompoundButton reports only real changes, so
     * setting the same value twice notifies once.
     */
    private void onCheckedChanged(CompoundButton button, boolean checked) {
        if (customViewClickListener != null) {
            customViewClickListener.onCustomViewClick(this, checked);
        }
    }

    @Override
    public void onClick(View v) {
        // The child's tap is handled here only when a custom view listener is set; otherwise it
        // falls through to the row listener, as if the row had been tapped. For example, an
        // unchecked switch is set to true here, and onCheckedChanged then passes true to the
        // listener.
        if (v == customView && customViewClickListener != null) {
            if (v instanceof CompoundButton) {
                ((CompoundButton) v).setChecked(!((CompoundButton) v).isChecked());
            } else {
                customViewClickListener.onCustomViewClick(this, null);
            }
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(this);
        }
    }

    private static float lineHeight(Paint paint) {
        return paint.descent() - paint.ascent();
    }

    private boolean hasSecondLine() {
        // A second line is reserved in any of three cases: two-line mode, descVisible, or a
        // non-empty description.
        return twoLineMode || descVisible || !descText.isEmpty();
    }

    private float textBlockHeight() {
        // For example, a 40 px title line, a 30 px description line and 8 px spacing give 40 + 8 +
        // 30 = 78. An empty desc2 adds nothing.
        float height = lineHeight(titlePaint);
        if (hasSecondLine()) {
            height += lineSpacing + lineHeight(twoLineMode ? valuePaint : descPaint);
        }
        if (!desc2Text.isEmpty()) {
            height += lineSpacing + lineHeight(desc2Paint);
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 20 px vertical padding, a 78 px block wants 118, which beats a 112 px minimum. A
        // shorter block would get the minimum.
        itemHeight = Math.max(minItemHeight, (int) textBlockHeight() + 2 * verticalPadding);
        // An exact height from the parent wins even if the text block does not fit in it.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight;
        itemHeight = height;
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width and height are passed on as exact sizes. FrameLayout then measures the child view
        // inside that box and records this size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first, so customView.getLeft() is already final when calculateLayout reads
        // it.
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !layoutDone) {
            calculateLayout();
            layoutDone = true;
        }
    }

    /**
     * Places the texts from the current size, texts and custom view. Subclasses that place
     * their own parts override it and call super first.
     */
    protected void calculateLayout() {
        // With an icon, the text starts after a 40dp icon and a 12dp gap, counted from leftOffset.
        contentLeft = leftOffset + (leftDrawable != null ? iconSize + gap : 0);
        contentRight = getWidth() - getPaddingRight();
        if (customView != null && customView.getVisibility() != GONE) {
            // The text area ends one gap before the child view. A GONE child is ignored, and the
            // text runs up to the padding.
            contentRight = customView.getLeft() - gap;
        } else if (showArrow) {
            contentRight -= gap;
        }
        titleX = contentLeft;
        titleRight = contentRight;
        // The block is centred vertically, and titleY is the title's baseline. For example, a 118
        // px height and a 78 px block leave 20 px above, and an ascent of -32 puts the baseline at
        // 52.
        titleY = (getHeight() - textBlockHeight()) / 2 - titlePaint.ascent();
        descX = contentLeft;
        descOffset = (int) descX;
        TextPaint second = twoLineMode ? valuePaint : descPaint;
        descY = titleY + titlePaint.descent() + lineSpacing - second.ascent();
        // desc2 goes under the second line when there is one, and otherwise directly under the
        // title.
        desc2Y = (hasSecondLine() ? descY + second.descent() : titleY + titlePaint.descent())
                + lineSpacing - desc2Paint.ascent();
        valueY = twoLineMode ? descY : titleY;
        if (valuePaint.getTextAlign() == Paint.Align.RIGHT) {
            valueX = contentRight;
        } else {
            // A left- or centre-aligned value follows the title's full width plus a gap. In
            // two-line mode it starts at contentLeft instead.
            valueX = twoLineMode ? contentLeft : contentLeft + titlePaint.measureText(titleText) + gap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutDone) {
            calculateLayout();
            layoutDone = true;
        }
        drawContent(canvas);
    }

    /**
     * Draws icon, texts, arrow and divider. Subclasses that draw more override it and call super.
     */
    protected void drawContent(Canvas canvas) {
        if (leftDrawable != null) {
            // The icon is centred vertically at a fixed 40dp size, whatever its intrinsic size.
            int top = (getHeight() - iconSize) / 2;
            leftDrawable.setBounds(leftOffset, top, leftOffset + iconSize, top + iconSize);
            leftDrawable.draw(canvas);
        }
        float titleWidth = contentRight - titleX;
        // A right-aligned value on the title line takes its width plus a gap from the title's
        // room, so the two do not overlap.
        if (!twoLineMode && valuePaint.getTextAlign() == Paint.Align.RIGHT && !valueText.isEmpty()) {
            titleWidth -= valuePaint.measureText(valueText) + gap;
        }
        // Math.max keeps the width passed to ellipsize from going negative when the row is narrow.
        drawSpanned(canvas, TextUtils.ellipsize(titleChars, titlePaint, Math.max(titleWidth, 0), TextUtils.TruncateAt.END),
                titleX, titleY, titlePaint);
        canvas.drawText(valueText, valueX, valueY, valuePaint);
        // In two-line mode the value fills the second line, so the description is skipped.
        if (!twoLineMode) {
            drawSpanned(canvas, TextUtils.ellipsize(descText, descPaint, Math.max(contentRight - descX, 0),
                    TextUtils.TruncateAt.END), descX, descY, descPaint);
        }
        drawSpanned(canvas, TextUtils.ellipsize(desc2Text, desc2Paint, Math.max(contentRight - descX, 0),
                TextUtils.TruncateAt.END), descX, desc2Y, desc2Paint);
        if (showArrow) {
            // A chevron whose tip sits at the right padding edge, at mid-height, with arms half a
            // gap long.
            float x = getWidth() - getPaddingRight();
            float half = gap / 2f;
            float y = getHeight() / 2f;
            linePaint.setColor(valuePaint.getColor());
            canvas.drawLine(x - half, y - half, x, y, linePaint);
            canvas.drawLine(x, y, x - half, y + half, linePaint);
        }
        if (dividerVisible) {
            linePaint.setColor(getResources().getColor(R.color.linearitem_divider));
            // The divider starts at the text column, not at the icon, and runs to the right edge
            // along the top.
            canvas.drawLine(contentLeft, 0, getWidth(), 0, linePaint);
        }
    }

    /**
     * Draws text run by run, each in the colour of its ForegroundColorSpan (see ColoredText).
     */
    private static void drawSpanned(Canvas canvas, CharSequence text, float x, float y, Paint paint) {
        if (!(text instanceof Spanned)) {
            canvas.drawText(text, 0, text.length(), x, y, paint);
            return;
        }
        Spanned spanned = (Spanned) text;
        int color = paint.getColor();
        // nextSpanTransition cuts the text into runs where the set of colour spans stays the same.
        // Each run is drawn once.
        for (int start = 0, end; start < spanned.length(); start = end) {
            end = spanned.nextSpanTransition(start, spanned.length(), ForegroundColorSpan.class);
            ForegroundColorSpan[] spans = spanned.getSpans(start, end, ForegroundColorSpan.class);
            // Where spans overlap, the colour of the last span that getSpans returns is used. A
            // run with no span uses the paint's own colour.
            paint.setColor(spans.length > 0 ? spans[spans.length - 1].getForegroundColor() : color);
            canvas.drawText(spanned, start, end, x, y, paint);
            // The next run starts where this one ends on the same baseline.
            x += paint.measureText(spanned, start, end);
        }
        // Puts the base colour back, so the last run's span colour does not leak into later draws.
        paint.setColor(color);
    }

    public interface OnItemClickListener {
        void onItemClick(LinearItemView view);
    }

    /**
     * value: the new Boolean state of a CheckBox or Switcher, null for a Button.
     */
    public interface OnCustomViewClickListener<T> {
        void onCustomViewClick(LinearItemView view, T value);
    }

    /**
     * Text with coloured parts, e.g. a count in red inside a title.
     */
    public static class ColoredText extends SpannableString {

        public ColoredText(String source) {
            super(source);
        }

        public void setSpanColor(int start, int end, int color) {
            // start is inclusive and end exclusive. For example, setSpanColor(0, 2, red) on "12
            // apps" colours "12".
            setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
