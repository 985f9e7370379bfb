/*
 * Closes ChangePinActivity when the user confirms the success alert; cancelling does nothing.
 */
package com.calvevik.prilo.ui;

import com.calvevik.prilo.util.DialogListener;

class ChangePinDialogListener implements DialogListener {
    final ChangePinResponseListener responseListener;

    ChangePinDialogListener(ChangePinResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void handleOk() {
        responseListener.activity.finish();
    }

    @Override
    public void handleCancel() {

    }
}
