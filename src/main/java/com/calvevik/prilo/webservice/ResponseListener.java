package com.calvevik.prilo.webservice;

import retrofit.RetrofitError;

/**
 * Receives the result of a web service call.
 */
public interface ResponseListener {
	/**
	 * The error's response is null when no HTTP response arrived.
	 */
	public void onFailure(RetrofitError error);
	/**
	 * Receives the raw response body as text.
	 */
	public void onSuccess(String jsonString);
}
