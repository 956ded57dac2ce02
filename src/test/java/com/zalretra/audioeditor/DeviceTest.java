/*
 * Builds a simulated device that the Robolectric tests extend. Before each test it registers one
 * in-memory SQLite Provider under the MediaStore authority and another under the contacts
 * authority. It also starts androidx startup so WorkManager gets its instance, and makes every
 * ShadowMediaPlayer report mediaDuration. After each test it closes WorkManager's database and
 * nulls the static singletons, so the next test's application builds fresh ones. The helpers drive
 * the main looper, read list rows and make files under external storage. They also run the host's
 * ffmpeg and ffprobe to create and inspect real audio, and addAudio puts a row into the media
 * provider so app code querying MediaStore finds it.
 */
package com.zalretra.audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.zalretra.audioeditor.miniplayer.MiniPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device around the app in the tests: a MediaStore and contacts served from the test's own rows,
 * WorkManager started as the device's start-up would, media players that know their media, and ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    /**
     * Set again in setUpDevice for each test.
     */
    protected Application app;
    /**
     * Two separate Provider instances, each with its own in-memory database, so rows inserted
     * through one are not visible through the other.
     */
    protected Provider media, contacts;
    /** What each MediaPlayer reports as its length, in ms. */
    protected int mediaDuration = 3000;

    /**
     * Runs before each subclass test, so the providers are registered before any activity the test
     * opens can query them.
     */
    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        contacts = Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        // Registering InitializationProvider under the app's "<package>.androidx-startup"
        // authority runs its onCreate, which runs androidx startup's initializers as a process
        // start would.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The lambda reads the field each time a player's media info is needed, so a test that
        // sets mediaDuration before opening a player, as openSong does with 6000, gets that
        // length; the second argument, 0, is the preparation delay in ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaDuration, 0));
    }

    @After
    public void stopWorkManager() throws Exception {
        // Closes the database held by the current instance before the static references to it are
        // cleared below, after which it could no longer be reached.
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
        // the next test's application starts them again, as a device starts each process
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        // Clearing AppInitializer's instance as well lets the next test's InitializationProvider
        // run the initializers again instead of finding them already done.
        clear(AppInitializer.class, "sInstance");
    }

    /**
     * Nulls a private static field through reflection; a wrong name makes getDeclaredField throw
     * NoSuchFieldException, which fails the teardown.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for 30 s at the most. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, not the looper's clock, so it also bounds work
        // running on background threads.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // idle runs only the tasks due now; results posted from other threads arrive later,
            // hence the real 50 ms sleep between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that becomes true on the last pass
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Lets the device's clock run on: players, animations, delayed messages. */
    protected static void idleFor(int ms) {
        // Advances the paused main looper's clock by ms, running each message that falls due on
        // the way, such as a progress update posted every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts of a list's rows. */
    protected static List<String> shown(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        // getChildCount counts the rows attached now, not the adapter's items, so rows outside the
        // laid-out area are absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Waits for the editor's work to open its result in MiniPlayer; gives that file. */
    protected static File resultOpenedBy(Activity editor) throws InterruptedException {
        // peek leaves the intent queued; getNextStartedActivity below then removes it.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent player = shadowOf(editor).getNextStartedActivity();
        assertEquals(MiniPlayer.class.getName(), player.getComponent().getClassName());
        // The "path" extra names the result file that the player was asked to open.
        return new File(player.getStringExtra("path"));
    }

    /**
     * Resolves path under external storage and creates its parent folders so ffmpeg or the app can
     * write there; the file itself is not created.
     */
    protected static File external(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** Runs ffmpeg (or ffprobe) and gives what it printed. */
    protected static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one reader drain both, and all output is read before
        // waitFor, so the process cannot block on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            reader.lines().forEach(line -> out.append(line).append('\n'));
        }
        // A nonzero exit code fails the test with everything the tool printed as the message.
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString().trim();
    }

    /** A tone of the given length, in the format the file's extension names. */
    protected static File makeAudio(String path, int seconds) throws Exception {
        File file = external(path);
        // lavfi's sine source gives a 440 Hz tone lasting the given seconds; -y overwrites, and
        // ffmpeg picks the encoder from the output file's extension.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /** ffprobe's reading of a file: its length in seconds, and its streams' types and its format. */
    protected static double lengthOf(File file) throws Exception {
        // csv=p=0 prints the bare value with no key, so the trimmed output parses directly as a
        // double.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    protected static List<String> streamsOf(File file) throws Exception {
        // One line per stream, so a tone made by makeAudio gives a single "audio".
        return Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath()).split("\n"));
    }

    /**
     * Inserts a MediaStore audio row and returns its id parsed from the returned URI; the duration
     * column takes mediaDuration so the listed length matches what players report.
     */
    protected long addAudio(File file, String title, String artist) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("title", title);
        row.put("artist", artist);
        row.put("album", "Album");
        row.put("duration", mediaDuration);
        return ContentUris.parseId(media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row));
    }

    /** The MediaStore or contacts, from the test's own rows: audio, video and contacts tables. */
    public static class Provider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, and setUpDevice registers new providers
            // for each test, so rows never carry over between tests.
            db = SQLiteDatabase.create(null);
            // Only these columns exist, so a query projecting any other column fails in SQLite.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, album TEXT, artist TEXT,"
                    + " duration INTEGER, date_added INTEGER, track INTEGER, year INTEGER, date_modified INTEGER,"
                    + " album_id INTEGER, artist_id INTEGER)");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, duration INTEGER, _size INTEGER, _data TEXT)");
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)");
            return true;
        }

        /**
         * The contacts authority maps to contacts; otherwise any URI with a "video" path segment,
         * such as MediaStore.Video.Media.EXTERNAL_CONTENT_URI, maps to video, and every other URI
         * maps to audio.
         */
        private static String table(Uri uri) {
            return uri.getAuthority().equals(ContactsContract.AUTHORITY) ? "contacts"
                    : uri.getPathSegments().contains("video") ? "video" : "audio";
        }

        /**
         * A numeric last segment is taken as the row id: .../audio/media/7 with selection
         * "title=?" becomes "_id=7 AND (title=?)", while a non-numeric last segment leaves the
         * selection unchanged.
         */
        private static String withId(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            if (last == null || !last.matches("\\d+")) {
                return selection;
            }
            return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, withId(uri, selection), args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the caller's URI with the new row id appended; SQLiteDatabase.insert gives
            // -1 when the insert fails, and that value would be appended as well.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, withId(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), withId(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }
    }
}
