/*
 * Posts the same client-info body as auth to the phone-number endpoint. On a successful answer, it
 * stores phoneNumber and expiredTime through AuthState.savePhoneNumber, then passes the number to
 * the callback.
 */
package com.tm.sdk.job;

import com.tm.sdk.report.AuthState;
import com.tm.sdk.utils.AppConstants;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Fetches the device's phone number with the client info, and stores it with its expiry.
 */
public final class PhoneNumberJob extends BaseJob {

	public interface Callback {
		void onSuccess(String phoneNumber);

		void onFailure(String error);
	}

	private final AuthState state;
	private Callback callback;

	public PhoneNumberJob(AuthState state) {
		super(PhoneNumberJob.class.getSimpleName());
		this.state = state;
	}

	/**
	 * Must be set before the job runs; both outcomes call it without a null check.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected String getUrl() {
		return AppConstants.BASE_URL + "/frontoffice/getPhoneNumber";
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
		JSONObject answer = succeeded(response);
		if (answer != null) {
			// A missing phoneNumber is read as an empty string and a missing expiredTime as 0, yet
			// the callback still gets onSuccess.
			String phoneNumber = answer.optString("phoneNumber");
			state.savePhoneNumber(phoneNumber, answer.optLong("expiredTime"));
			callback.onSuccess(phoneNumber);
		}
	}

	@Override
	protected void onFailure(String response) {
		callback.onFailure(response);
	}
}
