/*
 * Plain stand-in for Facebook's LoginManager (an outside sign-in service that can't be had here).
 * It has only the members the app calls. It holds no Facebook session, so logOut() has nothing to
 * forget; it only logs the call.
 */
package com.facebook.login;

import android.util.Log;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        Log.i("Facebook-standin", "logOut: no session is held, nothing to forget");
    }
}
