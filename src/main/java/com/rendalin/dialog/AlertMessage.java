/*
 * Shows custom dialogs built with CustomDialog.Builder: an image viewer, a message with OK, an
 * OK/cancel confirmation and a numeric entry field. Button presses are passed to the subclass
 * through onOk and onCancel, which it must implement. The static dialog and edit fields hold the
 * builder and input field from the latest showImage or showNumberDialog call, and are shared by
 * all instances.
 */
package com.rendalin.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendalin.activities.R;
import com.rendalin.activities.SplashScreen;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ImageViewRounded;

public abstract class AlertMessage {
  /**
   * Replaced on each showNumberDialog call. onOk reads the value typed here.
   */
  public static EditText edit;
  /**
   * Only showImage and showNumberDialog set this; show and showCancelable use local builders.
   */
  public static CustomDialog.Builder dialog;

  
    Context context;
    public AlertMessage(Context ctx) {
		context=ctx;
    }

    public void showImage(String title,String Url)
    {
    	LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout layout =  (LinearLayout) inflater.inflate(R.layout.image_galerie,null);
    	ImageViewRounded img=(ImageViewRounded)layout.findViewById(R.id.imgGalerieAnnonce);
    	// Sized from the screen: on 480 by 800 the view is 410 by 400 and the bitmap is requested
    	// at 410 by 330.
    	img.setLayoutParams(new LinearLayout.LayoutParams(SplashScreen.mScreenWidth- 70,SplashScreen.mScreenHeight/2));
    	// This changes the placeholder on the shared BitmapManager, so later loads elsewhere use
    	// image_detail until another placeholder is set.
    	BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.image_detail));
        BitmapManager.INSTANCE.loadBitmap(Url, img, SplashScreen.mScreenWidth- 70, SplashScreen.mScreenHeight/2-70);
    	dialog = new CustomDialog.Builder(context);
		dialog.setTitle(title)
				.setContentView(layout)
		        .setCancelable(true);
		// No buttons are added, so this dialog never calls onOk or onCancel.
		dialog.create().show();
		
    }
	/**
	 * Takes the message first and the title second.
	 */
	public void show(String message,String title) {
		CustomDialog.Builder dialogPerso2 = new CustomDialog.Builder(context);
		dialogPerso2
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								// The dialog is dismissed before onOk runs, so onOk can open a new
								// dialog.
								onOk();
							}
						});
		dialogPerso2.create().show();
	}
	public void showCancelable(String message,String title,String ok,String cancel) {
		CustomDialog.Builder dialogPerso2 = new CustomDialog.Builder(context);
		dialogPerso2
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								onOk();
							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								onCancel();
							}
						}).setCancelable(true);
		dialogPerso2.create().show();
	}
	public void showNumberDialog(String title,String lastvalue)
	{
		LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout layout =  (LinearLayout) inflater.inflate(R.layout.price_layout,null);
    	edit=(EditText)layout.findViewById(R.id.editKm);
    	// "-1" means no previous value and leaves the field empty; lastvalue must not be null.
    	if(!lastvalue.equals("-1"))
    		edit.setText(lastvalue);
    	else edit.setText("");
		dialog = new CustomDialog.Builder(context);
		dialog.setTitle(title)
				.setContentView(layout)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								onOk();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								// Cancel here only dismisses, without calling onCancel, unlike
								// showCancelable.
								dialog.dismiss();
							}
						});
		dialog.create().show();
		
	}
	    public abstract void onOk();
	    public abstract void onCancel();


}
