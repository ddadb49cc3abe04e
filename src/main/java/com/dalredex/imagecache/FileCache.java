/*
 * Resolves cache file paths inside the app's save-file directory and logs each requested name.
 */
package com.dalredex.imagecache;

import android.content.Context;

import com.dalredex.utils.FileManager;
import com.dalredex.utils.LogUtil;

public class FileCache extends AbstractFileCache {
    public FileCache(Context context) {
        super(context);
    }

	@Override
	public String getSavePath(String fileName) {
        LogUtil.i("getSavePath ",fileName);
		// Plain concatenation, so the directory string must already end in a separator.
		return getCacheDir() + fileName;
	}
	
	@Override
	public String getCacheDir() {
        return FileManager.getSaveFilePath();
	}
}
