/*
 * Retrofit interface for the request shapes the service classes use; module and service names fill
 * the URL path at call time.
 */
package com.calvevik.prilo.webservice;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

public interface RequestImpl {
	/**
	 * Multipart POST of a consumer profile, with each text field as its own named part and the
	 * image as a file part; the result arrives through the callback.
	 */
	@Multipart
	@POST("/{module}/{serviceName}")
	void doMultiPart(@Path("module") String module,
			@Path("serviceName") String service, 
			@Part("user_id") String userId,
			@Part("consumer_firstname")String consumerFirstname,
			@Part("consumer_lastname") String consumerLastname,
			@Part("user_mobile") String userMobile,
			@Part("user_email") String userEmail,
			@Part("consumer_title") String consumerTitle,
			@Part("organization_name") String organizationName,
			@Part("consumer_birthdate") String consumerBirthdate,
			@Part("consumer_anniversary") String consumerAnniversary,
			@Part("city") String city,
			@Part("state") String state,
			@Part("location_id") String locationId,
			@Part("organization_id") String orgId,
			@Part("consumer_image") TypedFile image,
			Callback<Response> callback);

	/**
	 * POST with a raw body, such as the JSON strings the service classes build, answered through
	 * the callback.
	 */
	@POST("/{module}/{serviceName}")
	public void doRequest(@Path("module") String module,
                          @Path("serviceName") String service,
                          @Body TypedInput input, Callback<Response> callback);

	/**
	 * GET that returns the Response directly on the calling thread, sending cmd as a query
	 * parameter.
	 */
	@GET("/{path}")
	Response doRequest(@Path("path")String path,
					   @Query("cmd")String cmd);
}
