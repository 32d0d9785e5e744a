package com.tg.yj.personal.adapter.album;

import com.tg.yj.personal.entity.album.CloudFileInfo;

/**
 * Told when the user checks or unchecks a file in an album grid.
 */
public interface SelectItemCallback {

	void selectItem(CloudFileInfo info);

	void removeItem(CloudFileInfo info);
}
