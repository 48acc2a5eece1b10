/*
 * Holds one node of a cache-cleaning tree: a label, size, file path, selection and collapse flags,
 * and optional child nodes linked back through parent. When the class loads, a static table gets
 * one default item per CacheType, and every item takes its id from a shared counter. Items move
 * between components as Parcelables, with fields written and read in the same order. buildLabel
 * turns an item's type, count and size into title text with a red span.
 */
package com.pritetia.asfdsrtf.module.clean.model.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.SizeFormatter;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import java.util.List;

public class CacheItemInfo implements Parcelable{

	public static final ArrayMap<CleanTypes.CacheType, CacheItemInfo> cacheByType = new ArrayMap<>(CleanTypes.CacheType.values().length);
	/**
	 * Must stay above the static block: static initializers run in textual order, so the counter
	 * is already 0 when the default items take ids 0, 1, 2 and on. Placed after the block, it
	 * would be reset to 0 and the next new item would reuse id 0.
	 */
	private static int idCounter = 0;
	static {
		for(CleanTypes.CacheType type : CleanTypes.CacheType.values()){
			CacheItemInfo item = new CacheItemInfo(type);
			item.isDefault = true;
			cacheByType.put(type, item);
		}
	}

	public static final Creator<CacheItemInfo> CREATOR = new Creator<CacheItemInfo>() {
		@Override
		public CacheItemInfo createFromParcel(Parcel in) {
			return new CacheItemInfo(in);
		}

		@Override
		public CacheItemInfo[] newArray(int size) {
			return new CacheItemInfo[size];
		}
	};

	public final int id;
	public CacheItemInfo() {
		id = nextId();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
	 * shifts every later value. The id is restored rather than drawn anew, so a copy keeps the id
	 * of the item it came from.
	 */
	protected CacheItemInfo(Parcel in) {
		id = in.readInt();
		isDefault = in.readByte() != 0;
		name = in.readString();
		label = in.readString();
		description = in.readString();
		packageName = in.readString();
		size = in.readLong();
		filePath = in.readString();
		collapsed = in.readByte() != 0;
		selected = in.readByte() != 0;
		cacheType = (CleanTypes.CacheType) in.readSerializable();
		children = in.readArrayList(CacheItemInfo.class.getClassLoader());
	}

	public CacheItemInfo(CleanTypes.CacheType type) {
		this();
		cacheType = type;
		name = type.getDescription();
		label = type.getTitle();
		icon = type.getIcon();
	}

	/**
	 *  用于缓存名称
	 */
	public String name;
	/**
	 *  用于显示界面名称
	 */
	public String label;
	public CharSequence description;
	public String packageName;
	public boolean selected;
	public CleanTypes.CacheType cacheType;
	public boolean isDefault;
	public Drawable icon;
	//size of the info
	public long size;
	//file path
	public String filePath;
	public List<CacheItemInfo> children;
	//which level of the tree
	public CleanTypes.CacheLevel treeLevel;
	public CleanTypes.WarningLevel warningType= CleanTypes.WarningLevel.NONE;
	//显示箭头
	public boolean collapsed;
	public CacheItemInfo parent;

	public boolean hasChildren(){
		return children!=null && !children.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append("label=").append(label)
				.append("  packageName="+packageName)
				.append("  warningType="+warningType)
				.append("  filePath="+filePath)
				.append("  collosed="+collapsed)
				.append("  cacheType="+cacheType)
				.append("  seleted="+selected)
				.append("  children="+hasChildren())
				.append("  treeLevel="+treeLevel);
		return sb.toString();
	}

	/**
	 * Synchronized so items created on different threads get distinct ids; the post-increment
	 * returns the old value, so ids start at 0.
	 */
	private static synchronized int  nextId(){
		return idCounter++;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeByte((byte) (isDefault ? 1 : 0));
		dest.writeString(name);
		dest.writeString(label);
		dest.writeString(description==null?"":description.toString());
		dest.writeString(packageName);
		dest.writeLong(size);
		dest.writeString(filePath);
		dest.writeByte((byte) (collapsed ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeSerializable(cacheType);
		dest.writeList(children);
	}


	/**
	 * For INSTALLED_APP_CACHE the title gets the count and the formatted size, and only the size
	 * text turns red. For other types only the count goes in, and the red span runs from the count
	 * to the end of the title. indexOf takes the first match, so with count 3 the span starts at
	 * the first "3" in the title.
	 */
	public static CharSequence buildLabel(CacheItemInfo item, int count){
        CcmtApplication context = CcmtApplication.getInstance();
        int start;
        int end;
        String result;
        if(item.cacheType == CleanTypes.CacheType.INSTALLED_APP_CACHE){
            String sizeStr =  SizeFormatter.formatSize(context, item.size);
            result = item.cacheType.formatTitle(String.valueOf(count), sizeStr);
            start = result.indexOf(sizeStr);
            end = sizeStr.length() + start;
        }else{
            String countStr = String.valueOf(count);
            result = item.cacheType.formatTitle(countStr);
			start = result.indexOf(countStr);
            end = result.length();
        }
		LinearItemView.ColoredText colorfulStr = new LinearItemView.ColoredText(result);
        colorfulStr.setSpanColor(start, end, ContextCompat.getColor(context, R.color.text_red));
        return colorfulStr;
	}
}
