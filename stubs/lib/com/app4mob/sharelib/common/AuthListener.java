/*
 * Stand-in for the maker's sharing library (com.app4mob.sharelib), written from the app's own
 * calls (FacebookActivity). The answer of a sign-in request: success or failure with a reason.
 */
package com.app4mob.sharelib.common;

public interface AuthListener {
    void onAuthSucceed();

    void onAuthFail(String error);
}
