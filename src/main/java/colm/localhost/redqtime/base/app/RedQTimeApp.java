/*
 * Application subclass that, at process start, turns off Firebase Realtime Database disk
 * persistence so no database data is cached on disk.
 */
package colm.localhost.redqtime.base.app;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;

public class RedQTimeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //Disable Firebase offline persistence
        FirebaseDatabase.getInstance().setPersistenceEnabled(false);
    }
}
