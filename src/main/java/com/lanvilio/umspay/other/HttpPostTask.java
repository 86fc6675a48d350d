/*
 * Performs one HTTP POST of a prepared body and publishes the outcome through static AppConfig
 * fields, not through the return value. responseXml receives a non-empty reply; on an exception or
 * an empty reply, responseXml and httpTask are both set to null, which the polling loops in the
 * request tasks read as failure. AppConfig.cookie is refreshed from the JSESSIONID cookie and sent
 * back as a header on the next call. The client is built and shut down inside each compute call,
 * so no connection state carries over between posts.
 */
package com.lanvilio.umspay.other;

import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;

public class HttpPostTask extends CallbackTask {
	private String url;
	private String body;

	public HttpPostTask(TaskListener taskListener, String url,
			String requestBody) {
		super(taskListener);
		this.url = url;
		this.body = requestBody;
		// Turns off the retryable flag inherited from CallbackTask for every post.
		retryable = false;
	}

	@Override
	public Integer compute() {
		// Cleared before anything else so a waiting poller never picks up the previous call's
		// response.
		AppConfig.responseXml = null;
		KeyStore trustStore;
		try {
			// An empty key store of the default type is loaded with no stream and passed to
			// SslConfig, which is used as the https socket factory.
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sf = new SslConfig(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// The registered ports apply when the URL names none: 80 for http and 8602 for https.
			registry.register(new Scheme("https", sf, 8602));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			DefaultHttpClient client = new DefaultHttpClient(ccm, params);
			// The connect timeout is 10 min (600000 ms) and the read timeout 2 min. The callers
			// stop polling after about 40.4 s or 60.5 s, so they can give up before these limits
			// are reached.
			client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 60 * 1000);
			client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 2 * 60 * 1000);
			client.getParams().setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 4 * 1024);  
			HttpPost post = new HttpPost(url.trim());
			// The cookie header carries the JSESSIONID value captured by an earlier call, which
			// keeps the server session across requests.
			post.setHeader("sessionId", AppConfig.sessionId);
			post.setHeader("cookie", AppConfig.cookie);
			BodyWriter writer = new BodyWriter(this);
			writer.body = this.body;
			writer.charset = "utf-8";
			post.setEntity(new EntityTemplate(writer));
			BasicResponseHandler brp = new BasicResponseHandler();
			String str = null;
			try {
				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or above, which lands in the failure branch.
				str = client.execute(post, brp);
				if (str == null || str.equals("")) {
					AppConfig.responseXml = null;
					AppConfig.httpTask = null;
				} else {
					AppConfig.responseXml = str;
				}
			} catch (Exception ex) {
				AppConfig.responseXml = null;
				AppConfig.httpTask = null;//出现exception，则将AppConfig.httpTask置null
				ex.printStackTrace();
			}
			// Cookies are read even after a failed call, and only the first JSESSIONID found is
			// kept.
			List<Cookie> cookies = ((AbstractHttpClient) client)
					.getCookieStore().getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				if ("JSESSIONID".equals(cookies.get(i).getName())) {
					AppConfig.cookie = "JSESSIONID=" + cookies.get(i).getValue();
					break;
				}
			}
			client.getConnectionManager().shutdown();
			// The return value is always 0, and callers learn the result only from AppConfig.
			return 0;
		} catch (Exception e) {
			// A checked exception from the setup steps escapes unchanged, without being wrapped.
			throw HttpPostTask.<RuntimeException>rethrow(e);
		}
	}

	// rethrows the caught exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, and the unchecked cast is erased, so
		// any Throwable passes. The declared return type lets callers write throw.
		throw (T) thrown;
	}
}
