/*
 * Pairs an int type with a list of LiveInfo items. The fields are package-private, so other
 * classes in this package can also set them directly.
 */
package com.tg.yj.personal.entity;

import java.util.List;

public class LiveAdapterInfo {
    int type;
    List<LiveInfo> liveInfos;

    public List<LiveInfo> getLiveInfos() {
        return liveInfos;
    }

    public int getType() {
        return type;
    }

    public void setLiveInfos(List<LiveInfo> liveInfos) {
        this.liveInfos = liveInfos;
    }

    public void setType(int type) {
        this.type = type;
    }
}
