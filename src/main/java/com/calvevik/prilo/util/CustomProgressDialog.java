/*
 * A Dialog used as a launcher for a progress spinner. show builds a second CustomProgressDialog
 * with the transparent theme and custom_dialog layout and keeps it in dialog; dismiss closes that
 * inner instance. Callers must therefore call dismiss on the same object they called show on. show
 * needs an instance made with the context-only constructor, because only that one stores mContext.
 */
package com.calvevik.prilo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.calvevik.prilo.R;

public class CustomProgressDialog extends Dialog {

	MaterialProgressBar progress1;
	CustomProgressDialog dialog ;
	
	Context mContext;
	public CustomProgressDialog(Context context) {
		super(context);
		this.mContext = context;
		
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

   /**
    * Returns the inner dialog, or null if show was never called on this object.
    */
   public CustomProgressDialog dismiss(CharSequence message){
	   
	   
	   if (dialog != null) {
		   dialog.dismiss();

	   }
	   
	   
	   return dialog;
   }
	
	public CustomProgressDialog show(CharSequence message){
		
		dialog = new CustomProgressDialog(mContext, R.style.TransparentProgressDialog);
		dialog.setContentView(R.layout.custom_dialog);
		progress1 = (MaterialProgressBar) dialog.findViewById(R.id.progress1);
		progress1.setColorSchemeResources(R.color.matCircularProgress_FirstColor, R.color.matCircularProgress_SecondColor, R.color.matCircularProgress_ThirdColor, R.color.matCircularProgress_FourthColor);
		// Not cancelable, so the back button cannot close the spinner; only dismiss does.
		dialog.setCancelable(false);
		
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dims the screen behind the spinner to 20 percent and centers it in its window.
		lp.dimAmount=0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		if (dialog != null) {
			dialog.show();
		}
		return dialog;
	}
}
