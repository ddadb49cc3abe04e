/*
 * Drives a resumable download. The constructor chooses between resuming and starting over, sets
 * the byte range on a FileFetch and runs it on a new thread. Progress is recorded in savePath.tmp
 * through writeTempFile and read back by readTempFile on the next run.
 */
package com.dalredex.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 断点续传下载：FileFetch 线程把文件追加写入 savePath，已下载到的位置记在 savePath.tmp 中，
 * 下次从该位置继续请求
 */
class FileDownloader {
	private static final String TAG = "FileDownloader";

	private final long fileSize;

	private final File tempFile;

	private final FileFetch fileFetch;

	/**
	 * fileSize 未知（不大于 0）时整个文件重新下载
	 */
	public FileDownloader(String fileUrl, String savePath, long fileSize) {
		this.fileSize = fileSize;
		tempFile = new File(savePath + ".tmp");
		fileFetch = new FileFetch(fileUrl, savePath, this);
		// With a known size the download resumes at the saved offset and ends at fileSize; a .tmp
		// holding 4096 for a 10000-byte file starts from byte 4096. With a size of 0 or less the
		// partial file is deleted and fetched whole.
		if (showProgress()) {
			fileFetch.setFileStart(readTempFile());
			fileFetch.setFileEnd(fileSize);
		} else {
			new File(savePath).delete();
		}
		// Started last, after every field is assigned, because the thread may call writeTempFile
		// as soon as it runs.
		new Thread(fileFetch).start();
	}

	/**
	 * 文件大小已知时按 Range 分段下载，可以显示进度
	 */
	public boolean showProgress() {
		return fileSize > 0;
	}

	/**
	 * 记下已写入文件的位置
	 */
	public void writeTempFile() {
		try {
			// Stores the current start offset as decimal text, replacing the file's previous
			// content.
			FileUtils.writeStringToFile(tempFile, String.valueOf(fileFetch.getFileStart()));
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	private long readTempFile() {
		try {
			// A missing .tmp means starting at 0. trim drops whitespace around the stored number
			// before it is parsed.
			return tempFile.exists() ? Long.parseLong(FileUtils.readFileToString(tempFile).trim()) : 0;
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
			return 0;
		}
	}
}
