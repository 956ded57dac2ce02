/*
 * Shows a list of device videos in a RecyclerView, each row with a thumbnail, name and duration,
 * and narrows the list by a case-insensitive name search. It keeps two list references: the full
 * list given at construction and the list currently shown. The shown list starts as the same
 * object and is replaced by each filter result. Every count, bind and click reads the shown list,
 * and a tap hands the tapped Video back through the listener given to the constructor.
 */
package com.zalretra.audioeditor.videotoaudio;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.videotoaudio.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VHolder> implements Filterable {
    /**
     * videoModel is the filter source and videoModelFilter is what is displayed. Until the first
     * filter publishes, both point to the caller's list, so items the caller adds later appear
     * after notifyDataSetChanged. After a filter publishes, the display follows the last filter
     * result instead.
     */
    List<Video> videoModel, videoModelFilter;
    OnVideoSelectedListener onVideoSelectedListener;

    VideoAdapter(List<Video> videoModel, OnVideoSelectedListener onVideoSelectedListener) {
        this.videoModel = videoModel;
        this.videoModelFilter = videoModel;
        this.onVideoSelectedListener = onVideoSelectedListener;
    }

    /**
     * Asks the media store for the small thumbnail of the video whose row id sits at this position
     * in the shown list. Any failure is caught and printed, and the row's image view is then left
     * unchanged.
     */
    private void loadThumbnail(VHolder holder, int position) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                    holder.videoImg.getContext().getContentResolver(), videoModelFilter.get(position).getID(),
                    MediaStore.Images.Thumbnails.MINI_KIND, options);
            holder.videoImg.setImageBitmap(thumbnail);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the Filter's worker thread and publishResults on the UI
                // thread, so the shown list is only swapped on the UI thread. Both sides are
                // lower-cased, so the query "CAT" keeps "Cat_clip.mp4". An empty query returns the
                // full list itself, not a copy.
                String charString = constraint.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = videoModel;
                } else {
                    ArrayList<Video> filteredList = new ArrayList<>();
                    for (Video video : videoModel) {
                        if (video.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(video);
                        }
                    }
                    filterResults.values = filteredList;

                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                videoModelFilter = (ArrayList<Video>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public int getItemCount() {
        return videoModelFilter.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        // Posting to the image view defers the thumbnail load until after this bind returns.
        holder.videoImg.post(() -> loadThumbnail(holder, position));
        holder.videoName.setText(videoModelFilter.get(position).getName() + "");
        // Duration is in milliseconds, and integer division drops the remainder, so 125999 ms
        // becomes 125 seconds before formatting.
        long timeInMilliseconds = videoModelFilter.get(position).getDuration();
        long timeInSeconds = timeInMilliseconds / 1000;
        String duration = Utils.convertSecondsToTime(timeInSeconds);
        holder.duration.setText(duration);

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new VHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.video_item, parent, false));
    }

    class VHolder extends RecyclerView.ViewHolder {

        AppCompatImageView videoImg;
        AppCompatTextView videoName, duration;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            videoImg = itemView.findViewById(R.id.videoImg);
            videoName = itemView.findViewById(R.id.videoName);
            duration = itemView.findViewById(R.id.duration);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // getAdapterPosition indexes the shown list, so a tap while filtered returns the video
            // from the filtered results.
            onVideoSelectedListener.onVideoSelected(videoModelFilter.get(getAdapterPosition()));
        }
    }

    public interface OnVideoSelectedListener {
        void onVideoSelected(Video video);
    }
}
