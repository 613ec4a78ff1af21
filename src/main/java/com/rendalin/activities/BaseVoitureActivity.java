package com.rendalin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rendalin.dialog.AlertMessage;

public class BaseVoitureActivity extends Activity {
	
	/*
	 * activity can set this to false if he wants to 
	 * exit by calling finish() 
	 * otherwise,a pop up asking user for 
	 * confirmation of exiting the application is shown
	 */
	public boolean exitOnKeyDown = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	public void setExitOnKeyDownFalse(){
		exitOnKeyDown = false;
	}
	
	/**
	 * When exitOnKeyDown is true, Back shows a confirmation and finishes only on OK. When it is
	 * false, Back finishes at once. Other keys return false, so default handling still runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean eventConsumed = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK &&  exitOnKeyDown){
			AlertMessage exitDialog = new AlertMessage(this) {
	
				@Override
				public void onOk() {
					BaseVoitureActivity.this.finish();			
				}
	
				@Override
				public void onCancel() {
					
				}
			};
			exitDialog.showCancelable(getString(R.string.exit_msg), 
					getString(R.string.app_name), 
					getString(R.string.ok), 
					getString(R.string.cancel));
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		} else
			eventConsumed = false;
		
		return eventConsumed;
		}
}
