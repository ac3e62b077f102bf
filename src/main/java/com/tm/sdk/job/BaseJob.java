/*
 * Runs one HTTP exchange per job. run opens a connection to the subclass's URL with 10-second
 * connect and read timeouts, writes the body if buildBody returns one, and reads a 200 answer as
 * UTF-8 text for onResponse. Other status codes and IOExceptions reach onFailure as text.
 * Subclasses pass that text to succeeded, which parses it and may call onFailure itself.
 * ReportListener runs submitted jobs one after another on a single daemon thread.
 */
package com.tm.sdk.job;

import com.tm.sdk.proxy.ProxyService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the SDK's server. A 200 answer goes to onResponse, anything else (or no answer)
 * to onFailure.
 */
public abstract class BaseJob implements Runnable {

	private static final int TIMEOUT_MS = 10000;

	private final String id;

	protected BaseJob(String id) {
		this.id = id;
	}

	public final String getId() {
		return id;
	}

	protected abstract String getUrl();

	protected abstract String getMethod();

	protected abstract HttpEntity buildBody();

	protected abstract void onResponse(String response);

	protected abstract void onFailure(String response);

	@Override
	public final void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(getMethod());
			HttpEntity body = buildBody();
			if (body != null) {
				connection.setDoOutput(true);
				// A body must carry a content type or this line fails; jsonBody always sets one.
				connection.setRequestProperty("Content-Type", body.getContentType().getValue());
				try (OutputStream out = connection.getOutputStream()) {
					body.writeTo(out);
				}
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				// Only 200 counts as an answer, so a 204 or 201 goes to onFailure as "HTTP 204" or
				// "HTTP 201".
				onResponse(EntityUtils.toString(new InputStreamEntity(connection.getInputStream()), "UTF-8"));
			} else {
				onFailure("HTTP " + status);
			}
		} catch (IOException e) {
			// getMessage can be null, and String.valueOf turns that into the text "null", so
			// onFailure always gets a string.
			onFailure(String.valueOf(e.getMessage()));
		}
	}

	/** The body that auth and the phone number send: the client info that the agent builds. */
	protected static HttpEntity clientInfoBody() {
		String clientInfo = ProxyService.fetchClientInfo(ProxyService.getQuotaInfo(), null);
		// The body is a JSON object with one field, for example {"clientInfo":"..."}.
		return jsonBody(put(new JSONObject(), "clientInfo", clientInfo));
	}

	protected static HttpEntity jsonBody(JSONObject json) {
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("application/json; charset=utf-8");
		return entity;
	}

	protected static JSONObject put(JSONObject json, String name, Object value) {
		try {
			return json.put(name, value);
		} catch (JSONException e) {
			// The checked JSONException becomes unchecked, so the body builders need no throws
			// clause.
			throw new IllegalArgumentException(e);
		}
	}

	/** The answer when its success field is true; else null, after onFailure(its errorMsg). */
	protected final JSONObject succeeded(String response) {
		try {
			JSONObject answer = new JSONObject(response);
			if (answer.optBoolean("success")) {
				return answer;
			}
			// A missing or non-boolean success field counts as false, and a missing errorMsg is
			// reported as "refused".
			onFailure(answer.optString("errorMsg", "refused"));
		} catch (JSONException e) {
			onFailure(e.getMessage());
		}
		return null;
	}

	/**
	 * The agent's job queue: runs each job it is given on one background thread, in turn.
	 */
	public static final class ReportListener {

		/**
		 * One worker runs jobs in submission order. If a job throws, the executor starts a fresh
		 * thread for the next job.
		 */
		private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "tm-jobs");
				thread.setDaemon(true);
				return thread;
			}
		});

		public void submit(BaseJob job) {
			executor.execute(job);
		}
	}
}
