/*
 * Runs subclass work on a new thread behind a non-cancelable progress dialog, but only when
 * ChecKConnection reports a connection; otherwise it shows a MyToast. DoTraitemnt shows the
 * dialog, calls onLoadStarted on the worker thread, dismisses the dialog, then posts
 * onLoadFinished back through the Handler.
 */
package com.rendalin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalin.activities.R;
import com.rendalin.widget.MyToast;

public abstract class ProgressTraitment {
	 private Dialog myProgressDialog;
	 /**
	  * Built when the instance is constructed, so onLoadFinished runs on the looper of the
	  * constructing thread.
	  */
	 final Handler uiThreadCallback = new Handler();
	 private  Context context;
	 public ProgressTraitment(Context context)
	 {
		 this.context=context;
	 }
	 public void DoTraitemnt(String Message,String Title)
	 {   
		 	
		 ChecKConnection c=new ChecKConnection(context);
		 if (c.verifierconnexion())
		 {
		 	myProgressDialog = new Dialog(context,R.style.progress_dialog);
		 	myProgressDialog.setContentView(R.layout.progress_dialog);
		 	TextView message=(TextView)myProgressDialog.findViewById(R.id.lblMessage);
		 	message.setText(Message);
		 	myProgressDialog.setCancelable(false);
		 	myProgressDialog.show();
		    final Runnable runInUIThread = new Runnable() {
		    public void run() {
		    	onLoadFinished();
		    }
		 };
		 
		 Thread loadInNewThread = new Thread() {
		    @Override
		    public void run() {
		 	  // Gives the worker thread its own Looper so onLoadStarted can create Handlers there.
		 	  Looper.prepare();
		 	  onLoadStarted();
		 	  myProgressDialog.dismiss();
			  myProgressDialog = null;
			  // Posted only after onLoadStarted returns, so onLoadFinished can rely on its
			  // results.
			  uiThreadCallback.post(runInUIThread); 
		    }
		 };
		 loadInNewThread.start();
	 }
		 else 
		{ new MyToast(context,context.getString(R.string.bad_connectivity),Toast.LENGTH_SHORT);}
	 }
	 public Context getContext() {
			return context;
		}
		public void setContext(Context context) {
			this.context = context;
		}
	 public  abstract void onLoadStarted();
	
	 public abstract void onLoadFinished();
}
