/*
 * Posts the client info to the auth endpoint on the job thread. When the answer's success flag is
 * true, it passes the whole answer to AuthState.save and then tells the callback. Any other
 * outcome reaches the callback's onFailure with a message.
 */
package com.tm.sdk.job;

import com.tm.sdk.report.AuthState;
import com.tm.sdk.utils.AppConstants;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Auth: posts the client info and stores the answer (token, auth mode, flags and config).
 */
public final class AuthJob extends BaseJob {

	public interface Callback {
		void onSuccess();

		void onFailure(String errMsg);
	}

	private final AuthState state;
	private Callback callback;

	public AuthJob(AuthState state) {
		super(AuthJob.class.getSimpleName());
		this.state = state;
	}

	/**
	 * Must be called before the job runs, since both outcomes call the callback without a null
	 * check.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected String getUrl() {
		return AppConstants.BASE_URL + "/frontoffice/auth";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity buildBody() {
		return clientInfoBody();
	}

	@Override
	protected void onResponse(String response) {
		// succeeded has already reported a refused or unparsable answer through onFailure, so a
		// null here needs no else branch.
		JSONObject answer = succeeded(response);
		if (answer != null) {
			state.save(answer);
			callback.onSuccess();
		}
	}

	@Override
	protected void onFailure(String response) {
		callback.onFailure(response);
	}
}
