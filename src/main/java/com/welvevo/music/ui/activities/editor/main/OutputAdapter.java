/*
 * Shows songs in a RecyclerView, one item_list row per song, with only the title bound. The list
 * starts empty, so no rows appear until loadSongList hands over the list published by the view
 * model.
 */
package com.welvevo.music.ui.activities.editor.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevo.music.R;
import com.welvevo.music.model.Song;

import java.util.ArrayList;
import java.util.List;

public class OutputAdapter extends RecyclerView.Adapter<OutputAdapter.OutHolder> {

    List<Song> songList = new ArrayList<>();

    OutputAdapter() {}

    @Override
    public int getItemCount() {
        return songList.size();
    }

    class OutHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView details;


        public OutHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);

        }
    }

    public void loadSongList(List<Song> list) {
        // The list is stored by reference, not copied, so the adapter shows the same object the
        // caller passed, and every row is rebound.
        songList = list;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull OutHolder holder, int position) {
        holder.title.setText(songList.get(position).title);
    }



    @NonNull
    @Override
    public OutHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new OutHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list,parent,false));
    }
}
