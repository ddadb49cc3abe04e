/*
 * Base of a file cache for images. Subclasses supply the directory and each file's path, and
 * getFile turns a file name into a File without touching the disk.
 */
package com.dalredex.imagecache;

import android.content.Context;

import java.io.File;

/**
 * 图片的文件缓存：子类给出缓存目录和每个文件的保存路径；缓存目录在创建时建好。
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context) {
		// Calls the subclass's getCacheDir before the subclass constructor has run, so an override
		// must not depend on subclass fields. mkdirs does nothing when the directory already
		// exists.
		new File(getCacheDir()).mkdirs();
	}

	/** 名为 fileName 的缓存文件，可能尚不存在 */
	public File getFile(String fileName) {
		return new File(getSavePath(fileName));
	}

	public abstract String getSavePath(String fileName);

	public abstract String getCacheDir();
}
