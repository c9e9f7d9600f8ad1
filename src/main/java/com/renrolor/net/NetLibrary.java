package com.renrolor.net;

import com.np.ImageUploader.core.model.other.ModelProxyCredentials;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends http POST requests (form fields, optionally with a file as multipart
 * upload) with basic auth, proxy and timeouts.
 */
public class NetLibrary {

	private static Logger log = LogManager.getLogger();

	private ModelProxyCredentials proxy;
	private int timeoutConnectSecs;
	private int timeoutResponseSecs;
	/**
	 * Stays null until setAuth is called; after that, every later request of this instance sends
	 * the header.
	 */
	private String authHeader = null;

	/**
	 * @param proxy Proxy server, null for a direct connection
	 * @param timeoutConnectSecs Timeout of the connect
	 * @param timeoutResponseSecs Timeout of the response
	 */
	public NetLibrary(ModelProxyCredentials proxy, int timeoutConnectSecs, int timeoutResponseSecs) {
		this.proxy = proxy;
		this.timeoutConnectSecs = timeoutConnectSecs;
		this.timeoutResponseSecs = timeoutResponseSecs;
	}

	/**
	 * Use http basic auth.
	 */
	public void setAuth(String user, String pwd) {
		// The value is Base64 of "user:pwd" in UTF-8. For example, user "a" and pwd "b" give
		// "Basic YTpi".
		String loginPassword = user + ":" + pwd;
		authHeader = "Basic " + Base64.getEncoder().encodeToString(loginPassword.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Send a POST request.
	 * @param url The url
	 * @param args The form fields
	 * @param listener Upload progress, not used
	 * @param attach File to upload, null for none
	 * @param attachRemoteName File name of the upload
	 * @return The response body, "" if the request failed
	 */
	public String sendPost(URL url, Map<String, String> args, ProgressEntityWrapper.ProgressListener listener,
			File attach, String attachRemoteName) throws IOException {
		// HttpClient timeouts are in milliseconds, so the seconds are multiplied by 1000: 30 gives
		// 30000 ms.
		RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(timeoutConnectSecs * 1000)
				.setSocketTimeout(timeoutResponseSecs * 1000);
		HttpClientBuilder builder = HttpClientBuilder.create();
		if (proxy != null) {
			config.setProxy(new HttpHost(proxy.getProxyHost(), proxy.getProxyPort()));
			// Proxy credentials are scoped to the proxy host and port only.
			if (proxy.hasUserPwd()) {
				BasicCredentialsProvider credentials = new BasicCredentialsProvider();
				credentials.setCredentials(new AuthScope(proxy.getProxyHost(), proxy.getProxyPort()),
						new UsernamePasswordCredentials(proxy.getProxyUser(), proxy.getProxyPwd()));
				builder.setDefaultCredentialsProvider(credentials);
			}
		}

		HttpEntity entity;
		// With a file, every field becomes a UTF-8 text part of a multipart body, and a null value
		// is sent as an empty part. Without a file, a url-encoded form is sent.
		if (attach != null) {
			MultipartEntityBuilder multipart = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
			ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
			for (Map.Entry<String, String> arg : args.entrySet()) {
				multipart.addTextBody(arg.getKey(), arg.getValue() == null ? "" : arg.getValue(), text);
			}
			// The file part is always named "file"; attachRemoteName becomes its filename in the
			// part header.
			multipart.addBinaryBody("file", attach, ContentType.APPLICATION_OCTET_STREAM, attachRemoteName);
			entity = multipart.build();
		} else {
			List<NameValuePair> fields = new ArrayList<>();
			for (Map.Entry<String, String> arg : args.entrySet()) {
				fields.add(new BasicNameValuePair(arg.getKey(), arg.getValue()));
			}
			entity = new UrlEncodedFormEntity(fields, StandardCharsets.UTF_8);
		}

		HttpPost post = new HttpPost(url.toString());
		post.setConfig(config.build());
		post.setEntity(entity);
		if (authHeader != null) {
			post.setHeader("Authorization", authHeader);
		}

		String result = "";
		// A new client is built per call. Client and response are closed when the block is left,
		// also on exceptions, which reach the caller.
		try (CloseableHttpClient client = builder.build(); CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read for every status, but only a 200 body is returned. Any other
			// status, including other 2xx codes, yields "".
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (status == HttpStatus.SC_OK) {
				result = body;
			} else {
				log.error("sendPost: http status " + status + " from " + url);
			}
		}
		return result;
	}

}
