/*
 * Sends one form-encoded POST and returns the reply body as text. SendHttpsPOST builds the form
 * and opens the connection. For https it installs PinnedSocketFactory over
 * DefaultSSLSocketFactory. It then writes the body and reads the reply. Every failure is logged
 * and turned into an empty string, so an empty reply and a failure look the same to callers. The
 * connection is disconnected on every path.
 */
package com.calvonix.utils;

import com.calvonix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpsURLConnectionPostMap {

	/**
	 * Posts the map as a UTF-8 form (a null value is sent empty). An https server must carry the
	 * certificate that DefaultSSLSocketFactory pins; its host name is not checked.
	 *
	 * @return the reply's body, or "" when the request fails
	 */
	public static String SendHttpsPOST(String url, HashMap<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// HashMap iteration order is not fixed, so field order in the body can vary; {a=1,
			// b=null} gives either "a=1&b=" or "b=&a=1".
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = param.getValue() == null ? "" : param.getValue();
				// URLEncoder turns spaces into +, and escapes &, = and non-ASCII bytes as %XX of
				// their UTF-8; "a b&c" becomes "a+b%26c".
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Plain http URLs skip this block and use the connection as it comes.
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection https = (HttpsURLConnection) connection;
				https.setSSLSocketFactory(new PinnedSocketFactory(new DefaultSSLSocketFactory()));
				https.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}
			// Connecting gives up after 15 s, and each read after 30 s of silence; a timeout
			// throws and ends in "".
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Writing the body sends the request. getInputStream then throws for HTTP status 400
			// and above, which also ends in "".
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e("HttpsURLConnectionPostMap--->", String.valueOf(e));
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Hands the connection's sockets to DefaultSSLSocketFactory, which checks the server's
	 * certificate.
	 */
	private static class PinnedSocketFactory extends SSLSocketFactory {
		/**
		 * Receives every socket request. The overloads that take a host first open a plain Socket,
		 * then hand it to the four-argument form to be layered by DefaultSSLSocketFactory.
		 */
		private final DefaultSSLSocketFactory pinned;

		PinnedSocketFactory(DefaultSSLSocketFactory pinned) {
			this.pinned = pinned;
		}

		@Override
		public Socket createSocket() throws java.io.IOException {
			return pinned.createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws java.io.IOException {
			return pinned.createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket(String host, int port) throws java.io.IOException {
			return createSocket(new Socket(host, port), host, port, true);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws java.io.IOException {
			return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
		}

		/**
		 * The InetAddress forms pass the address text as the host, so the layered socket sees an
		 * IP rather than a name.
		 */
		@Override
		public Socket createSocket(InetAddress host, int port) throws java.io.IOException {
			return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws java.io.IOException {
			return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return new String[0];
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return new String[0];
		}
	}
}
