/*
 * Drives a RecyclerView with one row per cache type that comes before INSTALLED_APP_CACHE in enum
 * order. Each row shows a spinning progress image while its type is loading and a check mark once
 * it is done. Row position equals the type's ordinal, so setLoading finds a row by ordinal and
 * rebinds it. Binding picks the image and tags the row with its state. Attach and detach callbacks
 * read that tag to start and stop the rotation, so the animation runs only while the row is on
 * screen.
 */
package com.pritetia.asfdsrtf.module.clean.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.ArrayList;
import java.util.List;

public class CleanItemAdapter extends RecyclerView.Adapter<CleanItemAdapter.ItemHolder> {


    /**
     * Mutable per-row state. Every row starts with loading set to true.
     */
    static class ItemState{
        Drawable icon;
        String title;
        boolean loading;
    }

    static class ItemHolder extends RecyclerView.ViewHolder{
        LinearItemView row;
        ImageView indicator;

        public ItemHolder(LinearItemView row, ImageView indicator) {
            super(row);
            this.row = row;
            this.indicator = indicator;
        }
    }

    private final Context context;
    private List<ItemState> states;

    public CleanItemAdapter(Context context) {
        this.context = context;
        initStates();
    }

    /**
     * Only types that precede INSTALLED_APP_CACHE have a row, so this must not be called for that
     * type or any later one.
     */
    public void setLoading(CleanTypes.CacheType type, boolean loading){
        ItemState itemState = states.get(type.ordinal());
        // A rebind is requested only on a real change, so repeated calls with the same flag cost
        // nothing.
        if(itemState.loading != loading){
            itemState.loading = loading;
            notifyItemChanged(type.ordinal());
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView row = (LinearItemView) LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null );
        // The ImageView is put in the row's custom view slot and serves as the progress and done
        // indicator.
        row.setCustomViewType(context.getResources().getInteger(R.integer.None) );
        ImageView imageView = new ImageView(context);
        row.setCustomView(imageView, null);
        row.setClickable(false);
        imageView.setClickable(false);
        return new ItemHolder(row, imageView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        ItemState itemState = states.get(position);
        LinearItemView row  = holder.row;
        row.setTitle(itemState.title);
        row.setDrawable(itemState.icon);

        // While loading, only the image is set here and the spin starts in onViewAttachedToWindow.
        // Once done, the animation is cleared first, because an attached row that is rebound would
        // otherwise keep spinning the check mark.
        if(itemState.loading){
            holder.indicator.setImageResource(R.drawable.circle_progressbar );
        }else{
            stopRotation(holder.indicator);
            holder.indicator.setImageResource(R.drawable.checkbox_selected );
        }

        // The tag is what onViewAttachedToWindow reads to decide whether to spin.
        row.setTag(itemState);
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder holder){
        stopRotation(holder.indicator);
    }
    @Override
    public void onViewAttachedToWindow(ItemHolder holder){
        if(((ItemState) holder.row.getTag()).loading)
            startRotation(holder.indicator);
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    private void initStates() {
        // The capacity covers every constant, though the loop adds fewer rows.
        states = new ArrayList<>(CleanTypes.CacheType.values().length);
        for(CleanTypes.CacheType type: CleanTypes.CacheType.values()){
            // The break drops this type and all constants after it, so enum order fixes both which
            // rows exist and their order.
            if(type == CleanTypes.CacheType.INSTALLED_APP_CACHE){
                break;
            }
            ItemState state = new ItemState();
            state.icon = type.getIcon();
            state.title = type.getTitle();
            state.loading = true;
            states.add(state);
        }
    }

    private void startRotation(View view){
        // The pivot is the view's own centre. It turns once every 600 ms, repeats forever, and the
        // linear interpolator keeps the speed even.
        RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(600);
        view.startAnimation(rotation);
    }

    private void stopRotation(View view){
        view.clearAnimation();
    }
}
