/*
 * Application base that keeps the application context in a static field from onCreate onward for
 * global access. It installs MultiDex in attachBaseContext only when a subclass overrides
 * isMultiDex to return true.
 */
package com.zennorix.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.zennorix.operations.NullEmptyOpKt;

public class AdvancedApplication extends Application {
    static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (isMultiDex()) {
            MultiDex.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Returns null for a null context. The cast succeeds only when the app's Application class is
     * this class or a subclass.
     */
    public static AdvancedApplication get(Context context) {
        return (AdvancedApplication) (NullEmptyOpKt.ifNullLog(context) ? null : context.getApplicationContext());
    }

    public boolean isMultiDex() {
        return false;
    }
}
