/*
 * Supplies a Gallery with one rounded image view per entry of a photo-name array, each sized to
 * half the screen width by a quarter of its height. getView builds a fresh view on every call,
 * sets the shared BitmapManager placeholder, then asks BitmapManager to load the image from the
 * PICTURE_URL string prefix followed by the name.
 */
package com.rendalin.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rendalin.activities.R;
import com.rendalin.activities.SplashScreen;

public class ImageAdapter extends BaseAdapter {
	private Context		   myContext;
	private String[]  myRemoteImages;
	
	public ImageAdapter(Context c, String[] photos) {
		myContext = c;
		myRemoteImages = photos;
	}
	public int getCount() {
		return myRemoteImages.length;
	}
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewRounded img = new ImageViewRounded(myContext);
		img.setAdjustViewBounds(true);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder lives on the BitmapManager singleton, so setting it here replaces
		// whatever any other adapter set before.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(
				myContext.getResources(), R.drawable.image_detail2));
		BitmapManager.INSTANCE.loadBitmap(
				myContext.getString(R.string.PICTURE_URL) + myRemoteImages[position],
				img, SplashScreen.mScreenWidth / 2,
				SplashScreen.mScreenHeight / 4);
		
		img.setLayoutParams( new Gallery.LayoutParams(SplashScreen.mScreenWidth/2,SplashScreen.mScreenHeight/4));
	
		img.setBackgroundColor(0x22FFFFFF);
		return img;
	}
	
	public float getScale(boolean focused, int offset) {
		// Halves the scale for each step away from the selected item: offset 0 gives 1, offset -2
		// or 2 gives 0.25.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
	
	
}
