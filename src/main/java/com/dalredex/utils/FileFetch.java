/*
 * Downloads one byte range of a URL over HTTP and appends it to a local file, running as a
 * Runnable. run() sends a GET and, when the downloader's showProgress() is true, adds a Range
 * header from fileStart to fileEnd. For the 2xx statuses listed it streams the body in 1 KB chunks
 * into FileAccess, moves fileStart forward by each written count and calls
 * downloader.writeTempFile() after each chunk. The shared stop flag ends the request loop, and
 * stop() lets another thread set it. Callers set the range through the setters before the task
 * runs.
 */
package com.dalredex.utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载线程
 */
final class FileFetch implements Runnable {
	private String fileUrl;// 文件路径	
	private long fileStart;// 开始位置
	private long fileEnd;// 结束位置
	private String savePath ;
	private FileDownloader downloader;
	private boolean stop = false;

	public FileFetch(String fileUrl, String savePath,
			FileDownloader threadFiledownloader) {
		this.fileUrl = fileUrl;		
		this.savePath =savePath;
		this.downloader = threadFiledownloader;
	}

	@Override
	public void run() {
		// With ranged mode on, an empty or finished range (for example fileStart 500 and fileEnd
		// 500) ends the task before the file is opened or a request is sent.
		if(downloader.showProgress()&&(fileEnd<=0||fileStart>=fileEnd)){
			stop =true;
			return;
		}
		FileAccess fileAccess = new FileAccess();
		while (!stop) {
			
			InputStream in = null;
			int statusCode = 0;
			try {
				try {
					HttpGet httpGet = new HttpGet(fileUrl);
					HttpClient httpClient = new DefaultHttpClient();
					if (downloader.showProgress()) {
						// The header is built from the current fileStart, so a repeated request
						// resumes after the bytes already written.
						httpGet.addHeader("Range", "bytes=" + fileStart + "-" + fileEnd);
					}
					HttpResponse response = httpClient.execute(httpGet);
					statusCode = response.getStatusLine().getStatusCode();
					// Any status outside this list, such as 404 or a redirect, sets stop, and the
					// task ends without reading a body.
					switch (statusCode) {
					case HttpURLConnection.HTTP_ACCEPTED:
					case HttpURLConnection.HTTP_CREATED:
					case HttpURLConnection.HTTP_NO_CONTENT:
					case 207:
					case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
					case HttpURLConnection.HTTP_OK:
					case HttpURLConnection.HTTP_PARTIAL:
					case HttpURLConnection.HTTP_RESET:
						in = response.getEntity().getContent();
						break;
					default:
						stop = true;
						break;
					}
				} catch (IOException e) {
					// 请求失败时停止，已下载的位置留在临时文件中，下次从该位置继续
					e.printStackTrace();
					stop = true;
				}
				
				if(stop) break;
				
				byte[] buffer = new byte[1024];
				int readCount = 0;
				
				// Without a body there is nothing to read; the loop asks again.
				if(in == null){
					continue;
				}
				while ((readCount = in.read(buffer, 0, buffer.length)) != -1) {
					if(readCount != -1){
						// fileStart grows by the bytes actually written, e.g. from 0 to 1024 after
						// one full buffer.
						fileStart += fileAccess.write(buffer, 0, readCount);
						downloader.writeTempFile();
					}					
					// In ranged mode, reading ends once fileStart reaches fileEnd; otherwise it
					// runs to end of stream or until stop() sets the flag.
					if ((downloader.showProgress()?(fileStart<fileEnd):true) && !stop)						
						continue;
					else{
						stop = true;
						break;
					}
				}
				// Once the body has been read the task ends; only the timeout path below leaves
				// the outer loop running.
				stop = true;
			} catch (SocketTimeoutException e1) {
				// A timeout while statusCode is still 0 stops the task; a timeout after a status
				// arrived leaves stop false, so the outer loop sends a new request from the
				// current fileStart.
				if (statusCode == 0) {
					stop = true;
				}
			}catch (IOException e) {
				stop = true;
			} catch (Exception e) {
				stop = true;
			}finally{
				if(in !=null){
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		fileAccess.close();
	}

	/**
	 * 读写文件类	
	 */
	final class FileAccess {
		private FileOutputStream outStream;

		public FileAccess() {
			try {
				// The file is opened in append mode, so every chunk lands after the bytes the file
				// already holds.
				this.outStream = new FileOutputStream(savePath, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 同步方法，返回写入的字节数
		 */
		public synchronized int write(byte[] b, int offset, int len)
				throws IOException {
			outStream.write(b, offset, len);
			// The returned count is len itself, because FileOutputStream.write either writes every
			// byte or throws.
			return len;
		}

		public void close() {
			try {
				outStream.close();
			} catch (Exception e) {
			}
		}
	}

	public final long getFileStart() {
		return fileStart;
	}

	public final void setFileStart(long fileStart) {
		this.fileStart = fileStart;
	}

	public final long getFileEnd() {
		return fileEnd;
	}

	public final void setFileEnd(long fileEnd) {
		this.fileEnd = fileEnd;
	}

	public final boolean isStop() {
		return stop;
	}

	/**
	 * The read loop checks this flag after each chunk, so a running download ends after its
	 * current chunk.
	 */
	public final void stop() {
		this.stop = true;
	}
}
