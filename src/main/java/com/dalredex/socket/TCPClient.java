/*
 * Keeps a plain-NIO TCP link for request and reply messages, held as a lazily built static client.
 * Construction connects, switches the channel to non-blocking, registers it for reads with a
 * selector and starts a TcpDateHandleThread on that selector. sendMsg ends each message with a
 * 0x01 byte and points the reader thread at the caller's handler before writing. close() tears
 * everything down and clears the static client, so the next getTcpClient() builds and connects a
 * new one.
 */
package com.dalredex.socket;

import com.dalredex.apihandler.ApiHandler;
import com.dalredex.utils.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TCPClient {

	private String hostIp; // 服务器IP地址
	private int port; // 服务器端口
	private Selector selector;
	SocketChannel socketChannel;
	private TcpDateHandleThread tcpClientReadThread;
	private static TCPClient client;
	/**
	 * Static stop flag for the reader thread's loop: close() clears it and getTcpClient() sets it
	 * again.
	 */
	public static boolean isRunThread = true;
	private static final String TAG = TCPClient.class.getSimpleName();

	public TCPClient(String ip, int port) throws IOException {
		this.hostIp = ip;
		this.port = port;
		this.initialize();

	}

	/** 初始化 */
	private void initialize() throws IOException {

		// A failure is logged and thrown on as an IOException, so no client is built without a
		// connection.
		try {
			// 打开并注册选择器到信道
			this.socketChannel = SocketChannel
					.open(new InetSocketAddress(hostIp, port));

			// 配置为非阻塞
			this.socketChannel.configureBlocking(false);
			Socket sk = this.socketChannel.socket();
			// 屏蔽Nagle算法
			sk.setTcpNoDelay(true);
			// 设置超时为10s
			sk.setSoTimeout(10 * 1000);
			// 设置keep-alive
			sk.setKeepAlive(true);

			this.selector = Selector.open();
			this.socketChannel.register(selector, SelectionKey.OP_READ);

			// 开启读线程
			this.tcpClientReadThread = new TcpDateHandleThread(selector);
			// Sends one out-of-band byte right after setup, so a link that cannot carry data fails
			// here and throws into the catch.
			sk.sendUrgentData(1);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			throw new IOException(e);
		}
	}

	public void sendMsg(String msg, ApiHandler mApiHandler) throws IOException {
		// Message and delimiter are encoded together as UTF-8, matching the 0x01 byte the reader
		// looks for at the end of a frame.
		ByteBuffer writeBuffer = ByteBuffer.wrap((msg + (char) 1)
				.getBytes("UTF-8"));
		if (this.socketChannel.isOpen()) {
			// Set before the write so a reply that arrives at once reaches this caller; the thread
			// holds one handler, so a later sendMsg redirects replies still pending for earlier
			// ones.
			tcpClientReadThread.setApiHandler(mApiHandler);
			this.socketChannel.write(writeBuffer);
			writeBuffer.clear();
			this.socketChannel.finishConnect();
		} else {
			LogUtil.i(TAG, "tcp close");
			close();
		}

	}

	public static TCPClient getTcpClient() throws IOException {
		if (client == null) {
			// Host and port come from the dalredex.host and dalredex.tcpport system properties;
			// since the constructor connects, an unreachable server makes this throw and leaves
			// client null for a retry.
			client = new TCPClient(System.getProperty("dalredex.host", "tcp.server.example"), Integer.getInteger("dalredex.tcpport", 12349));
		}
		isRunThread = true;
		return client;
	}

	/**
	 * 关闭本地socket及选择器
	 */
	public void close() {
		LogUtil.i(TAG, "close");

		try {
			if (this.socketChannel != null) {
				// 透底关闭连接(ShutdownNow)
				this.socketChannel.socket().close();
				if (this.socketChannel != null) {
					this.socketChannel.close();
				}
			}
			// 关闭读写线程
			if (this.selector != null) {
				if (this.selector.isOpen()) {
					this.selector.close();
				}
			}
			isRunThread = false;
			this.socketChannel = null;
			this.selector = null;
			// Clearing the static client makes the next getTcpClient() connect afresh; the catch
			// repeats the same reset so a close that throws still leaves no stale client.
			client = null;
		} catch (IOException e) {
			isRunThread = false;
			this.socketChannel = null;
			this.selector = null;
			client = null;
		}
	}

}
