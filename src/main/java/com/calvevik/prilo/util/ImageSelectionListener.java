package com.calvevik.prilo.util;

import android.net.Uri;

/**
 * Interface to perform action on success or error of image selection
 */
public interface ImageSelectionListener {
	/**
	 * Action to perform when the camera activity result is received
	 * @param fileUri of image captured from camera 
	 */
	void onSuccess(Uri fileUri);
	
	/**
	 * Action to perform when the Gallery activity result is received
	 * @param fileName of image selected from gallery
	 */
	void onSuccess(String fileName);
	
	/**
	 * Action to perform when the Gallery activity or camera was not successful
	 */
	void onFailure();
}
