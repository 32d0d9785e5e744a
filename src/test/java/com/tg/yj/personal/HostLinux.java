package com.tg.yj.personal;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;
import java.io.FileDescriptor;

/**
 * The host's files, as a phone has them: opening a missing file without O_CREAT fails with
 * ENOENT. Robolectric's ShadowLinux opens every path read-write from the permission bits, so a
 * BitmapFactory.decodeFile of a picture not there yet (the album's thumbnails of cloud pictures
 * still downloading) left an empty file that the download then took as already fetched.
 * Registered in robolectric.properties.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false, minSdk = 26)
public class HostLinux extends ShadowLinux {

	@Implementation
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		if ((flags & OsConstants.O_CREAT) == 0 && !new File(path).exists()) {
			throw new ErrnoException("open", OsConstants.ENOENT);
		}
		return super.open(path, flags, mode);
	}
}
