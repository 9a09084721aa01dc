/*
 * Reads two kinds of data from the Firebase Realtime Database. It makes one-shot copies of the
 * "variables" and "variables2" nodes into the "flags" SharedPreferences, and it keeps a live
 * subscription to one route under "rutas" that redraws map markers. Only one route subscription
 * exists at a time: setValueEventListenerForMap stores the MapActions in a static field, detaches
 * the shared listenerTracker from the previous query, and attaches it to a new query ordered by
 * "fecha". Each data change then flows through listenerTracker, which clears markers, adds recent
 * points and hides the loading indicator.
 */
package colm.localhost.redqtime.base.data.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.commons.Constants;
import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.firebase.models.Point;
import colm.localhost.redqtime.base.views.MapActions;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FireBaseDataBase {
    /**
     * Static, so the single listenerTracker reaches whichever map was last passed to
     * setValueEventListenerForMap; while null, updates arrive but nothing is drawn or shown.
     */
    private static MapActions mapAction;

    private static String TAG = "BD";
    /**
     * The current route query, kept so the next subscription or clearQuery can remove
     * listenerTracker from it.
     */
    public static Query query;

    /**
     * Detaches the map listener from the current query; before the first subscription query is
     * null and nothing happens.
     */
    public static void clearQuery() {
        if (query != null) {
            query.removeEventListener(listenerTracker);
        }
    }

    /**
     * One instance is shared by every route subscription, so removing it from the old query is
     * enough to stop the old route's updates.
     */
    static ValueEventListener listenerTracker = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Set once at least one point passes the time filter; it decides whether the no-data
            // toast is shown.
            boolean dataMapsOk = false;
            if (mapAction != null) {
                // Clearing first, on every change, means a point that drops out of the time window
                // or leaves an emptied route disappears instead of lingering from an earlier update.
                mapAction.resetMarkers();
            }
            // A null snapshot value means the route node is empty or missing, so the loop is
            // skipped and the no-data path below runs.
            if (dataSnapshot.getValue() != null && mapAction != null) {
                for (DataSnapshot aux : dataSnapshot.getChildren()) {
                    try {
                        // The try is per child, so one malformed entry is logged and skipped
                        // without stopping the rest.
                        Point mark = aux.getValue(Point.class);
                        if (mark != null) {
                            // A point is kept only while Tools.getDiffInMinutes of its parsed
                            // fecha is at most LIMIT_TIME_POINT; with a limit of 10, a point whose
                            // difference comes back as 12 is dropped. A fecha that is not a whole
                            // number throws NumberFormatException, which the catch logs.
                            if (Tools.getDiffInMinutes(Long.parseLong(mark.getFecha())) <= Constants.LIMIT_TIME_POINT.intValue()) {
                                // Latitude and longitude are stored as text and parsed here; fecha
                                // is passed on as text.
                                mapAction.addMarker(Double.parseDouble(mark.getLatitud()),
                                        Double.parseDouble(mark.getLongitud()), String.valueOf(mark.getFecha()));
                                dataMapsOk = true;
                            }
                        }
                    } catch (Exception e) {
                        Print.e(TAG, e.getMessage(), e, true);
                    }
                }
            }
            if (mapAction != null) {
                // The indicator is hidden after every update, whether or not any point was drawn.
                mapAction.hideIndicator(true);
                // When no point survived (empty route, all too old, or all unparseable), the
                // no_data_alert toast is shown and checkIfShouldShowThermoAlert runs.
                if (!dataMapsOk) {
                    mapAction.toast(false, R.string.no_data_alert);
                    mapAction.checkIfShouldShowThermoAlert();
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On a cancelled read the indicator still goes away and the error is only logged.
            if (mapAction != null) {
                mapAction.hideIndicator(true);
            }
            Print.wtf(TAG, databaseError.getMessage());
        }
    };


    /**
     * Fetches "variables" once and copies each child into the "flags" preferences under its own
     * key: Long values as longs, Boolean values as booleans, any other type skipped. Nothing is
     * cleared, so keys missing on the server keep their stored values.
     */
    public static void getVariablesFromServer(final Context context) {
        // The catch covers only setup; exceptions thrown later inside the callback are not caught
        // here.
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference myRef = database.getReference("variables");

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty or missing node writes nothing.
                    if (dataSnapshot != null && dataSnapshot.hasChildren()) {
                        for (DataSnapshot dataSnapshotInside : dataSnapshot.getChildren()) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("flags", Context.MODE_PRIVATE);
                            if (dataSnapshotInside.getValue() != null && dataSnapshotInside.getValue() instanceof Long) {
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background.
                                sharedPreferences.edit().putLong(dataSnapshotInside.getKey(), (Long) dataSnapshotInside.getValue()).apply();
                            } else if (dataSnapshotInside.getValue() != null && dataSnapshotInside.getValue() instanceof Boolean) {
                                sharedPreferences.edit().putBoolean(dataSnapshotInside.getKey(), (Boolean) dataSnapshotInside.getValue()).apply();
                            }
                        }

                    }
                }

                // A failed read leaves the stored flags as they were.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same copy into "flags" as getVariablesFromServer, but from "variables2"; since both write
     * the same file, a key present in both nodes ends up with whichever read finishes last.
     */
    public static void getVariablesFromServerAuxTemp(final Context context) {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference myRef = database.getReference("variables2");

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.hasChildren()) {
                        for (DataSnapshot dataSnapshotInside : dataSnapshot.getChildren()) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("flags", Context.MODE_PRIVATE);
                            if (dataSnapshotInside.getValue() != null && dataSnapshotInside.getValue() instanceof Long) {
                                sharedPreferences.edit().putLong(dataSnapshotInside.getKey(), (Long) dataSnapshotInside.getValue()).apply();
                            } else if (dataSnapshotInside.getValue() != null && dataSnapshotInside.getValue() instanceof Boolean) {
                                sharedPreferences.edit().putBoolean(dataSnapshotInside.getKey(), (Boolean) dataSnapshotInside.getValue()).apply();
                            }
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts showing one route: saves mapAction, shows the indicator, drops the previous listener,
     * then listens on rutas/line. Firebase delivers the current data right after attaching and
     * again on every change.
     */
    public static void setValueEventListenerForMap(String line, final MapActions mapAction) {
        FireBaseDataBase.mapAction = mapAction;

        if (FireBaseDataBase.mapAction != null) {
            FireBaseDataBase.mapAction.showIndicator(true);
        }

        // Removing first keeps two routes from feeding the same map through the shared listener.
        if (query != null) {
            query.removeEventListener(listenerTracker);
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("rutas").child(line);
        // Children are delivered sorted by fecha, so markers are added in that order.
        query = myRef.orderByChild("fecha");
        query.addValueEventListener(listenerTracker);
    }
}
