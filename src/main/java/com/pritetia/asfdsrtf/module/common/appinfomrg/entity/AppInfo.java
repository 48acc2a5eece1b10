/*
 * Carries one app's data, from name, package, version and sizes to uid, timestamps and flags, to
 * the converters and across process or storage boundaries via Parcel or Java serialization. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. The icon,
 * isSelected and message are not parcelled, and the icon is transient, so both paths drop it and
 * the converters fall back to the default icon. The copy constructor copies every field, including
 * those three.
 */
package com.pritetia.asfdsrtf.module.common.appinfomrg.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppInfo implements Parcelable, Serializable {
	private static final long serialVersionUID = 4629130984090880719L;
	/**
	 * Drawable does not implement Serializable, hence transient; after deserialization or
	 * unparcelling this is null.
	 */
	private transient Drawable appIcon;
	private String appName;
	private String packageName;
	private String version;
	private long cacheSize;
	private long codeSize;
	private long dataSize;
	private int uid;

	private boolean isSelected;
	private String message;

	private long startTime;
	private long endTime;

	private String installState;
	private String description;
	private String risk;
	private long pkgSize; // 安装包大小
	private boolean inRom;
	private boolean systemApp;

	public AppInfo() {
		super();
	}

	protected AppInfo(Parcel in) {
		appName = in.readString();
		packageName = in.readString();
		version = in.readString();
		pkgSize = in.readLong();
		cacheSize = in.readLong();
		codeSize = in.readLong();
		dataSize = in.readLong();
		uid = in.readInt();
		description = in.readString();
		risk = in.readString();
		// inRom is true for any nonzero byte, not only 0x01.
		inRom = in.readByte() != (byte) 0x00;
		systemApp = (in.readByte() == 0x00);
		installState = in.readString();
		startTime = in.readLong();
		endTime = in.readLong();
	}

	/**
	 * Strings and the Drawable are shared with the source, not duplicated, so both objects hold
	 * the same icon object; a null argument throws NullPointerException at the first field read.
	 */
	public AppInfo(AppInfo appInfo) {
		appName = appInfo.appName;
		packageName = appInfo.packageName;
		version = appInfo.version;
		pkgSize = appInfo.pkgSize;
		cacheSize = appInfo.cacheSize;
		codeSize = appInfo.codeSize;
		dataSize = appInfo.dataSize;
		uid = appInfo.uid;
		description = appInfo.description;
		risk = appInfo.risk;
		inRom = appInfo.inRom;
		systemApp = appInfo.systemApp;
		installState = appInfo.installState;
		startTime = appInfo.startTime;
		endTime = appInfo.endTime;
		appIcon = appInfo.appIcon;
		isSelected = appInfo.isSelected;
		message = appInfo.message;
	}

	// 写入顺序须与 AppInfo(Parcel) 的读取顺序一致
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(packageName);
		dest.writeString(version);
		dest.writeLong(pkgSize);
		dest.writeLong(cacheSize);
		dest.writeLong(codeSize);
		dest.writeLong(dataSize);
		dest.writeInt(uid);
		dest.writeString(description);
		dest.writeString(risk);
		dest.writeByte((byte) (inRom ? 0x01 : 0x00));
		// systemApp writes 0x00 for true and 0x01 for false, the inverse of inRom; the constructor
		// decodes it the same inverted way, so changing only one side flips the flag.
		dest.writeByte((byte) (systemApp ? 0x00 : 0x01));
		dest.writeString(installState);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Uses the raw Creator type, so createFromParcel and newArray return Object and Object[]; they
	 * delegate to parseParcel and createArray, which build the AppInfo and an AppInfo[] of the
	 * given size.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator() {
		public AppInfo parseParcel(Parcel in) {
			return new AppInfo(in);
		}

		public AppInfo[] createArray(int size) {
			return new AppInfo[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return parseParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
	};

	public int getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public long getPkgSize() {
		return pkgSize;
	}

	public void setPkgSize(long pkgSize) {
		this.pkgSize = pkgSize;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setInRom(boolean inRom) {
		this.inRom = inRom;
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setCodeSize(long codeSize) {
		this.codeSize = codeSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	@Override
	public String toString() {
		// Prints every field, including those not parcelled; the icon appears through Drawable's
		// own toString.
		return "AppInfo [appIcon=" + appIcon + ", appName=" + appName + ", packageName="
				+ packageName + ", version=" + version + ", pkgSize=" + pkgSize + ", cacheSize="
				+ cacheSize + ", codeSize=" + codeSize + ", dataSize=" + dataSize + ", uid="
				+ uid + ", startTime=" + startTime + ", endTime=" + endTime + ", isSelected="
				+ isSelected + ", installState=" + installState + ", des=" + description + ", risk="
				+ risk + ", inRom=" + inRom + ", systemApp=" + systemApp + ", message=" + message
				+ "]";
	}

}
