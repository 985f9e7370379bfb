/*
 * Callbacks for an alert's OK and cancel actions, passed to Utils.displayAlertDialog.
 */
package com.calvevik.prilo.util;

public interface DialogListener {
	void handleOk();
	void handleCancel();
}
