/*
 * Base activity that shows a list in an AdvancedRecyclerView backed by the adapter from the
 * abstract createAdapter. onCreate sets the content layout. The inherited init hook builds the
 * adapter, attaches optional header and footer views, sets the adapter on the recycler view, then
 * applies empty-state, selection and button settings from hook methods. setData, setError,
 * loadData and isEmptyData forward to mAdapter, so they need init to have run first.
 */
package com.zennorix.app;

import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.zennorix.R;
import com.zennorix.operations.NullEmptyOpKt;
import com.zennorix.views.recyclerview.ARVAdapter;
import com.zennorix.views.recyclerview.AdvancedRecyclerView;
import com.zennorix.views.recyclerview.ViewGroupForAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class RecyclerViewActivity<T, V extends ViewGroupForAdapter<T, S>,
        S> extends AbstractActivity {
    protected AdvancedRecyclerView recycler_view;
    protected ARVAdapter<T, V, S> mAdapter;
    protected View mViewHeader, mViewFooter;

    protected int getContentViewLayoutId() {
        return R.layout.activity_recycler_view;
    }

    /**
     * These hooks return null by default, which init reads as "leave the recycler view's setting
     * as it is"; subclasses override only the ones they need.
     */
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

    @Override
    protected void init() {
        mAdapter = createAdapter();
        // With no adapter, init stops before building headers or touching the recycler view.
        if (NullEmptyOpKt.ifNullLog(mAdapter)) return;

        Integer headerLayoutId = getHeaderLayoutId();
        if (headerLayoutId != null) {
            // The header is inflated with no parent and handed to the adapter, then the subclass
            // configures it; the footer below follows the same steps.
            mViewHeader = View.inflate(this, headerLayoutId, null);
            mAdapter.setViewHeader(mViewHeader);
            configHeader(mViewHeader);
        }
        Integer footerLayoutId = getFooterLayoutId();
        if (footerLayoutId != null) {
            mViewFooter = View.inflate(this, footerLayoutId, null);
            mAdapter.setViewFooter(mViewFooter);
            configFooter(mViewFooter);
        }

        // The empty and error cards exist once the adapter is set.
        recycler_view.setAdapter(mAdapter);
        // These settings are applied only after setAdapter above, since the empty and error cards
        // exist only then.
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
            recycler_view.setItemSelectionBackgroundColor(ActivityCompat.getColor(this, selectionColorId));

        Boolean isItemSelectable = isItemSelectable();
        if (isItemSelectable != null)
            recycler_view.setIsChangingBackgroundOnTouch(isItemSelectable);

        // Unlike the other hooks, a null button text is still forwarded rather than skipped, so
        // the recycler view always receives a value here.
        Integer buttonText = getButtonTextResId();
        if (buttonText == null)
            recycler_view.setDefaultEmptyErrorViewButtonText(null);
        else
            recycler_view.setDefaultEmptyErrorViewButtonText(buttonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the overridable getContentViewLayoutId, which by default returns the shared
        // recycler view layout.
        setContentView(getContentViewLayoutId());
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

    protected boolean isEmptyData() {
        return mAdapter.isEmpty();
    }

}
