/*
 * Runs one blocking request per execute call and keeps the body as text. It builds a URL-encoded
 * name=value&... string from the pairs. It then sends that string as a POST body or appends it as
 * a query, reads the whole response and decodes it as UTF-8. Any IO failure is printed and leaves
 * the response null. Because it blocks the calling thread, it belongs off the main thread.
 */
package com.rendalin.webservice;

import com.rendalin.global.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Synchronous HTTP call: the pairs go form-encoded in the body (POST) or in the query string
 * (GET). The response stays null when the call fails.
 */
public class WebClient {
	private String url;
	private ArrayList<NameValuePair> params;
	private String response;

	public WebClient(String url, ArrayList<NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	public void execute(int httpMethod) {
		// Cleared first, so a failed call never returns an earlier call's body.
		response = null;
		try {
			StringBuilder query = new StringBuilder();
			// params must not be null; the loop reads it directly.
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection;
			// Any method value other than HTTP_METHOD_POST is sent as a GET.
			if (httpMethod == Constants.HTTP_METHOD_POST) {
				connection = open(url);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			} else {
				// With no pairs, the URL is used as given, without a trailing '?'.
				connection = open(query.length() > 0 ? url + "?" + query : url);
			}
			// An HTTP error status makes getInputStream throw, so the response stays null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			response = body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private HttpURLConnection open(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
		connection.setReadTimeout(Constants.SOCKET_TIME_OUT);
		return connection;
	}

	public String getStringResponse() {
		return response;
	}
}
