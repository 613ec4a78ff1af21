/*
 * Shares an annonce on Facebook through FacebookFacade. onCreate reads the title, message, link,
 * link name, link description and picture name from the intent extras, shows a thumbnail through
 * BitmapManager and fills an editable message. The post button publishes at once when authorized
 * and otherwise authorizes first and publishes in the success callback; both paths then finish the
 * screen. onStart registers the event observer and asks for authorization when needed; onStop
 * unregisters it.
 */
package com.rendalin.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app4mob.sharelib.common.AuthListener;
import com.app4mob.sharelib.facebook.FacebookFacade;
import com.mopub.mobileads.MoPubView;
import com.rendalin.share.FacebookEventObserver;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ImageViewRounded;

import java.util.HashMap;
import java.util.Map;

public class FacebookActivity extends Activity 
{
	
	private ImageViewRounded imgAnnonce;
	/**
	 * Built only when extras are present; holds one label-to-URL action that is sent with each
	 * post.
	 */
	private Map<String, String> actionsMap;
	private String message,link,linkName,linkDescription,picture;
	private FacebookFacade facebook;
	private EditText editMsg;
	private FacebookEventObserver facebookEventObserver;
	private MoPubView moPubView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_facebook); 
    	RendaLinActivity.sendAndSaveViewAnalytics("/Android: Partage Facebook");
    	
    	
    	loadMoPubAd();
    	editMsg = (EditText) findViewById(R.id.editMessage);
    	editMsg.setText("J'ai découvert l'annonce ci-jointe à l'aide de l'application \"Voiture Tunisie\". Pour plus d'annonces , je vous recommande cette application. Vous Pouvez la télécharger sur Google Play ou sur l'App Store.");
		imgAnnonce = (ImageViewRounded) findViewById(R.id.fb_thumb); 
		facebook = new FacebookFacade(FacebookActivity.this, "YOUR_FACEBOOK_APP_ID");

		facebookEventObserver = FacebookEventObserver.newInstance();
		
		Button postButton = (Button)findViewById(R.id.button_post);
		
		Bundle bundle = this.getIntent().getExtras();
    	if(bundle != null)
    	{
    		String titre = bundle.getString("titreAnnonce");
    		// The literal text "null" is skipped as well as a missing title.
    		if (titre != null && !titre.equals("null")) {
    			TextView txtTitre = (TextView)findViewById(R.id.shareTitreAnnonce);
    			txtTitre.setText(titre.trim());
    		}
			message = bundle.getString("POST_MESSAGE");
			link = bundle.getString("POST_LINK");
			linkName = bundle.getString("POST_LINK_NAME");
			linkDescription = bundle.getString("POST_LINK_DESCRIPTION");
			picture = bundle.getString("POST_PICTURE");
										
	        actionsMap = new HashMap<String, String>();
	        actionsMap.put("Application Voiture Tunisie By DevStudio", "https://play.google.com/store/apps/details?id=com.rendalin.activities");
	        // A non-empty picture name is appended to the PICTURE_URL resource to form the image
	        // URL, stored as the view tag and loaded at 175 by 125; otherwise the tag is set to
	        // photo_noconect and no image is loaded.
	        if(!picture.equals(""))
	    	{
	    		imgAnnonce.setTag(getString(R.string.PICTURE_URL)+picture);
				// The placeholder is set on the shared BitmapManager singleton before the load
				// request.
				BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.image));
		    	BitmapManager.INSTANCE.loadBitmap(getString(R.string.PICTURE_URL)+picture, imgAnnonce,175,125); 
	    	}
		    else
		    {
		    	imgAnnonce.setTag("photo_noconect");
		    }
    	}
		    
		    
		postButton.setOnClickListener(new View.OnClickListener() 
			{
			 public void onClick(View v) 
				{
				
				  // If authorization fails, nothing is published and the screen stays open.
				  if(facebook.isAuthorized())
					{
						FacebookActivity.this.publishMessage();
						FacebookActivity.this.finish();
					}
					
					else
					{
						facebook.authorize(new AuthListener()
						{
							public void onAuthSucceed() 
							{
								FacebookActivity.this.publishMessage();
								FacebookActivity.this.finish();
							}
							public void onAuthFail(String error) {}
						});
					}
			  
				}
			});
				
		ImageView imgLogout = (ImageView)findViewById(R.id.shareDeconnexion);
		imgLogout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// Only logs out; the screen stays open.
				facebook.logout();
			}
		});
	}
	
	
	private void publishMessage() 
    {
		String img = "";
		if(!picture.equals(""))
			img = getString(R.string.PICTURE_URL)+picture;
		 // An empty edit field falls back to the POST_MESSAGE extra; img stays empty when there is
		 // no picture.
		 facebook.publishMessage(editMsg.getText().toString().length() == 0 ? message : editMsg.getText().toString() , link, linkName, linkDescription, img,actionsMap);
	}
	
	public void onStart(){
		super.onStart();
		// Registered here and unregistered in onStop, so listeners are active only while the
		// screen is visible.
		facebookEventObserver.registerListeners(this);
		
		// Prompts for authorization without a listener; the post button checks authorization again
		// before publishing.
		if (!facebook.isAuthorized()) facebook.authorize();
	}
	
	public void onStop() {
		facebookEventObserver.unregisterListeners();
		super.onStop();
	}
	
	private void loadMoPubAd() {
        moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId(getString(R.string.adunit_id));
        moPubView.loadAd();
    }
	
    @Override
    protected void onDestroy() {
    	// Releases the ad view before the activity itself is torn down.
    	moPubView.destroy();
    	super.onDestroy();
    }	
    
    @Override
    protected void onResume() {
        super.onResume();
    	RendaLinActivity.sendAndSaveViewAnalytics("/Android: Partage Facebook");       
    } 


}
