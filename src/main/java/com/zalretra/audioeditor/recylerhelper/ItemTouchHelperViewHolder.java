/*
 * Lets a row holder react when a drag or swipe on it begins and ends.
 */
package com.zalretra.audioeditor.recylerhelper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
