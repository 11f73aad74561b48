// Stand-in for afinal's AjaxParams (net.tsz.afinal, not served by any registry here): the fields of a request
// for FinalHttp.post; text fields, and files (a file makes the request multipart/form-data).
package net.tsz.afinal.http;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	/** The text fields, in the order put (read by FinalHttp). */
	public Map<String, String> getUrlParams() {
		return Collections.unmodifiableMap(urlParams);
	}

	/** The files, in the order put (read by FinalHttp). */
	public Map<String, File> getFileParams() {
		return Collections.unmodifiableMap(fileParams);
	}

	@Override
	public String toString() {
		return urlParams + " files=" + fileParams.keySet();
	}
}
