package com.draravia.yhup.deal;

import com.draravia.yhup.common.COMMONURLYHUP;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** What a page's script does, since no script runs here: call the backend. */
final class H5 {
	private H5() {
	}

	/** The page script's api(method, path, body, key): the retCode of the backend's reply. */
	static String api(String method, String path, JSONObject body, String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(COMMONURLYHUP.SERVER + "yhup/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("AccessKey", key);
		c.setRequestProperty("CallSrc", "5");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new JSONObject(read(c.getInputStream())).getString("retCode");
	}

	private static String read(InputStream in) {
		try (Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
