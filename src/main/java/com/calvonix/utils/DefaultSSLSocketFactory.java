/*
 * Supplies TLS sockets for the Apache HTTP client from an SSLContext whose only trust manager
 * accepts a server chain when its first certificate matches one fixed subject and issuer, is
 * within its validity dates and verifies against its own public key. Both createSocket overrides
 * take their sockets from that context, so every handshake on these sockets goes through this
 * trust manager.
 */
package com.calvonix.utils;

import android.text.TextUtils;

import com.calvonix.util.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Field initializers run after the super call and before the rest of the constructor body, so
	 * sslContext exists when init is called at the end. getInstance can throw
	 * NoSuchAlgorithmException, which the constructor declares.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public DefaultSSLSocketFactory() throws NoSuchAlgorithmException,
			CertificateException, NoSuchProviderException, KeyStoreException,
			IOException, UnrecoverableKeyException, KeyManagementException {
		super(KeyStore.getInstance(KeyStore.getDefaultType()));
		X509TrustManager tm = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				// A null or empty chain is rejected. Only chain[0], the server's own certificate,
				// is checked; any further certificates are ignored.
				if (null != chain && chain.length > 0) {
					X509Certificate cert = chain[0];
					checkCert(cert);
				} else {
					throw new CertificateException("checkCertError");
				}
			}

			// 校验服务端证书的主题和颁发者，以及它的有效期和自签名
			private void checkCert(X509Certificate cert)
					throws CertificateException {
				LogUtils.d("cert.getSubjectDN().getName()---> " , cert.getSubjectDN().getName());
				LogUtils.d("cert.getIssuerDN().getName()---> ",cert.getIssuerDN().getName());
				LogUtils.d("cert.getSigAlgOID()---> ", cert.getSigAlgOID());
				LogUtils.d("cert.getSigAlgName()---> ", cert.getSigAlgName());
				LogUtils.d("cert.getSerialNumber()---> " , cert.getSerialNumber()+"");
				LogUtils.d("cert.getSigAlgName().getBytes().toString()---> ", cert.getSigAlgName().getBytes().toString());

				// The names are compared as exact strings from getName, so a change in attribute
				// order or encoding on the server certificate fails the check.
				if (!TextUtils
						.equals(cert.getSubjectDN().getName(),
								"1.2.840.113549.1.9.1=#161a726f6f74406c6f63616c686f73742e6c6f63616c646f6d61696e,CN=localhost.localdomain,OU=IT,O=MyCompany,L=Seattle,ST=WA,C=US")) {
					throw new CertificateException("checkCertError");
				}
				if (!TextUtils
						.equals(cert.getIssuerDN().getName(),
								"1.2.840.113549.1.9.1=#161a726f6f74406c6f63616c686f73742e6c6f63616c646f6d61696e,CN=localhost.localdomain,OU=IT,O=MyCompany,L=Seattle,ST=WA,C=US")) {
					throw new CertificateException("checkCertError");
				}
				// The pinned certificate is its own issuer, so it must be signed by its own key.
				cert.checkValidity();
				// checkValidity above throws subclasses of CertificateException. verify's failures
				// are wrapped here, so the handshake sees a single exception type.
				try {
					cert.verify(cert.getPublicKey());
				} catch (GeneralSecurityException e) {
					throw new CertificateException("checkCertError", e);
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};

		// With null key managers and a null random source, init falls back to the provider
		// defaults; only tm decides whether a server is trusted.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps an already connected socket in TLS for host and port; autoClose decides whether
		// closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {

		// Returns an unconnected socket that the HTTP client connects later.
		return sslContext.getSocketFactory().createSocket();
	}
}
