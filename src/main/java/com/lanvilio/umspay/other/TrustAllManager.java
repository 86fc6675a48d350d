/*
 * X509 trust manager that hands server-certificate checks and the accepted-issuer list to the
 * platform's default trust manager, looked up again from TrustManagerFactory on each call.
 */
package com.lanvilio.umspay.other;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	
	final SslConfig sslConfig;
	
	TrustAllManager(SslConfig cfg) {
		sslConfig = cfg;
	}
	
	// 系统默认的证书校验器
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default trusted certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached when the factory offers no X509 manager; errors are raised as
		// CertificateException so checkServerTrusted can pass them on unchanged.
		throw new CertificateException("No default X509TrustManager");
	}
	
	public void checkClientTrusted(X509Certificate[] certs, String authType) {
	}
	
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		defaultTrustManager().checkServerTrusted(certs, authType);
	}
	
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// getAcceptedIssuers cannot throw, so failing to build the default manager yields an
			// empty issuer list.
			return new X509Certificate[0];
		}
	}
}
