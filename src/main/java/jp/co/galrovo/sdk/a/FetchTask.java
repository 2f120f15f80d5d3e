/*
 * Runs one HTTP GET on an AsyncTask background thread and hands the body back by writing it to the
 * PagRequest's response field, which fetchWithRetry reads after waiting on the task. Failures,
 * including a non-200 status, are only logged and leave response unchanged, so the caller sees an
 * empty string and retries.
 */
package jp.co.galrovo.sdk.a;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import jp.co.galrovo.sdk.PagRequest;

/**
 * Raw AsyncTask: arguments to execute are ignored, and doInBackground returns the body or null.
 */
public final class FetchTask extends AsyncTask {

	private String url;
	private PagRequest request;
	
	public FetchTask(PagRequest request, String url) {
		this.request = request;
		this.url = url;
	}
	
	private String fetchContent() {
		String result = null;
		try {
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sslSocketFactory, 443));
			// A new connection manager and client are built for every fetch, with http on port 80
			// and https on 443, so tasks share no connections.
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, registry);
			HttpClient httpclient = new DefaultHttpClient(cm, httpParams);
			
			HttpGet get = new HttpGet(url);
			// Execute the request
			HttpResponse response = httpclient.execute(get);
			int status = response.getStatusLine().getStatusCode();

			// Examine the response status
			
			if (status != HttpStatus.SC_OK) {
				// Goes straight to the catch, so neither result nor response is set.
				throw new Exception("Load ERROR");
			}
						
			BufferedReader in = new BufferedReader(
			new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = in.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" back; a one-line body "abc"
				// becomes "abc\n".
				sb.append(line + "\n");
			}
			result = sb.toString();
			// This write is what PagRequest reads; fetchWithRetry discards the value returned
			// through get.
			request.response = sb.toString();
		} catch (Exception e) {
			Log.e(getClass().toString(), e.toString());
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Runs off the main thread, so the blocking network call is allowed here.
		return fetchContent();
	}

}
