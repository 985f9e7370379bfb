package com.calvevik.prilo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * Alert dialogs, log lines and date suffixes shared by the screens and web services.
 */
public class Utils {

    /**
     * Shows an alert with an OK button. With showCancel a second button labelled cancelText is
     * added. The listener, when given, hears which button closed the alert.
     */
    public static void displayAlertDialog(Context context, String title, String message, String okText,
                                          boolean showCancel, String cancelText, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.handleOk();
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.handleCancel();
                }
            });
        }
        builder.show();
    }

    /**
     * Logs under the simple name of the class given, or of the object's class.
     */
    public static void displayLog(Object source, String message) {
        Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
        Log.d(type.getSimpleName(), String.valueOf(message));
    }

    /**
     * The English ordinal suffix of a day of the month: 1st, 2nd, 3rd, 4th, 11th, 21st.
     */
    public static String getSuffix(int day) {
        if (day >= 11 && day <= 13)
            return "th";
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
