package com.zennorix.views.recyclerview;

/**
 * An item identified by a numeric id.
 */
public class AdapterItem {

    protected long mItemId;

    public long getItemId() {
        return mItemId;
    }

    /**
     * Set the id of the item.
     *
     * @param itemId id to be set
     */
    public void setItemId(long itemId) {
        this.mItemId = itemId;
    }

    @Override
    public String toString() {
        // Only the id is shown, e.g. id 42 gives "42"; it is 0 until set.
        return String.valueOf(mItemId);
    }
}
