/*
 * Supplies the base DigitalController with the credentials of the current login: the access URL,
 * user name and password read from LoginInformation. All callers share one lazily created
 * instance, which is built on the application context rather than on the caller's context.
 */
package com.miraria.globalhr.finger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.miraria.globalhr.timecard.model.LoginInformation;
import com.garteno.digital_authentication.toolbox.DigitalController;

public class GHRDigitalController extends DigitalController {

    //region Variables
    @SuppressLint("StaticFieldLeak")
    private static GHRDigitalController instance;
    //endregion

    //region SingleTon
    public static GHRDigitalController getInstance(Context context) {
        // The application context of the first caller is kept for the life of the process;
        // contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new GHRDigitalController(context.getApplicationContext());
        }
        return instance;
    }

    //endregion
    private GHRDigitalController(Context context) {
        super(context);
    }

    //region Override
    @Override
    protected String domain() {
        String domain = LoginInformation.loginInformation().getAccessUrl();
        // A null or empty value comes back as an empty string, so the base class never receives
        // null from this override or the two below.
        if (TextUtils.isEmpty(domain))
            return "";
        return domain;
    }

    @Override
    protected String userName() {
        String userName = LoginInformation.loginInformation().getUserName();
        if (TextUtils.isEmpty(userName))
            return "";
        return userName;
    }

    @Override
    protected String password() {
        String password = LoginInformation.loginInformation().getPassword();
        if (TextUtils.isEmpty(password))
            return "";
        return password;
    }
    //endregion
}
