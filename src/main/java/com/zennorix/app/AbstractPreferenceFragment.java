/*
 * Base preference fragment that calls the abstract init once, and only after both onResume and
 * afterPrefences have run, in either order. Each of those paths sets its own flag and then calls
 * initIfNeeded. initIfNeeded also captures the hosting activity just before init, so
 * sendLocalBroadcast has a context.
 */
package com.zennorix.app;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorix.operations.NullEmptyOpKt;

public abstract class AbstractPreferenceFragment extends PreferenceFragment {
    protected boolean mIsFirstTime = true;

    public boolean isFirstTime() {
        return mIsFirstTime;
    }

    public AbstractPreferenceFragment() {

    }

    public @Nullable
    Integer getTitleResId() {
        return null;
    }

    protected Activity mActivity;

    protected void sendLocalBroadcast(String actionName) {
        sendLocalBroadcast(new Intent(actionName));
    }

    protected void sendLocalBroadcast(Intent i) {
        if (NullEmptyOpKt.ifNullLog(i))
            return;
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(i);
    }

    boolean mIsResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsResumed)
            mIsResumed = true;
        initIfNeeded();
    }

    /**
     * Checks all three flags, so whichever of onResume and afterPrefences comes second triggers
     * init; clearing mIsFirstTime stops any repeat.
     */
    void initIfNeeded() {
        if (mIsFirstTime && mIsResumed && mIsAlrAfterPrefences) {
            mIsFirstTime = false;
            mActivity = getActivity();
            init();
        }
    }

    boolean mIsAlrAfterPrefences = false;

    /**
     * Subclasses call this to allow init; until it is called, resumes do not run init.
     */
    protected void afterPrefences() {
        if (!mIsAlrAfterPrefences)
            mIsAlrAfterPrefences = true;
        initIfNeeded();
    }

    protected abstract void init();

}
