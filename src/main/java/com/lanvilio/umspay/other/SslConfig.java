package com.lanvilio.umspay.other;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https连接的SSLSocketFactory, 证书由TrustAllManager校验
 */
public class SslConfig extends SSLSocketFactory {
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public SslConfig(KeyStore truststore) throws GeneralSecurityException {
		super(truststore);
		sslContext.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
