/*
 * Checks rules the three editors share. In the free build a banner shows and leads to the store
 * page, and in the paid build it stays hidden. The action-bar search filters songs and videos
 * without regard to case. In the merger, a swipe removes a song and dragging a row's handle
 * reorders the list. Every editor is opened with a "build" extra; the helpers type into the action
 * bar's SearchView and send touch events, letting 50 ms of device time pass after each.
 */
package com.zalretra.audioeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalretra.audioeditor.audiocutter.AudioListActivity;
import com.zalretra.audioeditor.videotoaudio.VideoToAudio;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class EditorRulesTest extends DeviceTest {

    /**
     * Package name passed as the "build" extra in the paid case, and the id expected in the store
     * link the banner opens.
     */
    private static final String PAID = "com.zalretra.musicxpro.paid";

    private Activity open(Class<? extends Activity> editor, String build) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out when returned.
        return Robolectric.buildActivity(editor, new Intent(app, editor).putExtra("build", build)).setup().get();
    }

    private static void search(Activity editor, String query) {
        // The action bar is appcompat's Toolbar, and its menu_search item holds a SearchView.
        Toolbar actionBar = editor.findViewById(androidx.appcompat.R.id.action_bar);
        ((SearchView) actionBar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(query, false);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the idle that follows gives
        // the gesture handlers and animations time to act between events.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idleFor(50);
    }

    @Test
    public void trialBannerShowsForTheFreeBuildOnlyAndLeadsToTheStore() throws Exception {
        // Granted up front because the loop opens VideoToAudio too.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // The store activity and its http ACTION_VIEW filter give the store-page intent an
        // activity to resolve to on this device.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PAID));

        for (Class<? extends Activity> editor : List.of(VideoToAudio.class, AudioListActivity.class, AudioMerger.class)) {
            // The paid package name as "build" hides the banner, while the app's own package name
            // shows it.
            assertEquals(View.GONE, open(editor, PAID).findViewById(R.id.trail_view).getVisibility());
            Activity free = open(editor, app.getPackageName());
            View banner = free.findViewById(R.id.trail_view);
            assertEquals(View.VISIBLE, banner.getVisibility());
            banner.performClick();
            // filterEquals compares action, data, type, component, package and categories but not
            // extras.
            assertTrue(storePage.filterEquals(shadowOf(free).getNextStartedActivity()));
        }
    }

    @Test
    public void searchFiltersSongsByNameOrArtistAndVideosByName() throws Exception {
        // "mORNING" must match the first song by title and the second by its artist, but neither
        // field of the third.
        addAudio(external("Music/a.mp3"), "Morning Song", "Ann");
        addAudio(external("Music/b.mp3"), "Evening", "The Morningstars");
        addAudio(external("Music/c.mp3"), "Night", "Bob");
        // Two names differ only in the case of "HOLIDAY", so the query "holiday" must match both.
        for (String name : new String[]{"Holiday.mp4", "Old HOLIDAY.mp4", "Work.mp4"}) {
            ContentValues row = new ContentValues();
            row.put("_display_name", name);
            media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        Activity songs = open(AudioListActivity.class, app.getPackageName());
        RecyclerView songList = songs.findViewById(R.id.audio_list_recycler);
        idleUntil(() -> songList.getChildCount() == 3);
        search(songs, "mORNING");
        // The filtered rows keep their insertion order.
        idleUntil(() -> shown(songList, R.id.song_name).equals(List.of("Morning Song", "Evening")));
        search(songs, "");
        idleUntil(() -> shown(songList, R.id.song_name).equals(List.of("Morning Song", "Evening", "Night")));

        // Needed only for the video screen opened next.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity videos = open(VideoToAudio.class, app.getPackageName());
        RecyclerView videoList = videos.findViewById(R.id.recycler_video);
        idleUntil(() -> videoList.getChildCount() == 3);
        search(videos, "holiday");
        idleUntil(() -> shown(videoList, R.id.videoName).equals(List.of("Holiday.mp4", "Old HOLIDAY.mp4")));
        search(videos, "");
        idleUntil(() -> videoList.getChildCount() == 3);
    }

    @Test
    public void mergerSongsAreRemovedBySwipeAndReorderedByDraggingTheHandle() throws Exception {
        AudioMerger merger = (AudioMerger) open(AudioMerger.class, app.getPackageName());
        for (String name : new String[]{"one", "two", "three"}) {
            // Each click starts the song picker; receiveResult then feeds back a one-song list
            // under "audioFile" as the picker's result, so three clicks give one, two, three.
            merger.findViewById(R.id.add_audio).performClick();
            AudioModel song = new AudioModel();
            song.setaName(name);
            song.setaPath(external("Music/" + name + ".mp3").getPath());
            shadowOf(merger).receiveResult(shadowOf(merger).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("audioFile", new ArrayList<>(List.of(song))));
        }
        RecyclerView list = merger.findViewById(R.id.recyclerView_selected);
        idleUntil(() -> list.getChildCount() == 3);
        // The vertical middle of the second row, "two".
        float y = list.getChildAt(1).getY() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // Moves right in 40 px steps up to the list's edge, so the gesture travels well past any
        // swipe threshold and removes "two".
        for (int x = 40; x < list.getWidth(); x += 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, list.getWidth(), y);
        idleUntil(() -> shown(list, R.id.song_name).equals(List.of("one", "three")));

        // After the swipe the first row is "one"; dragim is its drag handle.
        View row = list.getChildAt(0), handle = row.findViewById(R.id.dragim);
        // The handle's centre in list coordinates is the row's offset plus the handle's offset
        // within the row.
        float hx = row.getX() + handle.getX() + handle.getWidth() / 2f, hy = row.getY() + handle.getY() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, hx, hy);
        // Moving down 5 px at a time over two row heights carries "one" past "three", so the order
        // becomes three, one.
        for (int dy = 5; dy <= 2 * row.getHeight(); dy += 5) {
            touch(list, MotionEvent.ACTION_MOVE, hx, hy + dy);
        }
        touch(list, MotionEvent.ACTION_UP, hx, hy + 2 * row.getHeight());
        idleUntil(() -> shown(list, R.id.song_name).equals(List.of("three", "one")));
    }
}
