/*
 * Base fragment that puts off subclass setup until the first onResume after a view is created.
 * onCreateView sets a first-time flag and onResume clears it before calling the abstract init, so
 * init runs once per view. The hosting activity is stored in onAttach and is used for local
 * broadcasts and for title lookup.
 */
package com.zennorix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorix.operations.NullEmptyOpKt;

public abstract class AbstractFragment extends Fragment {
    protected boolean mIsFirstTime = true;

    public boolean isFirstTime() {
        return mIsFirstTime;
    }

    public AbstractFragment() {

    }

    protected Activity mActivity;
    protected CharSequence mTitle;

    protected void sendLocalBroadcast(String actionName) {
        sendLocalBroadcast(new Intent(actionName));
    }

    /**
     * Returns without sending when ifNullLog flags the intent.
     */
    protected void sendLocalBroadcast(Intent i) {
        if (NullEmptyOpKt.ifNullLog(i))
            return;
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(i);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setTitle(int titleId) {
        if (NullEmptyOpKt.ifNullLog(mActivity))
            return;
        mTitle = mActivity.getText(titleId);
    }

    /**
     * Computes the title once and caches it. A title from setTitle wins; otherwise getTitleResId
     * is resolved with the given context; otherwise it becomes an empty string. Later calls return
     * the cached value and ignore the context.
     */
    public CharSequence getTitle(Context context) {
        if (mTitle == null) {
            Integer titleId = getTitleResId();
            if (titleId != null && !NullEmptyOpKt.ifNullLog(context))
                mTitle = context.getString(titleId);
            else
                mTitle = "";
        }
        return mTitle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setting the flag again here makes the next onResume run init for the newly created view.
        mIsFirstTime = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public @Nullable
    Integer getTitleResId() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after the flag is set calls init; later resumes return here.
        if (!mIsFirstTime)
            return;
        mIsFirstTime = false;
        init();
    }

    protected abstract void init();

}
