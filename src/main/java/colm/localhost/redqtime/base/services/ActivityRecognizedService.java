/*
 * Receives activity-recognition results from Google Play services and acts on two detected
 * activity types, using a small state kept in the "estados" shared preferences under "ESTADO" and
 * "RUTA". onHandleIntent extracts the result and passes its list of probable activities to
 * handleDetectedActivities. That method logs every type it matches and acts only when confidence
 * is 75 or more. A confident vehicle reading, while the stored state is walking or unset, raises a
 * notification asking about public transport if the device has a network connection. A confident
 * walking reading moves the stored state to walking; coming from en route, it also reports a stop
 * for the stored route and stops GPSTracker.
 */
package colm.localhost.redqtime.base.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import colm.localhost.redqtime.BuildConfig;
import colm.localhost.redqtime.base.commons.AppConfiguration;
import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.web.Retrofit;
import colm.localhost.redqtime.base.data.web.models.RequestSendStop;
import colm.localhost.redqtime.base.notifications.CustomNotificationManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

/**
 * IntentService runs onHandleIntent on a worker thread, one queued intent at a time, so the
 * preference reads and synchronous commits below happen off the main thread.
 */
public class ActivityRecognizedService extends IntentService {

    /**
     * The system creates the service through this no-argument constructor; the name only labels
     * the worker thread.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    public ActivityRecognizedService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents that carry no recognition result are ignored.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            handleDetectedActivities(result.getProbableActivities());
        }

    }

    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        // Each entry in the list is handled on its own, in list order; the switch does not stop at
        // the most probable activity.
        for (DetectedActivity activity : probableActivities) {
            switch (activity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                {
                    Print.e("RedQTime","¿Estás en Vehículo? " + activity.getConfidence(),false );
                    // Confidence runs from 0 to 100: a reading of 74 is only logged, while 75 and
                    // above go on.
                    if (activity.getConfidence() >= 75) {

                        String estado = "";


                        SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
                        // A missing key reads as SIN_ESTADO, so a fresh install behaves as if no
                        // state had been set.
                        estado = settings.getString("ESTADO", AppConfiguration.ESTADOS.SIN_ESTADO.getValue());

                        // When the state is anything other than CAMINANDO or SIN_ESTADO, for
                        // example EN_RUTA, this break leaves the switch without prompting, and the
                        // loop moves on to the next activity.
                        if (!AppConfiguration.ESTADOS.CAMINANDO.getValue().equals(estado) && !AppConfiguration.ESTADOS.SIN_ESTADO.getValue().equals(estado))
                            break;

                        // With no network, no prompt is shown and nothing is stored, so the next
                        // confident vehicle reading tries again.
                        if (Tools.haveNetworkConnection(this)) {
                            CustomNotificationManager mManager = new CustomNotificationManager();
                            mManager.startNotification(this, "UrbanBusTime", "¿Estás en un trasporte público?");
                        }
                    }

                }
                    break;

                case DetectedActivity.ON_BICYCLE:
                    Print.e("RedQTime","On Bicycle: " + activity.getConfidence(),false );
                    break;

                case DetectedActivity.ON_FOOT:
                    Print.e("RedQTime","On Foot: " + activity.getConfidence(),false );
                    break;
                case DetectedActivity.STILL:
                    Print.e("RedQTime"," ¿estás quieto? " + activity.getConfidence(),false );
                    break;

                case DetectedActivity.UNKNOWN:
                    Print.e("RedQTime","Unknown: " + activity.getConfidence(),false );
                    break;

                case DetectedActivity.TILTING:
                    Print.e("RedQTime","Tilting: " + activity.getConfidence(),false );
                    break;

                case DetectedActivity.WALKING:
                    Print.e("RedQTime","Caminando: " + activity.getConfidence(),false );

                    // Same 75-out-of-100 threshold as the vehicle case.
                    if (activity.getConfidence() >= 75) {

                        String estado = "";
                        String ruta = "";


                        SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
                        estado = settings.getString("ESTADO", AppConfiguration.ESTADOS.SIN_ESTADO.getValue());
                        // An unset route reads as an empty string.
                        ruta = settings.getString("RUTA", "");

                        // All three branches end in CAMINANDO, starting from EN_RUTA, SIN_ESTADO
                        // or EN_VEHICULO_PERSONAL; in any other state nothing is written.
                        if (AppConfiguration.ESTADOS.EN_RUTA.getValue().equals(estado)) {
                            String imei = Tools.getImei(this);

                            Retrofit mRetrofit = new Retrofit();
                            // The stop request pairs the route read above with the device
                            // identifier, and it is sent before the state is changed.
                            mRetrofit.sendStop(new RequestSendStop(ruta, imei), this, 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("ESTADO", AppConfiguration.ESTADOS.CAMINANDO.getValue());
                            // Unlike the other two transitions, this one keeps the route instead
                            // of clearing it.
                            editor.putString("RUTA", ruta);
                            // commit writes synchronously, so the new state is stored before
                            // GPSTracker is stopped.
                            editor.commit();
                            Intent mIntent = new Intent(this, GPSTracker.class);
                            stopService(mIntent);

                        } else if (AppConfiguration.ESTADOS.SIN_ESTADO.getValue().equals(estado)) {

                            // Only notifies in development builds
                            if (BuildConfig.FLAVOR.equals("development"))
                                Tools.CreateNotification("Gracias","La app ha iniciado",this);

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("ESTADO", AppConfiguration.ESTADOS.CAMINANDO.getValue());
                            editor.putString("RUTA", "");
                            // The route is cleared because no trip was active in the unset state.
                            editor.commit();

                        } else if(AppConfiguration.ESTADOS.EN_VEHICULO_PERSONAL.getValue().equals(estado))
                        {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("ESTADO", AppConfiguration.ESTADOS.CAMINANDO.getValue());
                            editor.putString("RUTA", "");
                            editor.commit();
                        }
                    }
                    break;

                case DetectedActivity.RUNNING:
                    Print.e("RedQTime","¿Estás corriendo?: " + activity.getConfidence(),false );
                    break;
            }
        }
    }
}
