/*
 * Backs a list of AudioModel rows with a text filter over song name and artist. The full list
 * stays fixed while a second reference holds the rows on screen, and every position used in
 * binding and clicks indexes that second list. The isPlay flag picks the row mode: a play button
 * that hands the item to the listener, or a more button whose popup is gated by permission checks.
 * Popup choices and row taps are forwarded to OnSongClickListener.
 */
package com.zalretra.audioeditor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.AudioModel;
import com.zalretra.audioeditor.R;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;

public class MergeAdapter extends RecyclerView.Adapter<MergeAdapter.ViewHolder> implements Filterable {

    /**
     * Full list given at construction; the filter always searches this list, so filtering never
     * loses entries.
     */
    List<AudioModel> audioModel;
    /**
     * List actually displayed; it starts as the same reference as audioModel and is replaced by
     * publishResults, so getItemCount, binding and clicks all index this list.
     */
    List<AudioModel> audioModelFilter;
    OnSongClickListener onSongClickListener;
    /**
     * Read in onBindViewHolder: false shows the more button and its popup, true hides it and makes
     * the play button start playback.
     */
    boolean isPlay;

    public MergeAdapter(List<AudioModel> audioModel,OnSongClickListener onSongClickListener,boolean isPlay) {
        this.audioModel = audioModel;
        this.onSongClickListener=onSongClickListener;
        this.audioModelFilter=audioModel;
        this.isPlay=isPlay;
    }



    /**
     * Precondition: the row view's context must be an Activity, because it is cast for the
     * permission request. The popup appears only when contacts permission is already held and, on
     * API 23 and up, the app may write system settings; otherwise the permission request or the
     * settings screen is shown and the user has to tap again.
     */
    private void onMoreClick(int position,View view) {
        if(checkAndRequestContactsPermissions((Activity) view.getContext()))
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(view.getContext())) {

                popupMenu(view,position);

            } else {
                openAndroidPermissionsMenu(view.getContext());
            }
        }
    }

    private void onPlayClick(int position, View view) {
        onSongClickListener.onSongPlay(audioModelFilter.get(position));
    }

    /**
     * Maps each menu entry to the type code passed to onMoreMenuSelected: 0 ringtone, 1 assign to
     * contact, 2 notification, 3 alarm, 4 share; other ids do nothing. Returning false reports the
     * click as not consumed.
     */
    private boolean onMenuItemSelected(int position, MenuItem item) {
        if (item.getItemId() == R.id.set_ringtone) {
            onSongClickListener.onMoreMenuSelected(audioModelFilter.get(position),0);
        } else if (item.getItemId() == R.id.assign_to_contact) {
            onSongClickListener.onMoreMenuSelected(audioModelFilter.get(position),1);
        } else if (item.getItemId() == R.id.set_notification) {
            onSongClickListener.onMoreMenuSelected(audioModelFilter.get(position),2);
        } else if (item.getItemId() == R.id.set_alarm) {
            onSongClickListener.onMoreMenuSelected(audioModelFilter.get(position),3);
        }
        else if (item.getItemId() == R.id.shareAudio) {
            onSongClickListener.onMoreMenuSelected(audioModelFilter.get(position),4);

        }
        return false;
    }

    /**
     * Opens the system screen where write-settings access is granted for this package, identified
     * by a "package:" Uri.
     */
    private void openAndroidPermissionsMenu(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    private void popupMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.audiocutter_menu);
        popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(position, item));
        popupMenu.show();
    }


    /**
     * Only READ_CONTACTS is checked, though read and write are requested together. A false return
     * means the request was started asynchronously; its outcome goes to the activity's permission
     * callback with request code 105, not back here.
     */
    public boolean checkAndRequestContactsPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{READ_CONTACTS, WRITE_CONTACTS}, 105);
            return false;
        }else {
            return true;
        }
    }


    @Override
    public Filter getFilter() {

        // performFiltering runs on a worker thread and publishResults on the main thread, so only
        // publishResults touches audioModelFilter and the view.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results=new FilterResults();

                String charString = charSequence.toString();
                // An empty query restores the full list itself rather than a copy.
                if (charString.isEmpty()) {

                    results.values=audioModel;

                } else {

                    List<AudioModel> filteredList = new ArrayList<>();

                    // Matching is a case-insensitive substring test: query "ro" keeps a row named
                    // "Rock Song" because both sides are lowercased before contains.
                    for (AudioModel row : audioModel) {

                        // match on song name or artist
                        if (row.getaName().toLowerCase().contains(charString.toLowerCase()) || row.getaArtist().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    results.values=filteredList;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                audioModelFilter=(ArrayList<AudioModel>) filterResults.values;
                // The whole list is redrawn because any number of rows may have appeared or
                // vanished.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return audioModelFilter.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Concatenating with "" makes a null name display as the text "null".
        holder.song_name.setText(""+audioModelFilter.get(position).getaName());
        if (!isPlay) {
            holder.moreBtn.setVisibility(View.VISIBLE);
            holder.playBtn.setImageResource(R.drawable.musicgradient1);
            holder.moreBtn.setOnClickListener(view -> onMoreClick(position,view));
        } else {

            holder.moreBtn.setVisibility(View.GONE);
            holder.playBtn.setOnClickListener(view -> onPlayClick(position,view));

        }



    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.merger_view,viewGroup,false));
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        AppCompatTextView song_name;
        ImageView playBtn;
        AppCompatImageView moreBtn;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            song_name=itemView.findViewById(R.id.song_name);
            playBtn=itemView.findViewById(R.id.playBtn);
            moreBtn=itemView.findViewById(R.id.moreBtn);
            // The row click is attached once per holder, not per bind; onItemClick reads
            // getAdapterPosition at tap time so it follows the row after list changes.
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            onSongClickListener.onSongItemClick(audioModelFilter.get(getAdapterPosition()));
        }
    }

    /**
     * Callbacks to the hosting screen; the type in onMoreMenuSelected uses the 0 to 4 codes set in
     * onMenuItemSelected.
     */
    public interface OnSongClickListener {
        void onSongItemClick(AudioModel audioModel);
        void onSongPlay(AudioModel audioModel);
        void onMoreMenuSelected(AudioModel audioModel,int type);
    }

}
