package com.fennevex.pepupsales.network;

import android.app.Application;
import android.content.ContentValues;

import com.fennevex.pepupsales.application.SoloApplication;
import com.fennevex.pepupsales.log.Log;
import com.fennevex.pepupsales.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends the app's requests to the server and returns the XML it answers. Every request is a
 * form POST to URLUtility.BASE_URL followed by the action's name.
 */
public class Connection {

	private static final String TAG = "Connection";
	private final SoloApplication app;

	public Connection(Application application) {
		app = (SoloApplication) application;
	}

	public String getLoginXML(String userId, String password, String deviceId)
			throws ClientProtocolException, IOException {
		return post("login", "userId", userId, "password", password, "deviceId", deviceId);
	}

	public String getFeatureListXML(String salesmanId, String sessionId)
			throws ClientProtocolException, IOException {
		return post("features", "salesmanId", salesmanId, "sessionId", sessionId);
	}

	public String getLogoutXML() throws ClientProtocolException, IOException {
		return post("logout", "salesmanId", app.getSalesmanId(), "sessionId", app.getSessionId());
	}

	/**
	 * A sync request: the stored salesman and session, the device's date, and the row's fields
	 * where one is uploaded.
	 */
	public String getSyncXML(String action, ContentValues row) throws ClientProtocolException, IOException {
		List<String> params = new ArrayList<String>();
		if (row != null) {
			for (String key : row.keySet()) {
				params.add(key);
				params.add(row.getAsString(key));
			}
		}
		params.add("salesmanId");
		params.add(app.getSalesmanId());
		params.add("sessionId");
		params.add(app.getSessionId());
		params.add("deviceDate");
		params.add(Utility.getTodayDate());
		return post(action, params.toArray(new String[0]));
	}

	/**
	 * POSTs the name/value pairs to the action and returns the answer's body. The client speaks plain
	 * HTTP only: the platform's own older copies of httpclient's SSL classes clash with the library's.
	 */
	private String post(String action, String... namesAndValues) throws ClientProtocolException, IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		HttpPost request = new HttpPost(URLUtility.BASE_URL + action);
		request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		Log.d(TAG, "POST " + action);
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new ClientProtocolException("Server answered " + response.getStatusLine());
				}
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
