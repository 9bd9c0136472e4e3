package com.normefen.ais.theubeg.ubegmotp;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: hands the app the update manager a test sets (the library's FakeAppUpdateManager). */
@Implements(AppUpdateManagerFactory.class)
public class ShadowAppUpdateManagerFactory {
    static AppUpdateManager instance;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return instance;
    }
}
