/*
 * Keeps the latest guide overlay per GuideType in an EnumMap and attaches each one as a full-size
 * child of the given parent. show builds a GuideView, records it and adds it to the parent. A tap
 * on the overlay calls dismiss for its type, which removes it from the map and the parent and then
 * calls its listener. release detaches all overlays without calling listeners. isShowing is true
 * for a type only while its overlay is in the map.
 */
package com.pritetia.asfdsrtf.module.traffic.presentation.view.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.DensityUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * One-time guide overlays: a dimmed layer over a parent view with the anchor left clear and a hint
 * under it. A tap on the layer, or dismiss(), removes it and calls its dismiss listener.
 */
public class GuideManager {

    public enum GuideType {
        NAV_TRAFFIC_PACKAGE_SETTING
    }

    public interface GuideDismissListener {
        void onDismiss();
    }

    private final Map<GuideType, GuideView> guides = new EnumMap<>(GuideType.class);

    private static class InstanceHolder {
        static final GuideManager instance = new GuideManager();
    }

    public static GuideManager getInstance() {
        return InstanceHolder.instance;
    }

    private GuideManager() {
    }

    /**
     * @param anchorOnScreen bounds of the view the guide points at, in screen coordinates
     */
    public void show(GuideType type, ViewGroup parent, Rect anchorOnScreen, GuideDismissListener listener) {
        GuideView guide = new GuideView(parent.getContext(), type, anchorOnScreen, listener);
        // A second show for the same type replaces the map entry, so dismiss and isShowing then
        // see only the newest overlay.
        guides.put(type, guide);
        parent.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing(GuideType type) {
        return guides.containsKey(type);
    }

    public void dismiss(GuideType type) {
        // Removing from the map first makes a second dismiss of the same type do nothing, since
        // remove then returns null.
        GuideView guide = guides.remove(type);
        if (guide != null) {
            ((ViewGroup) guide.getParent()).removeView(guide);
            // The listener runs only after the overlay is detached.
            guide.listener.onDismiss();
        }
    }

    /**
     * Removes every guide without calling the listeners; the host is going away.
     */
    public void release() {
        // Clearing the map afterwards makes isShowing false for every type.
        for (GuideView guide : guides.values()) {
            ((ViewGroup) guide.getParent()).removeView(guide);
        }
        guides.clear();
    }

    private class GuideView extends View {
        private final GuideType type;
        private final Rect anchor;
        private final GuideDismissListener listener;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String hint;

        GuideView(Context context, GuideType type, Rect anchor, GuideDismissListener listener) {
            super(context);
            this.type = type;
            this.anchor = anchor;
            this.listener = listener;
            hint = context.getString(R.string.traffic_guide_package_setting);
            // The tap dismisses through the manager by type rather than removing the view itself,
            // so the map and the parent stay in step.
            setOnClickListener(v -> dismiss(this.type));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // The anchor is in screen coordinates, and subtracting this view's own screen position
            // makes it local: an anchor at (100, 300) on screen with the overlay at (0, 80) gives
            // a hole at (100, 220).
            RectF hole = new RectF(anchor);
            hole.offset(-location[0], -location[1]);
            int margin = DensityUtils.dpToPx(4.0F);
            // The negative inset grows the hole by 4 dp on each side, so the dim layer stops short
            // of the anchor's edges.
            hole.inset(-margin, -margin);

            paint.setColor(0xB3000000);
            // Four rectangles surround the hole: full-width strips above and below it, then side
            // pieces level with it, so nothing is painted over the anchor.
            canvas.drawRect(0, 0, getWidth(), hole.top, paint);
            canvas.drawRect(0, hole.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
            canvas.drawRect(hole.right, hole.top, getWidth(), hole.bottom, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(DensityUtils.dpToPx(16.0F));
            paint.setTextAlign(Paint.Align.CENTER);
            // The hint is centered horizontally, with its baseline 32 dp below the hole.
            canvas.drawText(hint, getWidth() / 2f, hole.bottom + DensityUtils.dpToPx(32.0F), paint);
        }
    }
}
