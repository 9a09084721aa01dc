/*
 * Turns incoming Firebase data messages into system notifications that open SplashActivity.
 * onMessageReceived logs the sender and passes the data map to sendNotification. sendNotification
 * posts a notification only for a "msg" entry that contains a colon. The text after the first
 * colon goes to SplashActivity as the "ruta" extra, and an optional asterisk splits the message
 * into body text and title. On Android O and later, the "redqtime" channel is created with high
 * importance, lights, vibration and the default sound before the notification is posted.
 */
package colm.localhost.redqtime.base.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.views.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Print.d(TAG, "From: " + remoteMessage.getFrom());

        sendNotification(remoteMessage.getData());

    }

    /**
     * A null map, or one without a "msg" key, produces no notification.
     */
    private void sendNotification(Map<String, String> data) {


        if (data != null && data.containsKey("msg")) {
            String messageBody = data.get("msg");

            String messageFinal = "";
            // Without an asterisk, the whole message becomes the title and the body text stays
            // empty.
            String messageTitle = messageBody;

            if (messageBody != null && messageBody.contains(":")) {

                // split(":")[1] takes the text between the first and second colons; for
                // "Aviso:R12:x" the extra is "R12".
                Intent intent = new Intent(this, SplashActivity.class).putExtra("ruta", messageBody.split(":")[1]);
                // CLEAR_TOP removes any activities above an existing SplashActivity in the task,
                // so tapping returns to it instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Format "<text>*<title>"
                if (messageBody.contains("*")) {
                    // For "Llega en 5 min*Aviso:R12", the body is "Llega en 5 min", the title is
                    // "Aviso:R12" and the route extra is "R12".
                    messageFinal = messageBody.split("\\*")[0];
                    messageTitle = messageBody.split("\\*")[1];
                }

                // A request code of its own per notification keeps each message's route in its
                // pending intent; FLAG_ONE_SHOT means that pending intent can be used only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The channel id must match the one created below for Android O and later; older
                // versions ignore it.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "redqtime");

                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_directions_bus);

                // On Lollipop and later this call also sets the accent color and a large icon on
                // the builder; the chain below sets both icons again, and the later setter calls
                // replace the earlier values.
                int icon_noti = getNotificationIcon(notificationBuilder);

                notificationBuilder.setSmallIcon(icon_noti)
                        .setTicker(getString(R.string.app_name))
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(messageTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageFinal))
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.ic_directions_bus)
                        .setContentText(messageFinal);
                Notification notification = notificationBuilder.build();


                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android O on; re-creating an existing channel id does
                // not reset the sound or vibration the user already has, so changes here reach
                // only devices where the channel is new.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    if  ( manager != null)
                    {
                        AudioAttributes att = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();

                        NotificationChannel notificationChannel = new NotificationChannel("redqtime", "redqtime", NotificationManager.IMPORTANCE_HIGH);

                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationChannel.setSound ( defaultSoundUri, att);
                        notificationChannel.setVibrationPattern(new long[]{400, 200, 400, 200});
                        manager.createNotificationChannel(notificationChannel);
                    }
                }



                // The current time cast to int is the notification id, so each message gets its
                // own entry instead of replacing the last one; the cast keeps only the low 32
                // bits.
                if (manager != null)
                  manager.notify((int) System.currentTimeMillis() /* ID of notification */, notification);

            } else if (messageBody.contains("*")) {
                String textPart = messageBody.split("\\*")[0];
                String titlePart = messageBody.split("\\*")[1];
            }
        }
    }

    /**
     * Returns the small-icon resource for the running platform version; on Lollipop and later it
     * also sets the builder's color and a large launcher icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        int iconId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            iconId = R.mipmap.ic_launcher_round;
        } else {
            iconId = R.mipmap.ic_launcher_round;
            notificationBuilder.setColor(32768);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
            notificationBuilder.setLargeIcon(bm);
            iconId = R.mipmap.ic_launcher ;
        }
        return iconId;
    }
}
