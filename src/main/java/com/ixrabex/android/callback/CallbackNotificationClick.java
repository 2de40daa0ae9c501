/*
 * Click callbacks for the parts of a notification list item, each given the item's adapter
 * position.
 */
package com.ixrabex.android.callback;

public interface CallbackNotificationClick {
    void onHeaderClick(int adapterPos);
    void onPrimaryClick(int adapterPos);
    void onSecondaryClick(int adapterPos);
    void onDeleteClick(int adapterPos);
}
