/*
 * Feeds a PinnedExpListView with scan results held as a tree of CacheItemInfo: groups at PARENT
 * level, children, and grandchildren below some children. Expanding a child inserts its
 * grandchildren into the group's own children list right after it, so a group's list can mix both
 * levels. collectSelected and removeFromList detect these borrowed entries by comparing
 * item.parent.children with the list being walked. Checkbox and row clicks change selected,
 * propagateSelection pushes the value down and recomputes ancestors, and refreshAll updates the
 * host, the pinned header and the list. setGroups sorts the tree and syncs the list's expansion,
 * and getSelectedSize and getSelectedItems read the selection back.
 */
package com.pritetia.asfdsrtf.module.clean.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.clean.contract.CleanContract;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.clean.view.ChildLinearItemView;
import com.pritetia.asfdsrtf.module.clean.view.GroupLinearItemView;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;
import com.pritetia.asfdsrtf.module.common.view.common.PinnedExpListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanResultAdapter extends PinnedExpListView.PinnedExpListAdapter<GroupLinearItemView> implements
        LinearItemView.OnCustomViewClickListener<Boolean>, LinearItemView.OnItemClickListener{

    private final CleanContract.CleanView host;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty. After setGroups it is either the caller's own list, sorted in place, or an
     * immutable empty list.
     */
    private List<CacheItemInfo> items = new ArrayList<>();
    private PinnedExpListView listView;

    public ScanResultAdapter(CleanContract.CleanView view, PinnedExpListView listView) {
        this.host = view;
        this.listView = listView;
        context = view.getContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CacheItemInfo info = items.get(groupPosition);
        return info.children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the same id field as group ids, and hasStableIds reports them as
        // stable.
        return ((CacheItemInfo) getChild(groupPosition, childPosition)).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupLinearItemView view ;
        if (convertView == null) {
            view = createGroupView(parent);
        } else {
            view = (GroupLinearItemView) convertView;
        }

        CacheItemInfo cacheItemInfo = (CacheItemInfo) getGroup(groupPosition);
        view.setTitle(cacheItemInfo.label);
        view.setValue(Formatter.formatFileSize(context,
                cacheItemInfo.size));
        // The listener is detached while the stored value is applied, so binding a recycled row
        // cannot fire onCustomViewClick and change the model. It is re-attached afterwards.
        view.setOnCustomViewClickListener(null);
        view.setCustomViewValue(cacheItemInfo.selected);
        view.setOnCustomViewClickListener(this);
        view.setCollapsed(cacheItemInfo.collapsed);
        view.setTag(cacheItemInfo);

        return view;
    }



    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        CacheItemInfo cacheItemInfo = (CacheItemInfo) getChild(groupPosition, childPosition);

        LinearItemView view;
        if (convertView == null) {
            view = createChildView(parent, cacheItemInfo);
        } else {
            view = (LinearItemView) convertView;
        }

        // INVISIBLE rather than GONE hides the checkbox of system cache rows but keeps its space,
        // so rows stay aligned. onItemClick also ignores these rows.
        if(cacheItemInfo.cacheType == CleanTypes.CacheType.SYSTEM_CACHE){
            view.getCustomView().setVisibility(View.INVISIBLE);
        }else{
            view.getCustomView().setVisibility(View.VISIBLE);
        }

        view.setDrawable(cacheItemInfo.icon);
        view.setTitle(cacheItemInfo.name);
        view.setDesc(cacheItemInfo.warningType.text);

        // The listener is re-attached only for child rows that have grandchildren. Leaf and
        // grandchild rows get their selection toggled through the row click in onItemClick
        // instead.
        view.setOnCustomViewClickListener(null);
        view.setCustomViewValue(cacheItemInfo.selected);

        view.setValue(Formatter.formatFileSize(context, cacheItemInfo.size));

        // Only CHILD-level items are inflated as ChildLinearItemView. getChildType keeps the two
        // levels in separate recycling pools, so a recycled view always matches its level. For a
        // grandchild, the divider is hidden only on the first entry of its parent's list: for
        // grandchildren a, b, c it is hidden on a and shown on b and c.
        if(view instanceof ChildLinearItemView){
            ((ChildLinearItemView) view).setCanShowDetail(cacheItemInfo.hasChildren());
            ((ChildLinearItemView) view).setCollapsed(cacheItemInfo.collapsed);
            if(cacheItemInfo.hasChildren()) {
                view.setOnCustomViewClickListener(this);
            }
        }else{
            view.setDividerVisible(cacheItemInfo.parent.children.indexOf(cacheItemInfo)
                    != (0) );
        }

        view.setTag(cacheItemInfo);

        return view;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {

        CacheItemInfo cacheItemInfo = (CacheItemInfo) getChild(groupPosition, childPosition);

        if(cacheItemInfo.treeLevel == null ){
            Logger.log("ScanResultViewAdapter", "");
        }
        // The view type is the level's ordinal. getChildTypeCount returns the number of CacheLevel
        // constants, so every ordinal is a valid type.
        return cacheItemInfo.treeLevel.ordinal();
    }

    @Override
    public int getChildTypeCount() {
        return CleanTypes.CacheLevel.values().length;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    protected void bindPinnedHeader(GroupLinearItemView view, int groupPosition){
        Logger.log("ScanResultViewAdapter", " groupPosition="+ groupPosition+" groupCnt="+getGroupCount());
        // A position outside 0 to getGroupCount()-1 leaves the header view exactly as it was.
        if(!(groupPosition < 0 || groupPosition >= getGroupCount())) {
            CacheItemInfo cacheItemInfo = (CacheItemInfo) getGroup(groupPosition);
            view.setTitle(cacheItemInfo.label);
            view.setValue(Formatter.formatFileSize(context,
                    cacheItemInfo.size));
            // Detached so the checkbox update does not come back through onCustomViewClick. No tag
            // is set here, which the click handlers rely on to fall back to the current group.
            view.setOnCustomViewClickListener(null);
            view.setCustomViewValue(cacheItemInfo.selected);
            view.setCollapsed(cacheItemInfo.collapsed);
            view.setOnCustomViewClickListener(this);
            Logger.log("ScanResultViewAdapter", "updated pinned ");
        }
    }


    public void setGroups(List<CacheItemInfo> groups) {
        if(groups != null && !groups.isEmpty()) {
            // The caller's list is kept and sorted in place, not copied.
            this.items = groups;
            // larger size first
            sortRecursively(items, (lhs, rhs) -> Long.compare(rhs.size, lhs.size), false);
        }else{
            this.items = Collections.emptyList();
        }


        // The list's expansion is brought in line with each group's stored collapsed flag before
        // the refresh.
        for (int i = 0; i < getGroupCount(); i++) {
            if (((CacheItemInfo)getGroup(i)).collapsed) {
                listView.collapseGroup(i);
            } else {
                listView.expandGroup(i);
            }
        }
        refreshAll();
    }

    /**
     * 递归排序
     */
    private void sortRecursively(List<CacheItemInfo> groups, Comparator<CacheItemInfo> comparator, boolean needSort){
        if(needSort){
            Collections.sort(groups, comparator);
        }
        for(CacheItemInfo item : groups){
            if(item.hasChildren()){
                sortRecursively(item.children, comparator, true);
            }
        }
    }

    /**
     * Each selected subtree is counted once at its highest selected node. Example: an unselected
     * group with a selected child A of 100 and an unselected child B whose grandchildren are B1 of
     * 20 (selected) and B2 of 30 (unselected) gives 100 + 20 = 120.
     */
    public long getSelectedSize(){

        return sumSelectedSize(items, CleanTypes.CacheLevel.PARENT);
    }

    private long sumSelectedSize(List<CacheItemInfo> items, CleanTypes.CacheLevel level) {
        long size = 0L;
        for (CacheItemInfo item : items) {
            // The level check means grandchildren inserted into a group's list by an expanded
            // child fail the check there. Since they have no children, they are counted only under
            // their own parent.
            if (item.selected && item.treeLevel == level) {
                size = item.size + size;
                continue;
            }
            // descend one level deeper
            size = item.hasChildren()
                    ? sumSelectedSize(item.children, CleanTypes.CacheLevel.values()[level.ordinal() + 1]) + size
                    : size;
        }
        return size;
    }

    private LinearItemView createChildView(ViewGroup parent, CacheItemInfo cacheItemInfo) {

        LinearItemView view ;

        // The CHILD layout is cast to ChildLinearItemView, which getChildView relies on for detail
        // and collapse state. Other levels use a plain LinearItemView.
        if(cacheItemInfo.treeLevel == CleanTypes.CacheLevel.CHILD){

            view = (ChildLinearItemView) inflater.inflate(R.layout.clean_child_item_layout, parent, false);
        }else{

            view = (LinearItemView) inflater.inflate(R.layout.clean_second_child_item_layout, parent, false);
        }

        // All child and grandchild row taps go to onItemClick.
        view.setOnLiearItemClickListener(this);
        view.setCustomViewType(context.getResources().getInteger(R.integer.CheckBox  ));
        return view;
    }

    private GroupLinearItemView createGroupView(ViewGroup parent) {
        GroupLinearItemView view = (GroupLinearItemView) LayoutInflater.from(context).inflate(R.layout.clean_group_item_layout, parent, false);
        view.setCustomViewType(context.getResources().getInteger(R.integer.CheckBox));
        // The group row and its checkbox are made neither focusable nor clickable here, so taps on
        // the row itself reach the list for expanding and collapsing.
        view.setFocusable(false);
        view.getCustomView().setFocusable(false);
        view.setClickable(false);
        return view;
    }

    /**
     * The host screen is refreshed first, then the pinned header, then the list.
     */
    private void refreshAll() {
        host.refreshProgress();
        listView.refreshPinnedHeader();
        notifyDataSetChanged();
    }

    @Override
    public void onCustomViewClick(LinearItemView view, Boolean checked) {
        Logger.log("ScanResultViewAdapter", "");
        Object obj = view.getTag();
        CacheItemInfo item =null;
        // An untagged view is the pinned header, so the group it shows is taken from the list.
        if(obj==null || !(obj instanceof CacheItemInfo)){

            int currentGroup = listView.getCurrentGroup();
            item = (CacheItemInfo) getGroup(currentGroup);
        }else {
            item = (CacheItemInfo) obj;
        }

        // Only a real change propagates and refreshes. Together with the detached listener during
        // binding, this keeps rebinding from altering the model.
        if(item.selected != checked){
           item.selected = checked;
            propagateSelection(item);
            refreshAll(); //刷新数量
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // The flag mirrors the list's state so setGroups and getGroupView can restore it. The
        // pinned header is redrawn only when it shows this group.
        CacheItemInfo item = (CacheItemInfo)getGroup(groupPosition);
        item.collapsed = false;

        if(listView.getCurrentGroup() == groupPosition){
            listView.refreshPinnedHeader();
        }

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        CacheItemInfo item = (CacheItemInfo)getGroup(groupPosition);
       item.collapsed  = true;

        if(listView.getCurrentGroup() == groupPosition){
            listView.refreshPinnedHeader();
        }
    }

    @Override
    public void onItemClick(LinearItemView customView) {

        Logger.log("ScanResultViewAdapter", "");
        Object obj = customView.getTag();
        CacheItemInfo item = null;
        if (obj == null || !(obj instanceof CacheItemInfo)) {
            int currentGroup = listView.getCurrentGroup();
            item = (CacheItemInfo) getGroup(currentGroup);
        } else {
            item = (CacheItemInfo) obj;
        }

        // System cache rows can be neither selected nor expanded by a tap.
        if (item.cacheType == CleanTypes.CacheType.SYSTEM_CACHE) {
            return;
        }

        // A child with grandchildren toggles its inline expansion, while a leaf child or a
        // grandchild toggles its selection. Taps at PARENT level change nothing but still trigger
        // a refresh.
        if (item.treeLevel == CleanTypes.CacheLevel.CHILD) {
           if(item.hasChildren()){
               item.collapsed = !item.collapsed ;
               updateChildRows(item);
           }else{
                item.selected = !item.selected;
               propagateSelection(item);
           }
        } else if (item.treeLevel == CleanTypes.CacheLevel.GRAND_CHILD) {
            item.selected = !item.selected;
            propagateSelection(item);
        }

        refreshAll();
    }

    private void propagateSelection(CacheItemInfo item) {
        // Descendants are updated first, then ancestors are recomputed from the updated children.
        applySelection(item, true);
        applySelection(item, false);
    }

    /**
     * With leaf true, item.selected is copied depth-first to every descendant. With leaf false,
     * the parent becomes selected only if every entry in its children list is selected;
     * grandchildren inserted there by an expanded child count too.
     */
    private void applySelection(CacheItemInfo item, boolean leaf) {

        if (leaf) {

            if (item.hasChildren()) {
                for (CacheItemInfo i : item.children) {
                    i.selected = item.selected;
                    if (i.hasChildren()) {
                        applySelection(i, true);
                    }
                }
            }
        } else {

            CacheItemInfo parent = item.parent;
            if (parent == null) {
               return;
            }

            if(!parent.hasChildren()){
                return;
            }

            // The old value is kept so the climb upward stops at the first ancestor whose flag
            // does not change.
            boolean selected = parent.selected;
            parent.selected = true;
            for (CacheItemInfo i : parent.children) {
                if (!i.selected) {
                    parent.selected = false;
                    break;
                }
            }
            if(selected != parent.selected){
                applySelection(parent, false);
            }
        }

    }

    /**
     * Grandchildren are shown by placing them in the group's list rather than by nesting. Example:
     * group list [A, B, C] where B holds [B1, B2]: expanding B gives [A, B, B1, B2, C], and
     * collapsing removes B1 and B2 again.
     */
    private void updateChildRows(CacheItemInfo item) {

        if(item.collapsed){

            for (CacheItemInfo i : item.children ){
                item.parent.children.remove(i);
            }
        }else{
            // The insert index starts just after the child and advances, so the grandchildren keep
            // their order.
            int index = item.parent.children.indexOf(item) + 1 ;
            for (CacheItemInfo i : item.children ){
                item.parent.children.add(index++, i);
            }

        }



    }

    public List<CacheItemInfo> getSelectedItems() {
        ArrayList<CacheItemInfo> list = new ArrayList<>();
        collectSelected(items, list);
        return list;
    }

    private void collectSelected(List<CacheItemInfo> items, List<CacheItemInfo> list) {

        for (CacheItemInfo item : items) {
            // A grandchild shown in the group's list by an expanded child is taken through its own
            // parent only.
            if (item.parent != null && item.parent.children != items) {
                continue;
            }
           if(item.selected ){
               // A selected group is not added itself unless it is system cache; instead the loop
               // falls through to the recursion below, which collects its selected descendants. A
               // selected APP_CACHE entry is added only when it has a package name; otherwise its
               // children are searched.
               if(item.cacheType == CleanTypes.CacheType.SYSTEM_CACHE || item.treeLevel != CleanTypes.CacheLevel.PARENT){

                   if(item.cacheType != CleanTypes.CacheType.APP_CACHE
                           || !TextUtils.isEmpty(item.packageName )) {
                       list.add(item);
                       continue;
                   }
               }
           }

            if(item.hasChildren()){
                collectSelected(item.children, list);
            }


        }

    }

    public void removeItem(CacheItemInfo item) {
        removeFromList(items, item);
        refreshAll(); //刷新数量
    }

    private boolean removeFromList(List<CacheItemInfo> list, CacheItemInfo item) {
        if(list == null){
            return false;
        }
        boolean result = false;
        // Removal uses the list's remove, so the match goes by the element's equals.
        if(list.remove(item)){
            Logger.log("ScanResultViewAdapter", " remove iteminfo="+item);
            CacheItemInfo parent = item.parent;
            // A grandchild removed from the group's list, where its expanded child shows it, leaves
            // its own parent's list too.
            if(parent != null && parent.children != list) {
                parent.children.remove(item);
            }
            // The emptied parent is removed from the list that holds it, which is the top-level
            // items when it has no parent. This can cascade further up the tree.
            if(parent != null && !parent.hasChildren()) {
                // a parent left without children is removed as well
                removeFromList(parent.parent == null ? items : parent.parent.children, parent);
            }

            result = true;
        }else{

            // The loop walks a copy because a recursive removal can cascade and remove an entry
            // from this same list mid-walk.
            for(CacheItemInfo _item : new ArrayList<>(list) ){
                if( _item.hasChildren() ){
                    // The search stops at the first subtree that held the item.
                    if(removeFromList(_item.children, item)){
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }



}
