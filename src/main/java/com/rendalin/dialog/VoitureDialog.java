/*
 * Builds wheel-picker dialogs from Propertie lists: a single picker, or a min/max pair checked as
 * a numeric range. It also offers plain message and confirmation dialogs. OK reports to the
 * subclass through onOk. The picker views and the latest builder are kept in static fields that
 * each getDialog call overwrites, so they always refer to the dialog built most recently. Every
 * wheel move plays a click from a SoundPool that all instances share. The getDialog methods return
 * a built Dialog that the caller must show.
 */
package com.rendalin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalin.activities.R;
import com.rendalin.activities.SplashScreen;
import com.rendalin.adapters.PropertiesWheelAdapter;
import com.rendalin.object.Propertie;
import com.rendalin.widget.MyToast;
import com.rendalin.widget.wheelview.OnWheelChangedListener;
import com.rendalin.widget.wheelview.WheelView;

import java.util.ArrayList;

public abstract class VoitureDialog {

	Context context;
	/**
	 * Static so code outside the instance can read the wheel's current item after OK; overwritten
	 * by each getDialog call.
	 */
	public static WheelView pickerView;
	public static WheelView pickerView1;
	public static WheelView pickerView2;
	public static int selectedPosition;
	public static String selectedItem;

	public final static int REGION = 0;
	public final static int CATEGORIE = 1;
	public final static int CARBURANT = 2;
	public final static int AIRBAG = 3;
	public final static int PEINTURE = 4;
	public final static int TRANSMISSON = 5;
	public final static int TYPE_INTERIEUR = 6;
	public static CustomDialog.Builder dialog;
	private static SoundPool soundPool;
	private static int clickSoundId;

	/**
	 * Each instance releases and replaces the static SoundPool (10 streams, system stream) that
	 * every instance shares. The click sound loads asynchronously.
	 */
	public VoitureDialog(Context ctx) {
		context = ctx;
		// The old pool is released before a new one replaces it, so only the newest pool stays
		// alive for all instances.
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
		clickSoundId = soundPool.load(context, R.raw.click_sound, 1);
	}

	public Dialog getDialog(ArrayList<Propertie> propertie, String title) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.gouv_accueil, null);
		pickerView = (WheelView) layout.findViewById(R.id.wheelview);
		// Shows three rows, sized to the screen width minus 40 and a third of its height: 440 by
		// 266 on a 480 by 800 screen.
		pickerView.setVisibleItems(3);
		pickerView.setLayoutParams(new LinearLayout.LayoutParams(
				SplashScreen.mScreenWidth - 40,
				SplashScreen.mScreenHeight / 3));
		PropertiesWheelAdapter adapter = new PropertiesWheelAdapter(
				context, propertie);
		adapter.setTextSize(15);
		pickerView.setViewAdapter(adapter);
		pickerView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Passes the signed step count: a move from item 2 to item 5 passes 3.
				playSound(newValue - oldValue);
			}
		});

		// Every dialog opens with the first item selected.
		pickerView.setCurrentItem(0);
		dialog = new CustomDialog.Builder(context);
		dialog.setTitle(title)
				.setContentView(layout)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								onOk();
							}
						}).setCancelable(true);
		// Returned unshown; the caller shows it and reads pickerView in onOk.
		return dialog.create();
	}

	public Dialog getDialog2Picker(final ArrayList<Propertie> propertie,
			String title, String maxValue, String minValue) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.two_picker, null);
		// The labels take the texts passed as minValue and maxValue; this method does not read
		// them.
		TextView min = (TextView) layout.findViewById(R.id.min);
		min.setText(minValue);
		TextView max = (TextView) layout.findViewById(R.id.max);
		max.setText(maxValue);
		pickerView1 = (WheelView) layout.findViewById(R.id.wheelview1);
		pickerView1.setVisibleItems(3);
		// Each wheel takes half the screen width minus 20: 220 pixels on a 480 pixel screen.
		pickerView1.setLayoutParams(new LinearLayout.LayoutParams(
				SplashScreen.mScreenWidth / 2 - 20,
				SplashScreen.mScreenHeight / 3));
		PropertiesWheelAdapter adapter = new PropertiesWheelAdapter(
				context, propertie);
		adapter.setTextSize(15);
		pickerView1.setViewAdapter(adapter);
		pickerView1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playSound(newValue - oldValue);
			}
		});

		pickerView1.setCurrentItem(0);

		pickerView2 = (WheelView) layout.findViewById(R.id.wheelview2);
		pickerView2.setVisibleItems(3);
		pickerView2.setLayoutParams(new LinearLayout.LayoutParams(
				SplashScreen.mScreenWidth / 2 - 20,
				SplashScreen.mScreenHeight / 3));
		adapter.setTextSize(15);
		// Both wheels share one adapter and so list the same values.
		pickerView2.setViewAdapter(adapter);
		pickerView2.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playSound(newValue - oldValue);
			}
		});

		pickerView2.setCurrentItem(0);

		dialog = new CustomDialog.Builder(context);
		dialog.setTitle(title)
				.setContentView(layout)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								// If either wheel is on index 0, the range check is skipped and OK
								// closes the dialog at once.
								if (pickerView1.getCurrentItem() != 0
										&& pickerView2.getCurrentItem() != 0) {
									// The chosen names must be integer text, or parseInt throws
									// NumberFormatException, which this listener does not catch.
									int max = Integer
											.parseInt(propertie
													.get(
															pickerView2
																	.getCurrentItem())
													.getName());
									int min = Integer
											.parseInt(propertie
													.get(
															pickerView1
																	.getCurrentItem())
													.getName());
									// Only a strict min > max is rejected: min 5000 and max 3000
									// build a MyToast with price_error and keep the dialog open
									// without calling onOk, while equal values pass.
									if (min > max)
										new MyToast(
												context,
												context.getString(R.string.price_error),
												Toast.LENGTH_SHORT);
									else {
										dialog.dismiss();
										onOk();
									}
								} else {
									dialog.dismiss();
									onOk();
								}
							}
						}).setCancelable(true);
		return dialog.create();
	}

	public void show(String message, String title) {
		CustomDialog.Builder dialogPerso2 = new CustomDialog.Builder(context);
		dialogPerso2
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								onOk();
							}
						});
		dialogPerso2.create().show();
	}

	public void showCancelable(String message, String title, String ok,
			String cancel) {
		CustomDialog.Builder dialogPerso2 = new CustomDialog.Builder(context);
		dialogPerso2.setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onOk();
					}
				})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								// Cancel only dismisses; this class has no cancel callback.
								dialog.dismiss();

							}
						});
		dialogPerso2.create().show();
	}

	/**
	 * Receives the steps moved. Any move plays one click. Volume is 0.03 on both channels, with
	 * no loop and normal rate.
	 */
	private void playSound(int nicksChanged) {
		int sounds = Math.min(1, Math.abs(nicksChanged));
		for (int i = 0; i < sounds; i++) {
			soundPool.play(clickSoundId, (float) 0.03, (float) 0.03, 0, 0,
					1);
		}
	}

	public abstract void onOk();

}
