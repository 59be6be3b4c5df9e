/*
 * Holds the signed-in session: access URL, hMail, user name, token, password, the day's
 * punch-in/out flags and datePunch. The object is saved and loaded through Preferences. The
 * chaining setters return this, so a call like loginInformation().setToken(t).saveToDisk() updates
 * and saves in one expression. isAuthenticated depends on hMail and token together, and
 * clearLoginInformation blanks most fields before writing the object back.
 */
package com.miraria.globalhr.timecard.model;

import android.text.TextUtils;

import com.miraria.globalhr.utils.Preferences;

public class LoginInformation {

    private String accessUrl;
    private String hMail;
    private String userName;
    private String token;
    private boolean alreadyPunchIn;
    private boolean alreadyPunchOut;
    /**
     * This class has no setter for canMidNight; clearLoginInformation is the only method here that
     * changes it, and it sets it to false.
     */
    private boolean canMidNight;

    public boolean isCanMidNight() {
        return canMidNight;
    }

    private String datePunch;
    private String password;

    public String getAccessUrl() {
        return accessUrl;
    }

    public LoginInformation setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
        return this;
    }

    public String gethMail() {
        return hMail;
    }

    public LoginInformation sethMail(String hMail) {
        this.hMail = hMail;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public LoginInformation setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginInformation setToken(String token) {
        this.token = token;
        return this;
    }

    public boolean isAlreadyPunchIn() {
        return alreadyPunchIn;
    }

    public LoginInformation setAlreadyPunchIn(boolean alreadyPunchIn) {
        this.alreadyPunchIn = alreadyPunchIn;
        return this;
    }

    public boolean isAlreadyPunchOut() {
        return alreadyPunchOut;
    }

    public LoginInformation setAlreadyPunchOut(boolean alreadyPunchOut) {
        this.alreadyPunchOut = alreadyPunchOut;
        return this;
    }


    public String getDatePunch() {
        return datePunch;
    }

    public LoginInformation setDatePunch(String datePunch) {
        this.datePunch = datePunch;
        return this;
    }

    /**
     * Passes this object to Preferences.setLoginInformation and returns this, so a save can end a
     * setter chain.
     */
    public LoginInformation saveToDisk() {
        Preferences.setLoginInformation(this);
        return this;
    }

    /**
     * accessUrl and userName are not reset, so after clearing, isAuthenticated is false but the
     * server URL and user name are still there for the next login.
     */
    public LoginInformation clearLoginInformation() {
        hMail = "";
        token = "";
        password = "";
        alreadyPunchIn = false;
        alreadyPunchOut = false;
        datePunch = "";
        canMidNight = false;
        // Saves after the reset so the stored copy holds the blanked values too.
        saveToDisk();
        return this;
    }

    /**
     * Counterpart of saveToDisk: reads the session back through Preferences.getLoginInformation.
     */
    public static LoginInformation loginInformation() {
        return Preferences.getLoginInformation();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both a never-filled object and a cleared one
     * report false.
     */
    public  boolean isAuthenticated() {
        return  !TextUtils.isEmpty(hMail) && !TextUtils.isEmpty(token);
    }

    public String getPassword() {
        return password;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a setter chain.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
