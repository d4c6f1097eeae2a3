/*
 * Receives push messages, logs their sender and payloads, and shows a high-priority notification
 * for each message whose notification title is anything but FROM_SERVER. onMessageReceived filters
 * on the title and passes title and body to showNotification, which builds a notification suited
 * to the platform level and posts it. Tapping the notification opens UnityPlayerActivity. The
 * class also has a random-integer helper and a blocking image download into a Bitmap.
 */
package com.lorsanix.particlelyvideostatusmaker.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    Bitmap bitmap;
    String channel_id;
    private String title ;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Only the notification block is read, so a data-only message leaves title null and
        // nothing is shown.
        title  =  remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null;

        // The match ignores case, so "from_server" is suppressed too and such messages are only
        // logged.
        if(title != null) if(!title.equalsIgnoreCase("FROM_SERVER"))
            showNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());

    }

    /**
     * Any exception while building or posting is logged under tag HHH, and the notification is
     * dropped.
     */
    public void showNotification(Context mcontext, String title, String body){

        String CHANNEL_ID = "baby_profile_2";
        String channelName ="Baby Profile2" ;

        try {

            Intent notificationIntent = new Intent(mcontext, UnityPlayerActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(mcontext, 0, notificationIntent, 0);

            NotificationManager notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // From API 26 a notification needs a channel, so this branch attaches one. Older
            // versions have no channels and set the priority on the builder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);

                notification = new Notification.Builder(mcontext, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setChannelId(CHANNEL_ID)
                        .setContentIntent(pIntent)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(body)
                        .build();
                // The channel is registered here, before notify below, so it exists when the
                // notification is posted.
                if(notificationManager!= null)
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                notification = new Notification.Builder(mcontext)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pIntent)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(body)
                        .build();

            }

            if (notificationManager != null) {
                notification.flags |= (Notification.FLAG_AUTO_CANCEL);
                // The id is the current time cut to an int, so notifications posted at different
                // moments normally get different ids and stack rather than replace each other.
                notificationManager.notify((int) System.currentTimeMillis(), notification);

            }
        }
        catch (Exception e)
        {
            Log.d("HHH","" + e.toString());
        }
    }

    /**
     * Returns a value from minimum inclusive to maximum exclusive. With maximum 10 and minimum 3,
     * Math.random()*7 lies in [0,7), casts to 0..6, and adding 3 gives 3..9.
     */
    public int getRandomInteger(int maximum, int minimum){
        return ((int) (Math.random()*(maximum - minimum))) + minimum;
    }


    /**
     * This call blocks on the network. It returns null if the URL, connection or read fails, and
     * decodeStream also gives null for bytes it cannot decode. The finally block disconnects on
     * both paths.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;


        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
