/*
 * Provides a static front end for starting, stopping and using a local proxy whose work is done
 * through ProxyService. start takes an exclusive file lock in the app's files directory, starts
 * the agent and sets the running flag. connect, close, getOrderUrl and getClientInfo only forward
 * to ProxyService while that flag is set. getProxifiedUrl rewrites web URLs so they go through the
 * proxy's host and port. The helpers build a "CONNECT host:port" line and an 8-byte big-endian UDP
 * header (type, IPv4 address, port).
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tm.sdk.report.ProxyInitException;
import com.tm.sdk.utils.AppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.Map;

/**
 * 对外提供服务的主体类
 *
 */
public class Proxy
{
	private static WebView webView;

	private static String emptyText = "";

	/**
	 * Set to true only after ProxyAgentImpl.startAgent returns without throwing, and cleared by
	 * stop; it gates the forwarding methods and isTrafficQuotaExceeded.
	 */
	private static boolean running = false;

	public static boolean webviewEnabled = true;

	/**
	 * Fallback returned by resolveAddress whenever ProxyService reports no address, so getAddress
	 * never returns null.
	 */
	private static Address defaultAddress = new Address(AppConstants.DEFAULT_HOST,
			8123);

	// 大端序 4 字节转 int
	private static int bytesToInt(byte[] bytes)
	{
		// The masks stop sign extension of negative bytes from spilling into higher bits; e.g.
		// {0x0A,0x00,0x00,0x01} gives 0x0A000001 = 167772161.
		return bytes[3] & 0xff | bytes[2] << 8 & 0xff00
				| bytes[1] << 16 & 0xff0000 | bytes[0] << 24 & 0xff000000;
	}

	private synchronized static Address resolveAddress()
	{
		Address address = ProxyService.currentAddress();

		return address == null ? defaultAddress : address;
	}

	// 写入 UDP 头: 2 字节类型 + 4 字节 IPv4 地址 + 2 字节端口，均为大端序
	private static void fillUdpHeader(byte[] header, String ip, char port)
	{
		// Writes into the caller's array, which must hold at least 8 bytes: bytes 0-1 hold type
		// 0x0001, 2-5 the IPv4 address and 6-7 the port.
		header[0] = 0;
		header[1] = 1;

		int address = ipToInt(ip);
		byte[] addressBytes = new byte[4];
		addressBytes[3] = (byte) address;
		addressBytes[2] = (byte) (address >> 8);
		addressBytes[1] = (byte) (address >> 16);
		addressBytes[0] = (byte) (address >>> 24);
		for (int i = 0; i < addressBytes.length; i++)
		{
			header[i + 2] = addressBytes[i];
		}

		byte[] portBytes = new byte[2];
		portBytes[1] = (byte) port;
		// A char is an unsigned 16-bit value, so any port 0-65535 fits; e.g. 8123 = 0x1FBB gives
		// bytes 0x1F, 0xBB.
		portBytes[0] = (byte) (port >> 8);
		for (int i = 0; i < portBytes.length; i++)
		{
			header[i + 6] = portBytes[i];
		}
	}

	private static byte[] charToBytes(char value)
	{
		byte[] bytes = new byte[2];
		bytes[1] = (byte) value;
		bytes[0] = (byte) (value >> 8);
		return bytes;
	}

	private static byte[] intToBytes(int value)
	{
		byte[] bytes = new byte[4];
		bytes[3] = (byte) value;
		bytes[2] = (byte) (value >> 8);
		bytes[1] = (byte) (value >> 16);
		bytes[0] = (byte) (value >>> 24);
		return bytes;
	}

	private static byte[] ipToBytes(String ip)
	{
		try
		{
			// getByName also accepts host names and may then do a DNS lookup; any failure is
			// turned into IllegalArgumentException.
			return InetAddress.getByName(ip).getAddress();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ip + " is invalid IP");
		}
	}

	private static int ipToInt(String ip)
	{
		try
		{
			byte[] bytes = ipToBytes(ip);

			return bytes[3] & 0xff | bytes[2] << 8 & 0xff00
					| bytes[1] << 16 & 0xff0000 | bytes[0] << 24 & 0xff000000;
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ip + " is invalid IP");
		}
	}

	private synchronized static Address proxyAddress()
	{
		return ProxyService.currentAddress();
	}

	public static String buildTCPHeader(String host, int port)
	{
		// Returns only the "CONNECT host:port" text, with no protocol version or line ending.
		return "CONNECT " + host + ":" + port;
	}

	public static byte[] buildUDPHeader(String ip, char port)
	{
		byte[] header = new byte[8];
		header[0] = 0;
		header[1] = 1;

		int address = ipToInt(ip);
		byte[] addressBytes = new byte[4];
		addressBytes[3] = (byte) address;
		addressBytes[2] = (byte) (address >> 8);
		addressBytes[1] = (byte) (address >> 16);
		addressBytes[0] = (byte) (address >>> 24);
		for (int i = 0; i < addressBytes.length; i++)
		{
			header[i + 2] = addressBytes[i];
		}

		byte[] portBytes = new byte[2];
		portBytes[1] = (byte) port;
		portBytes[0] = (byte) (port >> 8);
		for (int i = 0; i < portBytes.length; i++)
		{
			header[i + 6] = portBytes[i];
		}

		return header;
	}

	public static void doWebHtmlAction(WebView webview)
	{
	}

	public static String getProxifiedUrl(String url)
	{
		// Empty or null input is returned as it is.
		if (!TextUtils.isEmpty(url))
		{
			Address address = getAddress();

			if (address != null)
			{
				Uri uri = Uri.parse(url);

				boolean isSchemaUrl = false;

				// 判断是否是 file: 开头
				if (uri != null)
				{
					String schema = uri.getScheme();

					// Local schemes (file, jar, content) never go through the proxy.
					if (schema != null && (schema.equalsIgnoreCase("file")
							|| schema.equalsIgnoreCase("jar")
							|| schema.equalsIgnoreCase("content")))
					{
						isSchemaUrl = true;
					}
					else
					{
						isSchemaUrl = false;
					}
				}

				if (isSchemaUrl)
				{
					return url;
				}

				// A scheme-less absolute path such as "/index.html" is also returned as it is.
				if (uri != null && TextUtils.isEmpty(uri.getScheme()) && url.indexOf("/") == 0)
				{
					return url;
				}

				try
				{
					// Percent-encodes non-ASCII characters; if the URL is malformed, the exception
					// is logged and the original string is kept.
					url = URI.create(url).toASCIIString();
				}
				catch (Exception ex)
				{
					Log.e("", "Create uri exception : " + ex.getMessage()
							+ ".revert url :" + url);
				}

				String tempUrl = url;

				int index = url.indexOf("://");

				String schema = "";
				if (index != -1)
				{
					schema = url.substring(0, index + 3);
					tempUrl = url.substring(index + 3);
				}

				if (url.indexOf(address.getHost()) == -1 )
				{
					url = MessageFormat.format("{0}{1}:{2}/{3}", schema,
							address.getHost(), address.getPort() + "", tempUrl);
				}
			}
		}

		return url;
	}

	public synchronized static void update()
	{
		ProxyService.refreshData();
	}

	public static int getProxyPort()
	{
		// Safe from null only because getAddress always falls back to defaultAddress.
		return getAddress().getPort();
	}

	public synchronized static void stop()
	{
		ProxyService.stopDelegate();
		// Clearing the flag after stopping the delegate lets a later start run startAgent again.
		running = false;
	}

	/**
	 * 关闭连接
	 *
	 * @param sock
	 * @throws IOException
	 */
	public synchronized static void close(Socket sock) throws IOException
	{
		if (running)
		{
			ProxyService.closeSocket(sock);
		}
		else
		{
			// When not started, the socket is closed directly instead of through the proxy
			// service.
			sock.close();
		}
	}

	/**
	 * 创建连接
	 *
	 * @param host
	 * @param port
	 * @param timeout
	 * @return
	 */
	public synchronized static Socket connect(String host, int port, int timeout)
	{
		if (running)
		{
			return ProxyService.openSocket(host, port, timeout);
		}
		else
		{
			// Callers get null, not an exception, when start has not succeeded.
			return null;
		}
	}

	/**
	 * 获取代理地址
	 *
	 * @return
	 */
	public synchronized static Address getAddress()
	{
		return resolveAddress();
	}

	/**
	 * 获取订购链接
	 *
	 * @return
	 */
	public synchronized static String getOrderUrl()
	{
		if (running)
		{
			return ProxyService.getOrderFromProxy();
		}
		else
		{
			return null;
		}
	}

	public synchronized static String getClientInfo(String url,
			Map<String, String> header)
	{
		if (running)
		{
			return ProxyService.fetchClientInfo(url, header);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 启动代理服务
	 *
	 * @param context  上下文
	 * @param password
	 * @return
	 */
	public synchronized static int start(Context context, String password)
	{
		// This runs before the lock is taken, so it happens even if start then fails.
		supportWebview(context);

		FileOutputStream pidFile = null;
		FileChannel channel = null;
		FileLock lock = null;
		int startedRet = 0;
		try
		{
			String imsi;
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			// getSubscriberId may return null or empty; both become "unknown".
			if (TextUtils.isEmpty(imsi))
				imsi = "unknown";
			String path = context.getFilesDir().getAbsolutePath()
					+ File.separator + "lock.tmp";

			File lockFile = new File(path);

			pidFile = new FileOutputStream(lockFile);

			channel = pidFile.getChannel();

			// Blocks until this process holds an exclusive lock on lock.tmp, so starts from
			// different processes sharing the files directory run one at a time; within one
			// process the synchronized method already serialises them.
			lock = channel.lock();
			try
			{
				if (running)
				{
					// A repeat call while running leaves the agent alone and returns 0.
					Log.d("", "Maa proxy is already running." );
				}
				else
				{
					ProxyAgentImpl.startAgent(context, imsi, webviewEnabled);
					running = true;
				}
			}
			catch (ProxyInitException e)
			{
				Log.e("", "Fialed to initialize the proxy: " + e.getMessage());

				ProxyService.release();

				// Return codes: 0 means started or already running, the exception's code means an
				// init failure, -6 means any other error, and -1 means a lock-file I/O error.
				startedRet = e.getErrorCode();
			}
			catch (Throwable e)
			{
				Log.e("",
						"Error occurred while starting the Maa proxy:" + e.getMessage());

				ProxyService
						.release();

				startedRet = -6;
			}

			return startedRet;
		}
		catch (FileNotFoundException e)
		{
			// A lock-file failure sets bit 0x100 in the delegate's status flags before releasing
			// it.
			ProxyService
					.setState(ProxyService.getState() | 0x100);
			ProxyService.release();

			return -1;
		}
		catch (IOException e)
		{
			ProxyService
					.setState(ProxyService.getState() | 0x100);
			ProxyService.release();

			return -1;
		}
		finally
		{
			// Releases the lock, then the channel, then the stream; close errors are ignored, so
			// the return value and the running flag reflect only the start attempt.
			if (lock != null)
			{
				try
				{
					lock.release();
				}
				catch (IOException e)
				{
				}
			}
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
				}
			}
			if (pidFile != null)
			{
				try
				{
					pidFile.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	public static void supportWebview(Context context)
	{
		webviewEnabled = true;
		// The WebView is created and immediately discarded.
		new WebView(context);
		ProxyService.attachContext(context);
	}

	/**
	 *
	 * 获取当前状态
	 *
	 * @return true/false
	 */
	public static boolean isTrafficQuotaExceeded()
	{
		// Reports an exceeded quota only while the proxy is marked running.
		return ProxyService.isQuotaExceeded() && running;
	}

	private static TMEventListener listener;

	public static void setTMEventListener(TMEventListener event)
	{
		listener = event;
	}

	public static TMEventListener getTMEventListener()
	{

		return listener;
	}

}
