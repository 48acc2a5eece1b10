/*
 * Holds one app row of the accelerate list: its display data, the uids and memory of its running
 * processes, and the selected, hidden and locked flags that drive the list and the presenter's
 * filtering.
 */
package com.pritetia.asfdsrtf.module.accele.model.entity;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArraySet;

import java.util.Set;

public class AcceleItem {
    private Drawable icon;
    private CharSequence label;
    private String packageName;
    /**
     * A set, so a uid reported by several processes of the same package is kept once.
     */
    private Set<Integer> uids = new ArraySet<>();
    private boolean selected;
    /**
     * The presenter keeps items with this flag out of its results, though their memory still
     * counts toward the cleanable total.
     */
    private boolean hidden;
    private boolean locked;
    /**
     * The presenter sums this over the scanned processes of the package, e.g. processes of 30 MB
     * and 20 MB give 50 MB; a value of zero or less keeps the item out of the results.
     */
    private long memorySize;
    private int pid;
    private String name;
    private String processName;
    private String dataDir;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void addUid(Integer uid) {
        uids.add(uid);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public String toString() {
        // Prints only the package name and memory size.
        return "[ packageName=" + packageName + ", memorySize=" + memorySize + " ]";
    }
}
