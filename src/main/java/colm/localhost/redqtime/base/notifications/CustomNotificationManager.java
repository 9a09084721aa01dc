/*
 * Shows and removes one ongoing notification, id 1, drawn with the custom my_notification layout.
 * startNotification builds it on the "redqtime" channel with default sound and vibration and marks
 * it FLAG_NO_CLEAR so clearing all notifications does not remove it. Tapping it opens
 * QuestionsActivity, and the layout's closeOnFlash view broadcasts to CloseButtonListener. That
 * receiver calls stopNotification, which cancels id 1, so a later startNotification shows it again
 * rather than stacking a second one.
 */
package colm.localhost.redqtime.base.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.views.QuestionsActivity;

public class CustomNotificationManager {

    /**
     * Receives the explicit broadcast from the closeOnFlash view; it must be registered in the
     * manifest to be started for it.
     */
    public static class CloseButtonListener extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            stopNotification(context);
        }
    }

    /**
     * Passes the literal "title" and "subject" strings on unchanged.
     */
    public void startNotification(Context context) {
        startNotification(context, "title", "subject");
    }

    public void startNotification(final Context context, String title, String subjet) {
        //Získame NotificationManager
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //Pomocou notification buildera si pripravime notifikaciu
        Notification notification = new NotificationCompat.Builder(context, "redqtime")
                .setContentTitle(title)
                .setContentText(subjet)
                .setSound(alarmSound)
                .setSmallIcon(R.drawable.ic_directions_bus)
                .setVibrate(new long[]{400, 200, 400, 200})
                .build();

        // Vlastny vzhlad notifikacie z my_notification.xml
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.my_notification);
        // Assigning contentView after build() replaces the builder's standard layout with
        // my_notification.
        notification.contentView = contentView;

        notification.contentIntent = wholeClickAction(context);

        // With FLAG_NO_CLEAR the close button or stopNotification is how the notification goes
        // away.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // na vnutornom obsahu notifikacie je vnuroty button ktory dokaze stopnut notifikaciu
        contentView.setOnClickPendingIntent(R.id.closeOnFlash, onClickButton(context));


        // From Android O a channel is required; the builder above names this channel's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From O on, sound and vibration come from the channel rather than the builder, which
            // is why they are set again here.
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            CharSequence name = "redqtime";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id and name are both "redqtime", matching the builder's channel id; creating
            // a channel again with an existing id is allowed.
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, att);
            mChannel.setVibrationPattern(new long[]{400, 200, 400, 200});
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        if (mNotificationManager != null) {
            // Fixed id 1 is what stopNotification cancels; a second call updates the same
            // notification.
            mNotificationManager.notify(1, notification);
        }
    }

    public static void stopNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        // ziskame NotificationManager
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        /* vypne notifikaciu podla toho registracneho id */
        if (mNotificationManager != null) {
            // Cancelling an id that is not showing does nothing.
            mNotificationManager.cancel(1);
        }
    }

    /**
     * Explicit broadcast to CloseButtonListener; with request code 0 the system returns the same
     * PendingIntent on each call.
     */
    private PendingIntent onClickButton(Context context) {
        // Pomoc pending intent nastavime klik akciu
        Intent closeIntent = new Intent(context, CloseButtonListener.class);
        return PendingIntent.getBroadcast(context, 0, closeIntent, 0);
    }

    /**
     * Opens QuestionsActivity on tap; no auto-cancel is set, so the notification stays after the
     * tap.
     */
    private PendingIntent wholeClickAction(Context context) {
        Intent notificationIntent = new Intent(context, QuestionsActivity.class);
        return PendingIntent.getActivity(context, 0, notificationIntent, 0);
    }
}
