/*
 * Reads the current user's access token from ZOHOCreator and reports it synchronously. Both
 * callback methods run on the caller's thread, onTokenFetchStart first, before getAccessToken
 * returns.
 */
package com.zoho.creator.ui.base;

import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

/**
 * Hands the signed-in user's access token (null when nobody is signed in) to the callback.
 */
public final class AccessTokenFetchTask {

    public interface AccessTokenFetchCallback {
        void onTokenFetchStart();

        void onTokenFetchCompleted(String accessToken);
    }

    /**
     * Private, so the class cannot be instantiated.
     */
    private AccessTokenFetchTask() {
    }

    public static void getAccessToken(AccessTokenFetchCallback callback) {
        callback.onTokenFetchStart();
        ZOHOUser user = ZOHOCreator.getCurrentUser();
        callback.onTokenFetchCompleted(user == null ? null : user.getAccessToken());
    }
}
