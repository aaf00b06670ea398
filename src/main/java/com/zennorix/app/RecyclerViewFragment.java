/*
 * Fragment version of the list screen. onCreateView inflates the content layout, and init, run
 * from AbstractFragment's onResume, builds the adapter from the abstract createAdapter. It then
 * attaches header and footer views, sets the adapter on the recycler view and applies optional
 * empty-state, selection and button settings from hooks that return null by default. Header and
 * footer can come either as ready views or from layout ids. setData, setError and loadData forward
 * to mAdapter and need init to have run.
 */
package com.zennorix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.zennorix.R;
import com.zennorix.operations.NullEmptyOpKt;
import com.zennorix.views.recyclerview.ARVAdapter;
import com.zennorix.views.recyclerview.AdvancedRecyclerView;
import com.zennorix.views.recyclerview.ViewGroupForAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class RecyclerViewFragment<T, V extends ViewGroupForAdapter<T, S>,
        S> extends AbstractFragment {
    protected AdvancedRecyclerView recycler_view;
    protected ARVAdapter<T, V, S> mAdapter;
    protected View mViewHeader, mViewFooter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment's view is attached by the
        // framework from the returned value.
        return inflater.inflate(getContentViewLayoutId(), container, false);
    }

    protected int getContentViewLayoutId() {
        return R.layout.activity_recycler_view;
    }

    protected Integer getNoDataIconDrawableTextId() {
        return null;
    }

    protected Integer getNoDataTitleTextId() {
        return null;
    }

    protected Integer getNoDataMsgTextId() {
        return null;
    }

    protected Integer getButtonTextResId() {
        return null;
    }

    protected Integer getHeaderLayoutId() {
        return null;
    }

    protected void configHeader(View viewHeader) {

    }

    /**
     * A non-null view returned here takes precedence over getHeaderLayoutId, and configHeader is
     * not called for it.
     */
    protected View inflateHeaderView() {
        return null;
    }

    /**
     * A non-null view returned here takes precedence over getFooterLayoutId, and configFooter is
     * not called for it.
     */
    protected View inflateFooterView() {
        return null;
    }

    protected Integer getFooterLayoutId() {
        return null;
    }

    protected void configFooter(View viewFooter) {

    }

    protected Integer getSelectionColorId() {
        return null;
    }

    protected Boolean isItemSelectable() {
        return null;
    }

    protected abstract ARVAdapter<T, V, S> createAdapter();

    protected ARVAdapter<T, V, S> getAdapter() {
        return mAdapter;
    }

    protected boolean isProgressWheelCenter() {
        return true;
    }

    @Override
    protected void init() {
        mAdapter = createAdapter();
        // With no adapter, init stops before building header, footer or recycler view settings.
        if (NullEmptyOpKt.ifNullLog(mAdapter)) return;
        // A view from inflateHeaderView is used as it is. Only the layout-id path inflates, using
        // the activity stored in onAttach, and calls configHeader; with neither, no header is set.
        mViewHeader = inflateHeaderView();
        if (mViewHeader == null) {
            Integer headerLayoutId = getHeaderLayoutId();
            if (headerLayoutId != null) {
                mViewHeader = View.inflate(mActivity, headerLayoutId, null);
                mAdapter.setViewHeader(mViewHeader);
                configHeader(mViewHeader);
            }
        } else
            mAdapter.setViewHeader(mViewHeader);
        // The footer follows the same order: a ready view first, then a layout id with
        // configFooter, otherwise no footer.
        mViewFooter = inflateFooterView();
        if (mViewFooter == null) {
            Integer footerLayoutId = getFooterLayoutId();
            if (footerLayoutId != null) {
                mViewFooter = View.inflate(mActivity, footerLayoutId, null);
                mAdapter.setViewFooter(mViewFooter);
                configFooter(mViewFooter);
            }
        } else
            mAdapter.setViewFooter(mViewFooter);

        // The empty and error cards exist once the adapter is set.
        recycler_view.setAdapter(mAdapter);
        // These settings come after setAdapter, once the empty and error cards exist; each null
        // hook leaves its setting untouched.
        Integer noDataTitleTextId = getNoDataTitleTextId();
        if (noDataTitleTextId != null)
            recycler_view.setNoDataTitle(noDataTitleTextId);
        Integer noDataMsgTextId = getNoDataMsgTextId();
        if (noDataMsgTextId != null)
            recycler_view.setNoDataText(noDataMsgTextId);
        Integer noDataIconDrawable = getNoDataIconDrawableTextId();
        if (noDataIconDrawable != null)
            recycler_view.setNoDataImage(noDataIconDrawable);

        Integer selectionColorId = getSelectionColorId();
        if (selectionColorId != null)
            recycler_view.setItemSelectionBackgroundColor(ActivityCompat.getColor(mActivity,
                    selectionColorId));

        Boolean isItemSelectable = isItemSelectable();
        if (isItemSelectable != null)
            recycler_view.setIsChangingBackgroundOnTouch(isItemSelectable);

        Integer buttonText = getButtonTextResId();
        // Unlike the other hooks, a null button text is still forwarded, so the recycler view
        // always receives a value here.
        if (buttonText == null)
            recycler_view.setDefaultEmptyErrorViewButtonText(null);
        else
            recycler_view.setDefaultEmptyErrorViewButtonText(buttonText);
    }

    protected void setData(T[] arr) {
        // A null array becomes a null list rather than an empty one, and the adapter decides how
        // to treat it.
        setData(arr == null ? null : Arrays.asList(arr));
    }

    protected void setData(List<T> data) {
        mAdapter.setData(data);
    }

    protected void setError() {
        mAdapter.setError();
    }

    protected void loadData() {
        mAdapter.loadData();
    }
}
