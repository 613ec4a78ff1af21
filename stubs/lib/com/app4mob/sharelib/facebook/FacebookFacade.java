/*
 * Stand-in for the maker's sharing library (com.app4mob.sharelib), written from the app's own
 * calls (FacebookActivity). FacebookFacade would sign in to Facebook and post on the user's wall;
 * there is no sign-in service here, so it never signs in: isAuthorized() is false, a sign-in
 * with a listener is answered with onAuthFail, and nothing is ever posted.
 */
package com.app4mob.sharelib.facebook;

import android.app.Activity;

import com.app4mob.sharelib.common.AuthListener;

import java.util.Map;

public class FacebookFacade {

    public FacebookFacade(Activity activity, String appId) {
    }

    /** No sign-in service, so never signed in. */
    public boolean isAuthorized() {
        return false;
    }

    /** The sign-in cannot be done: the listener is told so at once. */
    public void authorize(AuthListener listener) {
        listener.onAuthFail("Facebook sign-in is not available");
    }

    /** Sign-in without a listener: no service to ask and no one to tell, so nothing happens. */
    public void authorize() {
    }

    /** Never signed in, so there is no session to close. */
    public void logout() {
    }

    /** Never signed in, so nothing is posted. */
    public void publishMessage(String message, String link, String linkName, String linkDescription,
            String pictureUrl, Map<String, String> actions) {
    }
}
