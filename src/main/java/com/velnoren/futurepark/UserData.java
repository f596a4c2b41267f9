/*
 * Keeps the signed-in user's account details, login flags, screen metrics and two parallel sets of
 * card data (the `_P` and `_T` fields) in a private SharedPreferences file, with a field in memory
 * for each value. The constructor reads every key with a default and passes each through its
 * setter. Each setter writes its key and commits before updating the field, so memory and file
 * stay in step. The one exception is the password, which lives only in memory. Separate instances
 * share the file but not their fields, so one instance does not see another's later writes until
 * it is rebuilt.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserData {
    /**
     * Name of the preferences file that every instance opens. MODE_PRIVATE in the constructor
     * limits it to this app.
     */
    private static final String PREFERENCES_FILENAME = "UserData";

    /**
     * Held only so the constructor can open the preferences file.
     */
    Context context;
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by all setters. Each setter commits right after its put, so no edits
     * are left pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Each field below mirrors the preference key spelled the same way, except password, which is
     * never written.
     */
    private String user_id;
    private String email;
    private String password;
    private String language;
    private String pers_personid_P;
    private String pers_cardtype_P;
    private String pers_firstname_P;
    private String pers_lastname_P;
    private String pers_dateexpired_P;
    /**
     * Point values are kept as strings, not numbers. When nothing is stored they load as "0",
     * while the other card strings load as "".
     */
    private String pers_point_now_P;
    private String pers_point_history_P;
    private String pers_personid_T; //บัตร teen
    private String pers_cardtype_T;
    private String pers_firstname_T;
    private String pers_lastname_T;
    private String pers_dateexpired_T;
    private String pers_point_now_T;
    private String pers_point_history_T;
    private boolean isLogin;
    private boolean isFacebookLogin;
    private boolean isPlatinumLogin;
    private boolean isTeenLogin;
    /**
     * Screen size values default to 50 when absent. Nothing in this class measures the screen; the
     * values are only stored and returned.
     */
    private int dpWidth;
    private int dpHeight;
    private float deviceDensity;
    /**
     * Defaults to 100 when the key is absent.
     */
    private int testnum;

    /**
     * Each setter called here commits its value back. So on a first run, with an empty file,
     * constructing the object writes every default (for example language "thai" and dpWidth 50) to
     * disk, one synchronous commit per key.
     */
    public UserData(Context mcontext) {
        context = mcontext;
        sharedPreferences = this.context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // The editor must be created before any setter below runs, because every setter except
        // setPassword uses it.
        editor = sharedPreferences.edit();
        setUser_id(sharedPreferences.getString("user_id", ""));
        setEmail(sharedPreferences.getString("email", ""));
        // Reads a "password" key, but setPassword never writes one. A password set through this
        // class is lost once a new instance is built.
        setPassword(sharedPreferences.getString("password", ""));
        setLanguage(sharedPreferences.getString("language", "thai"));
        setLogin(sharedPreferences.getBoolean("isLogin", false));
        setFacebookLogin(sharedPreferences.getBoolean("isFacebookLogin", false));
        setDpWidth(sharedPreferences.getInt("dpWidth", 50));
        setDpHeight(sharedPreferences.getInt("dpHeight", 50));
        // 0f is the value when no density has been saved yet. Any caller that divides by it must
        // handle that case.
        setDeviceDensity(sharedPreferences.getFloat("deviceDensity", 0f));
        setPers_personid_P(sharedPreferences.getString("pers_personid_P", ""));
        setPers_cardtype_P(sharedPreferences.getString("pers_cardtype_P", ""));
        setPers_firstname_P(sharedPreferences.getString("pers_firstname_P", ""));
        setPers_lastname_P(sharedPreferences.getString("pers_lastname_P", ""));
        setPers_dateexpired_P(sharedPreferences.getString("pers_dateexpired_P", ""));
        setPers_point_now_P(sharedPreferences.getString("pers_point_now_P", "0"));
        setPers_point_history_P(sharedPreferences.getString("pers_point_history_P", "0"));
        // Loaded after the `_P` card fields and stored under its own key. Nothing here ties it to
        // the `_P` values or to isTeenLogin.
        setPlatinumLogin(sharedPreferences.getBoolean("isPlatinumLogin", false));
        setPers_personid_T(sharedPreferences.getString("pers_personid_T", ""));
        setPers_cardtype_T(sharedPreferences.getString("pers_cardtype_T", ""));
        setPers_firstname_T(sharedPreferences.getString("pers_firstname_T", ""));
        setPers_lastname_T(sharedPreferences.getString("pers_lastname_T", ""));
        setPers_dateexpired_T(sharedPreferences.getString("pers_dateexpired_T", ""));
        setPers_point_now_T(sharedPreferences.getString("pers_point_now_T", "0"));
        setPers_point_history_T(sharedPreferences.getString("pers_point_history_T", "0"));
        setTeenLogin(sharedPreferences.getBoolean("isTeenLogin", false));
        setTestnum(sharedPreferences.getInt("testnum", 100));
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        // Writes first, then updates the field. commit() blocks until the write finishes. In the
        // Android API, a null string removes the key, so the next load falls back to the default
        // "".
        this.editor.putString("user_id", user_id);
        this.editor.commit();
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.editor.putString("email", email);
        this.editor.commit();
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    // The password is kept in memory only and is not written to the preferences.
    public void setPassword(String password) {
        // Only the field is updated, so this setter does no disk I/O.
        this.password = password;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.editor.putString("language", language);
        this.editor.commit();
        this.language = language;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        this.editor.putBoolean("isLogin", login);
        this.editor.commit();
        isLogin = login;
    }

    public boolean isFacebookLogin() {
        return isFacebookLogin;
    }

    /**
     * Also runs from the constructor, so every new instance logs the loaded value at error level
     * under tag "999".
     */
    public void setFacebookLogin(boolean facebookLogin) {
        this.editor.putBoolean("isFacebookLogin", facebookLogin);
        this.editor.commit();
        Log.e("999", "setFacebookLogin(boolean isFacebookLogin)..." + facebookLogin);
        isFacebookLogin = facebookLogin;
    }

    public int getDpWidth() {
        return dpWidth;
    }

    /**
     * Stored as given. No check is made that the value is positive.
     */
    public void setDpWidth(int dpWidth) {
        this.editor.putInt("dpWidth", dpWidth);
        this.editor.commit();
        this.dpWidth = dpWidth;
    }

    public int getDpHeight() {
        return dpHeight;
    }

    public void setDpHeight(int dpHeight) {
        this.editor.putInt("dpHeight", dpHeight);
        this.editor.commit();
        this.dpHeight = dpHeight;
    }

    public float getDeviceDensity() {
        return deviceDensity;
    }

    /**
     * Stored with putFloat, so it must be read back with getFloat. Reading the same key with
     * another type throws ClassCastException.
     */
    public void setDeviceDensity(float deviceDensity) {
        this.editor.putFloat("deviceDensity", deviceDensity);
        this.editor.commit();
        this.deviceDensity = deviceDensity;
    }

    public String getPers_personid_P() {
        return pers_personid_P;
    }

    public void setPers_personid_P(String pers_personid_P) {
        this.editor.putString("pers_personid_P", pers_personid_P);
        this.editor.commit();
        this.pers_personid_P = pers_personid_P;
    }

    public String getPers_cardtype_P() {
        return pers_cardtype_P;
    }

    public void setPers_cardtype_P(String pers_cardtype_P) {
        this.editor.putString("pers_cardtype_P", pers_cardtype_P);
        this.editor.commit();
        this.pers_cardtype_P = pers_cardtype_P;
    }

    public String getPers_firstname_P() {
        return pers_firstname_P;
    }

    public void setPers_firstname_P(String pers_firstname_P) {
        this.editor.putString("pers_firstname_P", pers_firstname_P);
        this.editor.commit();
        this.pers_firstname_P = pers_firstname_P;
    }

    public String getPers_lastname_P() {
        return pers_lastname_P;
    }

    public void setPers_lastname_P(String pers_lastname_P) {
        this.editor.putString("pers_lastname_P", pers_lastname_P);
        this.editor.commit();
        this.pers_lastname_P = pers_lastname_P;
    }

    public String getPers_dateexpired_P() {
        return pers_dateexpired_P;
    }

    public void setPers_dateexpired_P(String pers_dateexpired_P) {
        this.editor.putString("pers_dateexpired_P", pers_dateexpired_P);
        this.editor.commit();
        this.pers_dateexpired_P = pers_dateexpired_P;
    }

    public String getPers_point_now_P() {
        return pers_point_now_P;
    }

    /**
     * The string is stored as given with no numeric parsing, so a value like "1,250" is kept
     * unchanged.
     */
    public void setPers_point_now_P(String pers_point_now_P) {
        this.editor.putString("pers_point_now_P", pers_point_now_P);
        this.editor.commit();
        this.pers_point_now_P = pers_point_now_P;
    }

    public String getPers_point_history_P() {
        return pers_point_history_P;
    }

    public void setPers_point_history_P(String pers_point_history_P) {
        this.editor.putString("pers_point_history_P", pers_point_history_P);
        this.editor.commit();
        this.pers_point_history_P = pers_point_history_P;
    }

    public boolean isPlatinumLogin() {
        return isPlatinumLogin;
    }

    /**
     * Setting this flag leaves isLogin, isTeenLogin and isFacebookLogin as they are. Any rule that
     * these flags are exclusive has to be applied by the caller.
     */
    public void setPlatinumLogin(boolean platinumLogin) {
        this.editor.putBoolean("isPlatinumLogin", platinumLogin);
        this.editor.commit();
        isPlatinumLogin = platinumLogin;
    }

    public String getPers_personid_T() {
        return pers_personid_T;
    }

    /**
     * The `_T` setters follow the `_P` pattern under their own keys, so clearing one set leaves
     * the other stored.
     */
    public void setPers_personid_T(String pers_personid_T) {
        this.editor.putString("pers_personid_T", pers_personid_T);
        this.editor.commit();
        this.pers_personid_T = pers_personid_T;
    }

    public String getPers_cardtype_T() {
        return pers_cardtype_T;
    }

    public void setPers_cardtype_T(String pers_cardtype_T) {
        this.editor.putString("pers_cardtype_T", pers_cardtype_T);
        this.editor.commit();
        this.pers_cardtype_T = pers_cardtype_T;
    }

    public String getPers_firstname_T() {
        return pers_firstname_T;
    }

    public void setPers_firstname_T(String pers_firstname_T) {
        this.editor.putString("pers_firstname_T", pers_firstname_T);
        this.editor.commit();
        this.pers_firstname_T = pers_firstname_T;
    }

    public String getPers_lastname_T() {
        return pers_lastname_T;
    }

    public void setPers_lastname_T(String pers_lastname_T) {
        this.editor.putString("pers_lastname_T", pers_lastname_T);
        this.editor.commit();
        this.pers_lastname_T = pers_lastname_T;
    }

    public String getPers_dateexpired_T() {
        return pers_dateexpired_T;
    }

    public void setPers_dateexpired_T(String pers_dateexpired_T) {
        this.editor.putString("pers_dateexpired_T", pers_dateexpired_T);
        this.editor.commit();
        this.pers_dateexpired_T = pers_dateexpired_T;
    }

    public String getPers_point_now_T() {
        return pers_point_now_T;
    }

    /**
     * Like the `_P` point value, this loads as "0" when the key is absent.
     */
    public void setPers_point_now_T(String pers_point_now_T) {
        this.editor.putString("pers_point_now_T", pers_point_now_T);
        this.editor.commit();
        this.pers_point_now_T = pers_point_now_T;
    }

    public String getPers_point_history_T() {
        return pers_point_history_T;
    }

    public void setPers_point_history_T(String pers_point_history_T) {
        this.editor.putString("pers_point_history_T", pers_point_history_T);
        this.editor.commit();
        this.pers_point_history_T = pers_point_history_T;
    }

    public boolean isTeenLogin() {
        return isTeenLogin;
    }

    /**
     * The last flag the constructor loads before testnum. Each setter commits on its own, so a
     * failure partway through the constructor can leave some keys written and others not.
     */
    public void setTeenLogin(boolean teenLogin) {
        this.editor.putBoolean("isTeenLogin", teenLogin);
        this.editor.commit();
        isTeenLogin = teenLogin;
    }

    public int getTestnum() {
        return testnum;
    }

    /**
     * Persisted under "testnum" like the other int values. Only this getter and setter use it in
     * this class.
     */
    public void setTestnum(int testnum) {
        this.editor.putInt("testnum", testnum);
        this.editor.commit();
        this.testnum = testnum;
    }
}
