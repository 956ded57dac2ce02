/*
 * Shows the state of one merge as a notification that is built on the main thread. updateProgress
 * packs the message, file name, ongoing flag, status and output path into a Message and posts it
 * to a main-looper Handler with a 100 ms delay. The Handler picks a layout from the status and
 * reposts the notification under the same id. The constructor derives that id from the current
 * time and also uses it as the channel id, creating or updating the channel on Android O and
 * later.
 */
package com.zalretra.audioeditor.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalretra.audioeditor.R;
import com.zalretra.audioeditor.miniplayer.MiniPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgressManager {

    Context context;
    NotificationManagerCompat notificationManagerCompat;
    /**
     * Serves both as the notification id and, as a string, as the channel id, so each update from
     * this instance replaces the previous notification.
     */
    int CHANNELID;

    /**
     * Bound to the main looper so updates posted from the FFmpeg callback thread are built and
     * shown on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder
                    (context, "" + CHANNELID);
            RemoteViews views;
            // Status 0 means success: the finished layout plus a tap action that opens MiniPlayer
            // with the output path.
            if (msg.getData().getInt("status") ==0) {

                views = new RemoteViews(context.getPackageName(),
                        R.layout.notificationfinished);
                Intent play = new Intent(context, MiniPlayer.class);
                play.putExtra("path", msg.getData().getString("path"));
                // Masking with 0xfffffff keeps the low 28 bits, so the request code is a
                // non-negative int that varies with the current time.
                int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);

                PendingIntent pendingIntent=  PendingIntent.getActivity(context, requestCode,
                        play, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);

            } else if (msg.getData().getInt("status") ==1 || msg.getData().getInt("status") ==2) {
                // Status 1 (canceled) and status 2 (failed) reuse the finished layout with a
                // cancel icon in its progress view.
                views = new RemoteViews(context.getPackageName(),
                        R.layout.notificationfinished);

                views.setImageViewResource(R.id.progress,R.drawable.ic_baseline_cancel_24);
            }else {

                // Any other status, such as the -1 sent while the merge runs, gets the small
                // in-progress layout.
                views = new RemoteViews(context.getPackageName(),
                        R.layout.small_notification_view);
            }
            notificationBuilder.setContentTitle("Music XPro Merger" +
                    " ["+msg.getData().getString("filename")+"]");
            notificationBuilder.setContentText(msg.getData().getString("message"));
            notificationBuilder.setStyle(new NotificationCompat
                    .DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(views);
            notificationBuilder.setCustomBigContentView(views);

            // The views are still filled before build() at the end, so the title and message reach
            // the custom layout.
            views.setTextViewText(R.id.text, msg.getData().getString("message"));
            views.setTextViewText(R.id.title, "Music XPro Merger"+
                    " ["+msg.getData().getString("filename")+"]");
            notificationBuilder.setSmallIcon(R.drawable.musicgradient1);


            notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);


            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // Only the running update passes true, so the finished, canceled or failed
            // notification can be dismissed.
            notificationBuilder.setOngoing(msg.getData().getBoolean("ongoing"));

            Notification notification = notificationBuilder
                    .build();

            // The same id is used on each call, so each update replaces the one before.
            notificationManagerCompat.notify(CHANNELID, notification);


        }
    };

    /**
     * The id must be set before createNotificationChannel, which names the channel after it.
     */
    ProgressManager(Context context) {
        this.context = context;
        notificationManagerCompat = NotificationManagerCompat.from(context);
        CHANNELID = createID();
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    notificationManagerCompat.getNotificationChannel(""+ CHANNELID);

            // An existing channel with this id is reused; either way its importance, lockscreen
            // visibility, lights and vibration are set and the channel is registered again.
            if (channel==null) {
                channel = new NotificationChannel("" + CHANNELID, "ForegroundWorker",
                        NotificationManager.IMPORTANCE_HIGH);
            }

            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManagerCompat.createNotificationChannel(channel);

        }
    }

    /**
     * It creates an unique id of integer for notification channel.
     */
    public int createID() {
        // Day of month, hour, minute and second are joined into one number: on the 7th at 14:05:09
        // the string 07140509 parses to 7140509, and the largest value, 31235959, still fits in an
        // int.
        Date now = new Date();
        String id = new SimpleDateFormat("ddHHmmss", Locale.US).
                format(now);
        return Integer.parseInt(id);
    }

    /**
     * It updates the progress notification.
     *
     * @param message Message which will be displayed in notification.
     */
    public void updateProgress(String message, String fileName, boolean ongoing,int status, String path) {

        Message progressMessage = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("filename", fileName);
        bundle.putBoolean("ongoing", ongoing);
        bundle.putInt("status", status);
        bundle.putString("path", path);
        progressMessage.setData(bundle);
        // Every message from one manager waits the same 100 ms, so updates reach the main thread
        // in the order they were sent.
        handler.sendMessageDelayed(progressMessage, 100);


    }
}
