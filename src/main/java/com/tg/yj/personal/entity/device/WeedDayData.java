/*
 * One selectable weekday entry: a display name and a selected flag, comparable by name.
 */
package com.tg.yj.personal.entity.device;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class WeedDayData implements Serializable, Comparable<WeedDayData> {
    private String name;
    private boolean select;

    public WeedDayData(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    /**
     * Compares the names with String.compareTo, which is lexicographic and case-sensitive. A null
     * name on either side throws a NullPointerException.
     */
    @Override
    public int compareTo(@NonNull WeedDayData another) {
        //比较字符串
        return name.compareTo(another.getName());
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
