/*
 * Callbacks for starting a drag on a given row holder, and for an item removed by drag.
 */
package com.zalretra.audioeditor.recylerhelper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onItemRemovedByDrag();
}
