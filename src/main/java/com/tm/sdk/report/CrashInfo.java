package com.tm.sdk.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A crash that CrashHandler saved: its stack trace and when it was written.
 */
public final class CrashInfo {

	private final String trace;
	private final long time;

	private CrashInfo(String trace, long time) {
		this.trace = trace;
		this.time = time;
	}

	/** The crash in the file, or null when the file can't be read or is empty. */
	public static CrashInfo fromFile(File file) {
		try {
			String trace = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return trace.trim().isEmpty() ? null : new CrashInfo(trace, file.lastModified());
		} catch (IOException e) {
			return null;
		}
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("crashTime", time).put("stackTrace", trace);
	}
}
