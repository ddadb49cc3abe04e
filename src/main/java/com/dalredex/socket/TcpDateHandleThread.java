/*
 * Reads replies for TCPClient on its own thread, started by the constructor, from the selector
 * TCPClient registered for reads. Each readable event drains the channel into byte chunks; once
 * the collected bytes end with the 0x01 delimiter they are decoded as UTF-8, split into frames and
 * passed one by one to the handler last set by setApiHandler. Partial data is kept across events
 * until a frame is complete. The loop ends when select() returns no keys, when
 * TCPClient.isRunThread is cleared, or when the selector is closed.
 */
package com.dalredex.socket;

import com.dalredex.apihandler.ApiHandler;
import com.dalredex.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/** TCP异步读写线程 */
public class TcpDateHandleThread implements Runnable {

	private Selector selector;
	private static final String TAG = TcpDateHandleThread.class
			.getSimpleName();
	private ApiHandler apiHandler;

	public TcpDateHandleThread(Selector selector) {
		this.selector = selector;
		// The thread starts before setApiHandler can be called; a reply that completes while no
		// handler is set is logged but goes to no handler.
		new Thread(this).start();
	}

	public void setApiHandler(ApiHandler apiHandler) {
		this.apiHandler = apiHandler;
	}

	@Override
	public void run() {
		// Chunks accumulate here across select events, so a frame split over several reads is
		// joined before decoding.
		List<byte[]> byteList = new ArrayList<byte[]>();
		try {
			if (selector.isOpen()) {
				try {
					// Closing the selector wakes a blocked select(), which then returns without
					// keys or throws ClosedSelectorException, ending the loop either way.
					while (selector.select() > 0 && TCPClient.isRunThread) {
						for (SelectionKey sk : selector.selectedKeys()) {
							if (sk.isReadable()) {
								SocketChannel sc = (SocketChannel) sk
										.channel();
								// A fresh 10 KB buffer for each readable event.
								ByteBuffer buffer = ByteBuffer
										.allocate(1024 * 10);
								if (sc.isConnected() && sc.isOpen()) {
									try {
										int count;
										while ((count = sc.read(buffer)) > 0) {
											buffer.flip();
											byte[] b = new byte[buffer.limit()];
											byteList.add(b);
											buffer.get(b);
										}
										// End of stream: the server closed the link, so it is
										// closed here too and its key no longer selected.
										if (count < 0) {
											sc.close();
										}
										int length = 0;
										for (byte[] chunk : byteList) {
											length += chunk.length;
										}
										ByteBuffer temp = ByteBuffer
												.allocate(length);
										for (byte[] chunk : byteList) {
											temp.put(chunk);
										}
										// Example: one event reads {"a":1 with no delimiter, so
										// nothing is decoded; the next reads } followed by 0x01,
										// the joined bytes end with 0x01, and the frame {"a":1} is
										// handled.
										byte[] array = temp.array();
										// A frame is complete only when its last byte is 0x01.
										// Otherwise the chunks stay in byteList for the next
										// event. Nothing read yet is no frame.
										byte lastByte = array.length == 0 ? 0 : array[array.length - 1];
										if (0x01 == lastByte) {
											String response = new String(
													temp.array(), "utf-8");
											temp.clear();
											byteList.clear();
											LogUtil.i(TAG,
													"response date is "
															+ response);
											if (apiHandler != null) {
												// split drops the trailing empty string after the
												// last delimiter, so the bytes x, 0x01, y, 0x01
												// yield exactly two frames, x and y.
												for (String frame : response.split(String.valueOf((char) 1))) {
													apiHandler.handleApiResponse(frame);
												}
											}

										}
									} catch (IOException e) {
										LogUtil.i(TAG,
												e.toString());
									}
								}
								// The handled key has to leave the selected set by hand: select()
								// counts only keys newly added to that set, and the loop ends when
								// it returns 0.
								selector.selectedKeys().remove(sk);
							}
						}
					}

				} catch (ClosedSelectorException e) {
					// Closing an already closed selector does nothing; the thread ends with only a
					// log entry and leaves the channel to TCPClient.close().
					selector.close();
					LogUtil.e(TAG,
							e.toString());
					closeConnection();
				}

			}
		} catch (Exception e) {
			// Any other failure, such as an IOException from select(), ends the thread after a log
			// entry.
			try {
				closeConnection();
			} catch (IOException e1) {
				LogUtil.e(TAG,
						e.toString());
			}
			LogUtil.e(TAG,
					e.toString());
		}
	}

	/** 连接异常时记录日志 */
	private void closeConnection() throws IOException {
		LogUtil.i(TAG, "网络异常");
	}

}
