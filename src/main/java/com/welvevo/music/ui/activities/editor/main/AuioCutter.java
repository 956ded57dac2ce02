/*
 * Lists the audio files kept directly in the Music_XPro/Audio_Cutter folder of external storage.
 * onCreateView must run first, because it creates the recycler view and its adapter.
 * onActivityCreated then makes sure the folder exists and asks the view model to query the media
 * store for it. Each list the view model publishes is pushed into the adapter.
 */
package com.welvevo.music.ui.activities.editor.main;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevo.music.R;

import java.io.File;
import java.util.List;

public class AuioCutter extends Fragment {

    private AuioCutterViewModel mViewModel;
    RecyclerView audioCutterRecyclerView;
    OutputAdapter outputAdapter;

    private void updateSongList(List list) {
        outputAdapter.loadSongList(list);
    }

    public static AuioCutter newInstance() {
        return new AuioCutter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, so it and its last list survive configuration
        // changes.
        mViewModel = new ViewModelProvider(this).get(AuioCutterViewModel.class);
        audioCutterRecyclerView.setAdapter(outputAdapter);
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Music_XPro/Audio_Cutter");
        if (!file.exists()) {
            file.mkdirs();
        }
        mViewModel.getMutableLiveData(getContext(), "/Music_XPro/Audio_Cutter");
        // Because the observer is tied to the view lifecycle, it is dropped when the view is
        // destroyed and added again for the next view.
        mViewModel.mutableLiveData.observe(getViewLifecycleOwner(), list -> updateSongList(list));
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.auio_cutter_fragment, container, false);
        audioCutterRecyclerView = view.findViewById(R.id.audioCutterRecyclerView);
        outputAdapter = new OutputAdapter();
        return view;
    }
}
