/*
 * Builds the app's main tab screen and starts two background services for it: an analytics session
 * and push-message registration. onCreate starts the analytics session, registers for GCM, resets
 * the shared static state, then adds five tabs and commits them. Other screens read the static
 * fields, and can log page views through sendAndSaveViewAnalytics. That method falls back to the
 * static context set in onCreate when no tracker exists yet. onDestroy cancels any pending server
 * registration, releases GCM, and sends queued analytics before stopping the session.
 */
package com.rendalin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.rendalin.gcm.GCMIntentService;
import com.rendalin.gcm.manager.GCMManager;
import com.rendalin.object.User;

public class RendaLinActivity extends ScrollableTabActivity{
	/**
	 * Set in onCreate after startAnalytics and registerGCMClient have run;
	 * sendAndSaveViewAnalytics needs it only when tracker is still null.
	 */
	public static Context context;
	public static GoogleAnalyticsTracker tracker;
	/**
	 * Reset to false and null on every onCreate, so a recreated activity starts logged out.
	 */
	public static boolean isConnected=false;
	public static User user;
	/**
	 * Non-null only while a server registration is pending; onDestroy cancels it if it is still
	 * set.
	 */
	private AsyncTask<Void, Void, Void> mGCMRegisterTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startAnalytics();
		registerGCMClient();
		context=this;
		isConnected=false;
		user=null;
        setDelegate(new SliderBarActivityDelegateImpl());
        setDefaultShade(0,7);
        Intent home=new Intent(this,HomeActivity.class);
        Intent publish=new Intent(this,PublishActivity.class);
        Intent search=new Intent(this,SearchActivity.class);
        Intent profil=new Intent(this,ProfilActivity.class);
        // The value -1 is placed under "annonce_id" for the profile tab.
        profil.putExtra("annonce_id", -1);
        Intent about=new Intent(this,App4mobActivity.class);
        Resources r = getApplicationContext().getResources();
        // Tabs appear in call order: home, search, publish, profile, about, so search comes second
        // even though its label is tab_bar3.
        addTab(r.getString(R.string.tab_bar1), R.drawable.home, home);
        addTab(r.getString(R.string.tab_bar3), R.drawable.search, search);
        addTab(r.getString(R.string.tab_bar2), R.drawable.publish, publish);
        addTab(r.getString(R.string.tab_bar4), R.drawable.user, profil);
        addTab(r.getString(R.string.tab_bar5), R.drawable.i, about);
        // Called after all addTab calls so the five tabs are applied together.
        this.commit();
        
        
	}

	
	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate{

		@Override
		protected void onTabChanged(int tabIndex){
		}
	}
	private void registerGCMClient() {

		// GCMRegistrar throws here if the device cannot use GCM; the app then runs without push.
		try {
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			return;
		}

		// An empty id means the device has no GCM registration yet, so it asks GCM for one with
		// the app's sender id.
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (TextUtils.isEmpty(regId)) {
			GCMRegistrar.register(this, getString(R.string.sender_id));
		} else {
			// A device already registered with GCM but not with the app's server gets a server
			// registration on a background thread.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {

				mGCMRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Sends the device UID and the GCM id to the server; the network call
						// stays off the UI thread.
						boolean registered = GCMManager
								.register(RendaLinActivity.this,
										GCMIntentService
												.getUIDDevice(RendaLinActivity.this),
										regId);

						// When the server rejects the id, the GCM registration is dropped as well,
						// so both sides stay unregistered together.
						if (!registered) {
							GCMRegistrar.unregister(RendaLinActivity.this);
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared once done, so onDestroy does not cancel a finished task.
						mGCMRegisterTask = null;
					}

				};
				mGCMRegisterTask.execute(null, null, null);
			}
		}

	}
	@Override
    protected void onDestroy() {
		if (mGCMRegisterTask != null) {
			mGCMRegisterTask.cancel(true);
		}
		try {
			// Exceptions from the GCM cleanup are only printed, so analytics is still stopped and
			// super.onDestroy still runs.
			GCMRegistrar.onDestroy(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		stopAnalytics();
        super.onDestroy();
    }

	 private void startAnalytics(){     	
	     	tracker = GoogleAnalyticsTracker.getInstance();
	         tracker.startNewSession(getString(R.string.google_analytics), 10, this);
	         tracker.trackPageView("/Android: Accueil");
	    }
	    private void stopAnalytics(){
	    	if(tracker!=null)
	    	{
	    		// Sends queued page views before the session ends, so they are not left unsent.
	    		tracker.dispatch();
	    		tracker.stopSession();
	    	}
	    }
	    /**
	     * Callable from any screen. If no session exists yet, one is started with the static
	     * context. The name is the page path, such as "/Android: Recherche". Exceptions
	     * are logged and swallowed.
	     */
	    public static void sendAndSaveViewAnalytics(String name){
	    	try
	    	{
		    	if(tracker!=null)
		    	{
		    		// Queued hits are sent first, so this page view waits for the next dispatch or
		    		// for stopAnalytics.
		    		tracker.dispatch();
			    	tracker.trackPageView(name);
		    	}
		    	else 
		    	{
		    		tracker = GoogleAnalyticsTracker.getInstance();
			         // If onCreate has not run, context is null; the exception is then caught
			         // below and no view is tracked.
			         tracker.startNewSession(context.getString(R.string.google_analytics), 10, context);
			         tracker.trackPageView(name);
		    	}
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
	

}
