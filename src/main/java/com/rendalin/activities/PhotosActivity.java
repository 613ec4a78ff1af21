/*
 * Lets the user fill up to six ordered photo slots and hands the chosen images back to the
 * activity that launched it. Each slot is made of a Bitmap field, an ImageView and an int modified
 * flag, which are kept in step by onCreate, onClick and onActivityResult. Upload buttons record
 * the slot's request code and open dialog 222, which starts a gallery pick or a camera capture
 * that writes into a temp file on external storage. onActivityResult decodes that file, scales it
 * and stores it in the slot. Validate or Back copy every slot into the launching intent and finish
 * with result code 753.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.rendalin.dialog.CustomDialog;
import com.rendalin.util.BitmapManager;
import com.rendalin.widget.MyToast;

import java.io.File;
import java.io.IOException;

public class PhotosActivity extends Activity implements View.OnClickListener {

	/**
	 * Slot images that are returned to the caller; null marks an empty slot, and the upload
	 * buttons refuse slot N unless slots 1 to N-1 are all non-null.
	 */
	private Bitmap mBitmap1 = null;
	private Bitmap mBitmap2 = null;
	private Bitmap mBitmap3 = null;
	private Bitmap mBitmap4 = null;
	private Bitmap mBitmap5 = null;
	private Bitmap mBitmap6 = null;

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	
	/**
	 * Builders kept from onCreateDialog; dialog 222 is the album-or-camera choice and dialog 111
	 * is the connection error notice.
	 */
	private CustomDialog.Builder dialogPerso222;
	private CustomDialog.Builder dialogPerso111;
	
	/**
	 * Set to one of the PHOTO constants just before showDialog(222), and read by the dialog
	 * listeners at click time, so the latest upload button decides which slot the result fills.
	 */
	private int photoRequestCode = 0;
	/**
	 * Read from the "provenance" extra; onCreate and the result code both call equals on it, so
	 * the extra must be present, and only "editer" turns on the remote photos and the modified
	 * flags.
	 */
	private String provenance;
	private MoPubView moPubView;
	
	/**
	 * 1 once a slot has been deleted or given a new photo, or when the caller passed 1; these are
	 * returned only in "editer" mode.
	 */
	private int img1_modif = 0;
	private int img2_modif = 0;
	private int img3_modif = 0;
	private int img4_modif = 0;
	private int img5_modif = 0;
	private int img6_modif = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos);
		RendaLinActivity.sendAndSaveViewAnalytics("/Android: Ajout des photos");
		loadMoPubAd();
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img6 = (ImageView) findViewById(R.id.img6);
		
		// getExtras() is dereferenced with no check, so the launching intent must carry at least
		// one extra.
		provenance = getIntent().getExtras().getString("provenance");
		
		if(provenance.equals("editer")){
			
			BitmapManager.INSTANCE.setPlaceholder(null);
			
			// Stays 0 when no "sPhotos" array was passed, so no remote load happens for any slot.
			int sPhotosLength = 0;
			String[] sPhotos = getIntent().getExtras().getStringArray("sPhotos");
			if(sPhotos != null) sPhotosLength = sPhotos.length;
			
			// A slot the caller marks as modified shows the bitmap it passed, or the bundled
			// placeholder if none was passed. An unmodified slot with a matching sPhotos entry
			// loads that remote picture into the view. For example, with two entries and no flags,
			// slots 1 and 2 load from the server, and slots 3 to 6 keep whatever "bitmapN" extra
			// came in without showing it.
			img1_modif = getIntent().getExtras().getInt("image1_modif");
			mBitmap1 = getIntent().getParcelableExtra("bitmap1");
			if(img1_modif==1){
				if(mBitmap1 != null){
					img1.setImageBitmap(mBitmap1);
				}else{
					img1.setImageDrawable(getResources().getDrawable(R.drawable.img_1));
				}
			}else{
				if(sPhotosLength>0){
					// The URL is the PICTURE_URL string plus the entry, requested at half the
					// screen width and a quarter of the screen height as recorded by SplashScreen.
					BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+sPhotos[0], img1, SplashScreen.mScreenWidth/2, SplashScreen.mScreenHeight/4);
					// The field gets the bundled img_1 image, not the downloaded one, so the slot
					// counts as filled for the ordering check and comes back non-null.
					mBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_1);
				}				
			}
			
			img2_modif = getIntent().getExtras().getInt("image2_modif");
			mBitmap2 = getIntent().getParcelableExtra("bitmap2");
			if(img2_modif==1){
				if(mBitmap2 != null){
					img2.setImageBitmap(mBitmap2);
				}else{
					img2.setImageDrawable(getResources().getDrawable(R.drawable.img_2));
				}
			}else{
				if(sPhotosLength>1){
					BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+sPhotos[1], img2, SplashScreen.mScreenWidth/2, SplashScreen.mScreenHeight/4);
					mBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_2);
				}				
			}
			
			img3_modif = getIntent().getExtras().getInt("image3_modif");
			mBitmap3 = getIntent().getParcelableExtra("bitmap3");
			if(img3_modif==1){
				if(mBitmap3 != null){
					img3.setImageBitmap(mBitmap3);
				}else{
					img3.setImageDrawable(getResources().getDrawable(R.drawable.img_3));
				}
			}else{
				if(sPhotosLength>2){
					BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+sPhotos[2], img3, SplashScreen.mScreenWidth/2, SplashScreen.mScreenHeight/4);
					mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.img_3);
				}				
			}
			
			img4_modif = getIntent().getExtras().getInt("image4_modif");
			mBitmap4 = getIntent().getParcelableExtra("bitmap4");
			if(img4_modif==1){
				if(mBitmap4 != null){
					img4.setImageBitmap(mBitmap4);
				}else{
					img4.setImageDrawable(getResources().getDrawable(R.drawable.img_4));
				}
			}else{
				if(sPhotosLength>3){
					BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+sPhotos[3], img4, SplashScreen.mScreenWidth/2, SplashScreen.mScreenHeight/4);
					mBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.img_4);
				}				
			}
			
			img5_modif = getIntent().getExtras().getInt("image5_modif");
			mBitmap5 = getIntent().getParcelableExtra("bitmap5");
			if(img5_modif==1){
				if(mBitmap5 != null){
					img5.setImageBitmap(mBitmap5);
				}else{
					img5.setImageDrawable(getResources().getDrawable(R.drawable.img_5));
				}
			}else{
				if(sPhotosLength>4){
					BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+sPhotos[4], img5, SplashScreen.mScreenWidth/2, SplashScreen.mScreenHeight/4);
					mBitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.img_5);
				}				
			}
			
			img6_modif = getIntent().getExtras().getInt("image6_modif");
			mBitmap6 = getIntent().getParcelableExtra("bitmap6");
			if(img6_modif==1){
				if(mBitmap6 != null){
					img6.setImageBitmap(mBitmap6);
				}else{
					img6.setImageDrawable(getResources().getDrawable(R.drawable.img_6));
				}
			}else{
				if(sPhotosLength>5){
					BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+sPhotos[5], img6, SplashScreen.mScreenWidth/2, SplashScreen.mScreenHeight/4);
					mBitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.img_6);
				}				
			}
			
		}else{
			
			// Outside "editer" mode only the passed bitmaps are shown, and every modified flag
			// stays 0.
			mBitmap1 = getIntent().getParcelableExtra("bitmap1");
			if(mBitmap1!=null) img1.setImageBitmap(mBitmap1);
			mBitmap2 = getIntent().getParcelableExtra("bitmap2");
			if(mBitmap2!=null) img2.setImageBitmap(mBitmap2);
			mBitmap3 = getIntent().getParcelableExtra("bitmap3");
			if(mBitmap3!=null) img3.setImageBitmap(mBitmap3);
			mBitmap4 = getIntent().getParcelableExtra("bitmap4");
			if(mBitmap4!=null) img4.setImageBitmap(mBitmap4);
			mBitmap5 = getIntent().getParcelableExtra("bitmap5");
			if(mBitmap5!=null) img5.setImageBitmap(mBitmap5);
			mBitmap6 = getIntent().getParcelableExtra("bitmap6");
			if(mBitmap6!=null) img6.setImageBitmap(mBitmap6);
			
		}
		
		// One variable is reused for each button because only the listener registration matters;
		// all upload and delete buttons share the onClick below.
		Button btnTelechargement;
		btnTelechargement = (Button) findViewById(R.id.btnTelecharger1);
		btnTelechargement.setOnClickListener(this);
		
		btnTelechargement = (Button) findViewById(R.id.btnTelecharger2);
		btnTelechargement.setOnClickListener(this);
		
		btnTelechargement = (Button) findViewById(R.id.btnTelecharger3);
		btnTelechargement.setOnClickListener(this);
		
		btnTelechargement = (Button) findViewById(R.id.btnTelecharger4);
		btnTelechargement.setOnClickListener(this);
		
		btnTelechargement = (Button) findViewById(R.id.btnTelecharger5);
		btnTelechargement.setOnClickListener(this);
		
		btnTelechargement = (Button) findViewById(R.id.btnTelecharger6);
		btnTelechargement.setOnClickListener(this);
		
		Button btnSuppression = (Button) findViewById(R.id.btnSupprimer1);
		btnSuppression.setOnClickListener(this);
		
		btnSuppression = (Button) findViewById(R.id.btnSupprimer2);
		btnSuppression.setOnClickListener(this);
		
		btnSuppression = (Button) findViewById(R.id.btnSupprimer3);
		btnSuppression.setOnClickListener(this);
		
		btnSuppression = (Button) findViewById(R.id.btnSupprimer4);
		btnSuppression.setOnClickListener(this);
		
		btnSuppression = (Button) findViewById(R.id.btnSupprimer5);
		btnSuppression.setOnClickListener(this);
		
		btnSuppression = (Button) findViewById(R.id.btnSupprimer6);
		btnSuppression.setOnClickListener(this);
		
		Button btn = (Button) findViewById(R.id.btnValider);
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.btnAnnuler);
		btn.setOnClickListener(this);
	}

	/**
	 * Dispatches on the view id: Validate returns the slots, Cancel leaves, upload buttons check
	 * slot order and open the source dialog, and delete buttons empty a slot.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnValider:
			
			// The launching intent itself becomes the result, so any extra the caller sent comes
			// back unchanged beside the new keys. The return keys "mBitmapN" and "imgN_modif"
			// differ from the incoming "bitmapN" and "imageN_modif".
			Intent returnIntent = getIntent();
			if(returnIntent.hasExtra("mBitmap1")) returnIntent.removeExtra("mBitmap1");
			returnIntent.putExtra("mBitmap1", mBitmap1 );
			if(returnIntent.hasExtra("mBitmap2")) returnIntent.removeExtra("mBitmap2");
			returnIntent.putExtra("mBitmap2", mBitmap2 );
			if(returnIntent.hasExtra("mBitmap3")) returnIntent.removeExtra("mBitmap3");
			returnIntent.putExtra("mBitmap3", mBitmap3 );
			if(returnIntent.hasExtra("mBitmap4")) returnIntent.removeExtra("mBitmap4");
			returnIntent.putExtra("mBitmap4", mBitmap4 );
			if(returnIntent.hasExtra("mBitmap5")) returnIntent.removeExtra("mBitmap5");
			returnIntent.putExtra("mBitmap5", mBitmap5 );
			if(returnIntent.hasExtra("mBitmap6")) returnIntent.removeExtra("mBitmap6");
			returnIntent.putExtra("mBitmap6", mBitmap6 );
			// The flags travel back only in "editer" mode, matching the only mode in which
			// onCreate reads them.
			if(provenance.equals("editer")){
				if(returnIntent.hasExtra("img1_modif")) returnIntent.removeExtra("img1_modif");
				returnIntent.putExtra("img1_modif", img1_modif );
				if(returnIntent.hasExtra("img2_modif")) returnIntent.removeExtra("img2_modif");
				returnIntent.putExtra("img2_modif", img2_modif );
				if(returnIntent.hasExtra("img3_modif")) returnIntent.removeExtra("img3_modif");
				returnIntent.putExtra("img3_modif", img3_modif );
				if(returnIntent.hasExtra("img4_modif")) returnIntent.removeExtra("img4_modif");
				returnIntent.putExtra("img4_modif", img4_modif );
				if(returnIntent.hasExtra("img5_modif")) returnIntent.removeExtra("img5_modif");
				returnIntent.putExtra("img5_modif", img5_modif );
				if(returnIntent.hasExtra("img6_modif")) returnIntent.removeExtra("img6_modif");
				returnIntent.putExtra("img6_modif", img6_modif );
			}
			// The caller must test for 753, not RESULT_OK; onKeyDown sends the same code and
			// payload.
			setResult(753, returnIntent);
			finish();
			break;
		// No setResult here, so the caller receives Android's default RESULT_CANCELED and none of
		// the changes.
		case R.id.btnAnnuler:
			finish();
			break;
		// Slot 1 has no ordering precondition.
		case R.id.btnTelecharger1:
			photoRequestCode = PHOTO1;
			showDialog(222);
			break;
		// Deleting does not shift the later slots. With slots 1 to 3 filled, deleting slot 2
		// leaves slot 3 in place, and uploads to slots 3 to 6 are refused until slot 2 is filled
		// again.
		case R.id.btnSupprimer1:
			img1.setImageDrawable(getResources().getDrawable(R.drawable.img_1));
			mBitmap1 = null;
			img1_modif = 1;
			break;
		case R.id.btnTelecharger2:
			// The ordering rule: slot N may be uploaded only when every lower slot holds a bitmap;
			// otherwise a toast is shown and no dialog opens.
			if(mBitmap1 == null){
				new MyToast(this, "Veuillez suivre l'ordre des photos.", Toast.LENGTH_SHORT);
			}else{
				photoRequestCode = PHOTO2;
				showDialog(222);
			}
			break;
		case R.id.btnSupprimer2:
			img2.setImageDrawable(getResources().getDrawable(R.drawable.img_2));
			mBitmap2 = null;
			img2_modif = 1;
			break;
		case R.id.btnTelecharger3:
			if(mBitmap1 == null || mBitmap2 == null){
				new MyToast(this, "Veuillez suivre l'ordre des photos.", Toast.LENGTH_SHORT);
			}else{
				photoRequestCode = PHOTO3;
				showDialog(222);
			}
			break;
		case R.id.btnSupprimer3:
			img3.setImageDrawable(getResources().getDrawable(R.drawable.img_3));
			mBitmap3 = null;
			img3_modif = 1;
			break;
		case R.id.btnTelecharger4:
			if(mBitmap1 == null || mBitmap2 == null || mBitmap3 == null){
				new MyToast(this, "Veuillez suivre l'ordre des photos.", Toast.LENGTH_SHORT);
			}else{
				photoRequestCode = PHOTO4;
				showDialog(222);
			}
			break;
		case R.id.btnSupprimer4:
			img4.setImageDrawable(getResources().getDrawable(R.drawable.img_4));
			mBitmap4 = null;
			img4_modif = 1;
			break;
		case R.id.btnTelecharger5:
			if(mBitmap1 == null || mBitmap2 == null || mBitmap3 == null || mBitmap4 == null){
				new MyToast(this, "Veuillez suivre l'ordre des photos.", Toast.LENGTH_SHORT);
			}else{
				photoRequestCode = PHOTO5;
				showDialog(222);
			}
			break;
		case R.id.btnSupprimer5:
			img5.setImageDrawable(getResources().getDrawable(R.drawable.img_5));
			mBitmap5 = null;
			img5_modif = 1;
			break;
		case R.id.btnTelecharger6:
			if(mBitmap1 == null || mBitmap2 == null || mBitmap3 == null || mBitmap4 == null || mBitmap5 == null){
				new MyToast(this, "Veuillez suivre l'ordre des photos.", Toast.LENGTH_SHORT);
			}else{
				photoRequestCode = PHOTO6;
				showDialog(222);
			}
			break;	
		case R.id.btnSupprimer6:
			img6.setImageDrawable(getResources().getDrawable(R.drawable.img_6));
			mBitmap6 = null;
			img6_modif = 1;
			break;
		default:
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id) {
		
		// Notice with a single OK button that only dismisses.
		case 111:
			dialogPerso111 = new CustomDialog.Builder(this);
			dialogPerso111.setTitle("Problème de connexion")
				.setMessage("Veuillez vérifier votre connexion Internet.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
			
			dialog = dialogPerso111.create();
			break;
			
		// Offers the album or the camera for the slot held in photoRequestCode.
		case 222:
			dialogPerso222 = new CustomDialog.Builder(this);
			dialogPerso222.setTitle(getString(R.string.annonce_photos))
				.setMessage(getString(R.string.msg_photo))
				.setPositiveButton(getString(R.string.album), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                // A fresh timestamped name each time means getTempFile creates a new empty
	                // file, so onActivityResult's length check passes only when the other app has
	                // actually written an image into it.
	                TEMP_PHOTO_FILE = "temp_voiture_"  + String.valueOf(System.currentTimeMillis()) + ".jpg";
	                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                photoPickerIntent.setType("image/*");
	                // "crop" and "outputFormat" are plain extras that the receiving gallery app
	                // may honour or ignore.
	                photoPickerIntent.putExtra("crop", "true");
	                // getTempUri gives null when external storage is not mounted, after showing
	                // the storage toast.
	                photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
	                photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	                // The current slot's code is the request code, which routes the result to that
	                // slot in onActivityResult.
	                startActivityForResult(photoPickerIntent, photoRequestCode);
	            }
        		}).setNegativeButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same temp file scheme as the album branch, so both paths are decoded the same
                // way.
                TEMP_PHOTO_FILE = "temp_voiture_"  + String.valueOf(System.currentTimeMillis()) + ".jpg";
                Intent intentP = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentP.putExtra("crop", "true");
                intentP.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                intentP.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intentP, photoRequestCode);
            }
        });
			// Cancelling the dialog launches nothing and leaves every slot untouched.
			dialogPerso222.setCancelable(true);
			dialog = dialogPerso222.create();
			break;
		default:
		}
		return dialog;
	}
	
	/**
	 * Returns a file URI for TEMP_PHOTO_FILE, or null when no external storage is mounted; the
	 * second getTempFile call builds the same path because the name has not changed.
	 */
	private Uri getTempUri() {
        File tfile = getTempFile();
        if(tfile != null) return Uri.fromFile(getTempFile());
        else return null;
    }
    
    /**
     * Creates the empty target file on external storage. An IOException is swallowed, so a File
     * object is still returned; null comes back only when storage is not mounted.
     */
    private File getTempFile() {
       File file = null;
       if (isSDCARDMounted()) {
           file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
           try {
               file.createNewFile();
           } catch (IOException e) {
           }
       }
       return file;
   }
   
   /**
    * Shows the storage toast as a side effect whenever it returns false.
    */
   private boolean isSDCARDMounted() {
       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           return true;
       } else {
       	new MyToast(this, "Mémoire insuffisante, veuillez mettre une SD Carte.", Toast.LENGTH_SHORT);
       }
       return false;
   }
   
   /**
    * Request codes that tie an activity result to its slot; they only need to differ from one
    * another.
    */
   private static final int PHOTO1 = 11;
   private static final int PHOTO2 = 22;
   private static final int PHOTO3 = 33;
   private static final int PHOTO4 = 44;
   private static final int PHOTO5 = 55;
   private static final int PHOTO6 = 66;
   
   /**
    * Static, so it is shared by all instances of this activity; it is set before each launch and
    * read back when the result arrives.
    */
   private static String TEMP_PHOTO_FILE;
   
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case PHOTO1:
					// The image is read from the temp file, not from data, which a camera given
					// EXTRA_OUTPUT leaves null. A pick that wrote nothing there leaves the slot as it
					// was.
					if(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0){
						String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
						mBitmap1 = null;
						// A sample size of 4 decodes a quarter of each dimension, for example
						// 3264x2448 becomes 816x612, which keeps memory use down.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						options.inJustDecodeBounds = false;
						mBitmap1 = BitmapFactory.decodeFile(filePath, options);
						
						// The height is 100 dp converted to pixels, and the width keeps the
						// decoded aspect ratio. At density 2.0, height is 200 and width is
						// (200*816)/612 = 266.67, truncated to 266.
						float f = this.getResources().getDisplayMetrics().density;
						int height = (int) (100 * f);
						// decodeFile returns null for a file it cannot decode, and this line would
						// then throw on getWidth.
						int width = (int)(((double)(height*mBitmap1.getWidth()))/((double)mBitmap1.getHeight()));
						
						mBitmap1 = Bitmap.createScaledBitmap(mBitmap1, width, height, true);
						img1.setImageBitmap(mBitmap1);
						// Marks the slot as changed so the caller, in "editer" mode, knows to use
						// the new image.
						img1_modif = 1;
					}
					break;
				// PHOTO2 to PHOTO6 repeat the PHOTO1 steps, each into its own bitmap, view and
				// flag.
				case PHOTO2:
					if(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0){
						String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
						mBitmap2 = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						options.inJustDecodeBounds = false;
						mBitmap2 = BitmapFactory.decodeFile(filePath, options);
						
						float f = this.getResources().getDisplayMetrics().density;
						int height = (int) (100 * f);
						int width = (int)(((double)(height*mBitmap2.getWidth()))/((double)mBitmap2.getHeight()));
						
						mBitmap2 = Bitmap.createScaledBitmap(mBitmap2, width, height, true);
						img2.setImageBitmap(mBitmap2);
						img2_modif = 1;
					}
					break;
				case PHOTO3:
					if(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0){
						String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
						mBitmap3 = null;
						// inJustDecodeBounds is left at its default of false, so the decode
						// matches slots 1 and 2.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						mBitmap3 = BitmapFactory.decodeFile(filePath, options);
						
						float f = this.getResources().getDisplayMetrics().density;
						int height = (int) (100 * f);
						int width = (int)(((double)(height*mBitmap3.getWidth()))/((double)mBitmap3.getHeight()));
						
						mBitmap3 = Bitmap.createScaledBitmap(mBitmap3, width, height, true);
						img3.setImageBitmap(mBitmap3);
						img3_modif = 1;
					}
					break;
				case PHOTO4:
					if(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0){
						String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
						mBitmap4 = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						mBitmap4 = BitmapFactory.decodeFile(filePath, options);
						
						float f = this.getResources().getDisplayMetrics().density;
						int height = (int) (100 * f);
						int width = (int)(((double)(height*mBitmap4.getWidth()))/((double)mBitmap4.getHeight()));
						
						mBitmap4 = Bitmap.createScaledBitmap(mBitmap4, width, height, true);
						img4.setImageBitmap(mBitmap4);
						img4_modif = 1;
					}
					break;
				case PHOTO5:
					if(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0){
						String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
						mBitmap5 = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						mBitmap5 = BitmapFactory.decodeFile(filePath, options);
						
						float f = this.getResources().getDisplayMetrics().density;
						int height = (int) (100 * f);
						int width = (int)(((double)(height*mBitmap5.getWidth()))/((double)mBitmap5.getHeight()));
						
						mBitmap5 = Bitmap.createScaledBitmap(mBitmap5, width, height, true);
						img5.setImageBitmap(mBitmap5);
						img5_modif = 1;
					}
					break;
				case PHOTO6:
					if(new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE).length() > 0){
						String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
						mBitmap6 = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						mBitmap6 = BitmapFactory.decodeFile(filePath, options);
						
						float f = this.getResources().getDisplayMetrics().density;
						int height = (int) (100 * f);
						int width = (int)(((double)(height*mBitmap6.getWidth()))/((double)mBitmap6.getHeight()));
						
						mBitmap6 = Bitmap.createScaledBitmap(mBitmap6, width, height, true);
						img6.setImageBitmap(mBitmap6);
						img6_modif = 1;
					}
					break;
			}
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		
    		Intent returnIntent = getIntent();
			if(returnIntent.hasExtra("mBitmap1")) returnIntent.removeExtra("mBitmap1");
			returnIntent.putExtra("mBitmap1", mBitmap1 );
			if(returnIntent.hasExtra("mBitmap2")) returnIntent.removeExtra("mBitmap2");
			returnIntent.putExtra("mBitmap2", mBitmap2 );
			if(returnIntent.hasExtra("mBitmap3")) returnIntent.removeExtra("mBitmap3");
			returnIntent.putExtra("mBitmap3", mBitmap3 );
			if(returnIntent.hasExtra("mBitmap4")) returnIntent.removeExtra("mBitmap4");
			returnIntent.putExtra("mBitmap4", mBitmap4 );
			if(returnIntent.hasExtra("mBitmap5")) returnIntent.removeExtra("mBitmap5");
			returnIntent.putExtra("mBitmap5", mBitmap5 );
			if(returnIntent.hasExtra("mBitmap6")) returnIntent.removeExtra("mBitmap6");
			returnIntent.putExtra("mBitmap6", mBitmap6 );
			if(provenance.equals("editer")){
				if(returnIntent.hasExtra("img1_modif")) returnIntent.removeExtra("img1_modif");
				returnIntent.putExtra("img1_modif", img1_modif );
				if(returnIntent.hasExtra("img2_modif")) returnIntent.removeExtra("img2_modif");
				returnIntent.putExtra("img2_modif", img2_modif );
				if(returnIntent.hasExtra("img3_modif")) returnIntent.removeExtra("img3_modif");
				returnIntent.putExtra("img3_modif", img3_modif );
				if(returnIntent.hasExtra("img4_modif")) returnIntent.removeExtra("img4_modif");
				returnIntent.putExtra("img4_modif", img4_modif );
				if(returnIntent.hasExtra("img5_modif")) returnIntent.removeExtra("img5_modif");
				returnIntent.putExtra("img5_modif", img5_modif );
				if(returnIntent.hasExtra("img6_modif")) returnIntent.removeExtra("img6_modif");
				returnIntent.putExtra("img6_modif", img6_modif );
			}
			setResult(753, returnIntent);
			finish();
			
			return true;
    	}
    	else{
    		return false;
    	}	
    }
    
    /**
     * Binds the ad view declared in the layout and requests an ad for the unit id stored in the
     * string resources.
     */
    private void loadMoPubAd(){

    	moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
    }
    
    @Override
	protected void onDestroy() {
		moPubView.destroy();
		super.onDestroy();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	RendaLinActivity.sendAndSaveViewAnalytics("/Android: Ajout des photos");
    }
}
