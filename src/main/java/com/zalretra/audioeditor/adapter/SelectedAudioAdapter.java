/*
 * Shows the chosen audio items as a reorderable list whose order and contents are edited in place
 * on the list passed to the constructor, so the caller's list reflects every drag and swipe.
 * Pressing a row's handle asks the OnStartDragListener to begin a drag; the touch helper then
 * calls onItemMove and onItemDismiss, and the view holder shades the row while it is held.
 */
package com.zalretra.audioeditor.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.AudioModel;
import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.recylerhelper.ItemTouchHelperAdapter;
import com.zalretra.audioeditor.recylerhelper.ItemTouchHelperViewHolder;
import com.zalretra.audioeditor.recylerhelper.OnStartDragListener;

import java.util.Collections;
import java.util.List;

public class SelectedAudioAdapter extends RecyclerView.Adapter<SelectedAudioAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;
    private final List<AudioModel> audioModelList;

    public SelectedAudioAdapter(List<AudioModel> audioModelList,OnStartDragListener dragStartListener)
    {
        this.mDragStartListener = dragStartListener;
        this.audioModelList=audioModelList;

    }

    @Override
    public int getItemCount() {
        return audioModelList.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
        holder.textView.setText(audioModelList.get(position).getaName());
        holder.handleView.setOnTouchListener((view, motionEvent) -> onHandleTouch(holder, view, motionEvent));

    }

    /**
     * Only ACTION_DOWN starts the drag, so dragging begins as soon as the handle is pressed;
     * returning false leaves the event unconsumed.
     */
    private boolean onHandleTouch(ItemViewHolder holder, View view, MotionEvent motionEvent) {
        if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
            mDragStartListener.onStartDrag(holder);
        }
        return false;
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_audio_list_view,viewGroup,false));
    }



    /**
     * The entry is removed before notifyItemRemoved so the item count already matches, and the
     * listener is told after removal so it sees the shorter list.
     */
    @Override
    public void onItemDismiss(int position) {
        audioModelList.remove(position);
        mDragStartListener.onItemRemovedByDrag();
        notifyItemRemoved(position);

    }

    /**
     * Swap exchanges only the two given entries: with A, B, C a move from 0 to 1 yields B, A, C.
     * Returning true tells the caller the move was applied.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(audioModelList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final TextView textView;
        public final ImageButton handleView;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView =itemView.findViewById(R.id.song_name);
            handleView = itemView.findViewById(R.id.dragim);
        }

        /**
         * Light gray marks the row while it is held; onItemClear resets it to transparent so a
         * recycled row does not keep the shade.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
