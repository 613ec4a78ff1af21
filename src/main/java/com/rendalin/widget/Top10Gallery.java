/*
 * Fills a looping Gallery with remote images and shows the title of the selected item in a text
 * view. The constructor copies the picture names into an array, finds the gallery and title view
 * inside the given view, then setViews attaches the inner adapter and registers this object as the
 * selection listener. The adapter reports Integer.MAX_VALUE items and maps each position onto an
 * image by modulo, so scrolling wraps around; onItemSelected maps positions onto titles the same
 * way, using the size of the titles list.
 */
package com.rendalin.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalin.activities.R;
import com.rendalin.activities.SplashScreen;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ImageViewRounded;

import java.util.ArrayList;

public class Top10Gallery implements AdapterView.OnItemSelectedListener {
	private String[] pictureNames;
	private ArrayList<String> titles;
	private Gallery myGallery;
	private TextView titleTxt;
	private Context context;

	
	public Top10Gallery(Context ctx, ArrayList<String> pictures,
			ArrayList<String> titles, View myView) {
		context = ctx;
		// The adapter indexes a String array, so the list is copied into one.
		pictureNames = new String[pictures.size()];
		for (int i = 0; i < pictures.size(); i++)
			pictureNames[i] = pictures.get(i);

		this.titles = titles;
		myGallery = (Gallery) myView.findViewById(R.id.galerytop);
		titleTxt = (TextView) myView.findViewById(R.id.txt_title_annonce);

		setViews();
	}
	private void setViews() {
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.image));
		myGallery.setAdapter(new ImageAdapter(context, pictureNames));

		if (pictureNames.equals(null)== false) {
			// Starts on the second image only when there are more than two names; with exactly two
			// the gallery stays on index 0.
			if((pictureNames.length>2)&&(pictureNames[1].equals(null)==false)){
				myGallery.setSelection(1);}
		}
		
		
		myGallery.setOnItemSelectedListener(this);
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {
		int configPos;
		// Requires a non-empty titles list, since the modulo divides by its size; with 5 titles,
		// position 12 shows titles.get(2).
		if(pos >= titles.size()){
		configPos = pos%titles.size();}
		else{ configPos=pos;}
		
		titleTxt.setText(titles.get(configPos));
		
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/**
	 * As an inner class it reads the outer context for the URL prefix while using myContext for
	 * views and resources.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context myContext;
		private String[] myRemoteImages;

		public ImageAdapter(Context c, String[] photos) {
			myContext = c;
			myRemoteImages = photos;
		}

		// Practically endless count; positions wrap around the images so the gallery loops
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			int configPos;
			// Same wrap as onItemSelected, but over the image count: with 4 images, position 9
			// returns 1.
			if(position >= myRemoteImages.length){
			configPos = position%myRemoteImages.length;}
			else{ configPos=position;}

			return configPos;
		}

		public long getItemId(int position) {
			int configPos;
			if(position >= myRemoteImages.length){
			configPos = position%myRemoteImages.length;}
			else{ configPos=position;}

			return configPos;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewRounded img = new ImageViewRounded(myContext);
			
			int configPos;
			if(position >= myRemoteImages.length){
			configPos = position%myRemoteImages.length;}
			else{ configPos=position;}

			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapManager.INSTANCE.setPlaceholder(BitmapFactory
					.decodeResource(myContext.getResources(),
							R.drawable.image));
			// The bitmap is requested at half the screen width by a quarter of its height, larger
			// than the quarter-width by one-seventh-height cell it is laid out in.
			BitmapManager.INSTANCE
					.loadBitmap(
							context.getString(R.string.PICTURE_URL)
									+ myRemoteImages[configPos],
							img, SplashScreen.mScreenWidth / 2,
							SplashScreen.mScreenHeight / 4);
			img.setLayoutParams(new Gallery.LayoutParams(
					
					SplashScreen.mScreenWidth / 4,
					SplashScreen.mScreenHeight /7));
			img.setBackgroundColor(0x22FFFFFF);
			return img;
		}

		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
	}

	/**
	 * Swapping the gallery through the setter below does not move the adapter or listener that
	 * setViews attached to the original one.
	 */
	public Gallery getMyGallery() {
		return myGallery;
	}

	public void setMyGallery(Gallery myGallery) {
		this.myGallery = myGallery;
	}
	
		
	}
