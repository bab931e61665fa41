package com.welmeto.nineonenine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens that post form data.
 */
public class CommonUtils {

	// URL-encodes the map as k=v pairs joined by "&", as the form body of a POST.
	public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	// The offline row's id, carried in the map under "UpdateID".
	public String getTableID(HashMap<String, String> params) {
		return params.get("UpdateID");
	}

	// The flag that tells the last task to close the progress dialog.
	public String getProgressFlag(HashMap<String, String> params) {
		return params.get("progressUpdateOfflineDataflag");
	}
}
