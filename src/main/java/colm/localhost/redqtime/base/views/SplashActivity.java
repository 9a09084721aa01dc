/*
 * Runs the main map screen: a searchable route list, the map, an ad area, a tutorial and a
 * nearby-route finder, and it implements MapActions so markers, resets, loading indicators and
 * toasts can be driven from outside. A route picked from the filtered list is loaded through the
 * OK button or a push extra. Loading registers a FireBaseDataBase listener for the route's first
 * word, after the route's stored outbound and return polylines are read by reflection from
 * Constants fields and drawn. The nearby-route finder takes a start and a destination from long
 * presses or the current location, scans every route's points on a worker thread, and lists the
 * matches. mMap exists only after onMapReady, markersFind and the two icons are shared by the
 * long-press handler and the result list, and pushRoute is static so it outlives this instance.
 * onStart creates the timer and activity-recognition client that onStop cancels and disconnects.
 */
package colm.localhost.redqtime.base.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import colm.localhost.redqtime.BuildConfig;
import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.TutoController;
import colm.localhost.redqtime.base.ads.AdPagerAdapter;
import colm.localhost.redqtime.base.commons.AppConfiguration;
import colm.localhost.redqtime.base.commons.Constants;
import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.firebase.FireBaseDataBase;
import colm.localhost.redqtime.base.data.web.Retrofit;
import colm.localhost.redqtime.base.services.ActivityRecognizedService;
import colm.localhost.redqtime.base.views.adapters.ModelRutaCercana;
import colm.localhost.redqtime.base.views.adapters.RutasCercanasAdapter;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity registers itself as the listener for the Google API client, the map fragment, the
 * map's long press, its click targets and the popup menu, so one instance receives all of these
 * callbacks.
 */
public class SplashActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,OnMapReadyCallback,MapActions , View.OnClickListener, GoogleMap.OnMapLongClickListener, PopupMenu.OnMenuItemClickListener{
    private static final String TAG = "SplashActivity";
    private LinearLayout LyDetail;
    private Switch swEnfocar;
    private Switch swDetalles;
    private ListView lsrutas;
    private Handler mHandler;
    /**
     * Reloaded on every long press and on every nearby-route result, then reused by the result
     * list's redraw callback.
     */
    BitmapDescriptor iconOrigen, iconDestino;
    private EditText edtrutas;
    private Button okBtn, btnRutasCercanas;
    private GoogleMap mMap;
    private TutoController t;
    private RadioButton rbVoy;
    private RadioButton rbEstoy;
    private FrameLayout flyRutasCercanas;
    private ListView lsRCercanas;
    private RelativeLayout rlcontrolsbusca;
    /**
     * Static, so a route that arrives through the launch intent stays set for later instances in
     * the same process. It is the route refreshData(true) reloads and setLineRoute's fallback when
     * the search box holds no route.
     */
    private static String pushRoute;
    private RelativeLayout layoutList;
    private FrameLayout fllistaRutas;
    /**
     * Time of the previous back press, compared by salir; it starts at 0, so the first press only
     * shows the exit toast.
     */
    private long currentGlobalTime = 0;
    Timer timer = null;
    /**
     * Mirrors swEnfocar; addMarker moves the camera to each new marker only while this is true.
     */
    private boolean autoEnfoque = true;
    private AppBarLayout appBarLayout;
    private Button sharebtn;
    private ViewPager viewPager;
    private GoogleApiClient mGoogleApiClient;

    /**
     * onCreate calls BaseActivity's two-argument overload with the layout instead of the
     * one-argument form, hence the suppressed super-call lint check.
     */
    @SuppressLint("MissingSuperCall")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_splash);
        // Crash reporting is started before the rest of the setup so failures later in this method
        // can be reported.
        Fabric.with(this, new CrashlyticsCore(), new Crashlytics());
        Tools.initAds(this);
        // The map loads asynchronously: mMap stays null until onMapReady, which is why
        // resetMarkers, setLineRoute and setMyLocation check it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        lsrutas = (ListView) findViewById(R.id.lsrutas);
        swDetalles = (Switch) findViewById(R.id.swDetalles);
        LyDetail = (LinearLayout) findViewById(R.id.LyDetail);
        swEnfocar = (Switch) findViewById(R.id.swEnfocar);
        okBtn = (Button) findViewById(R.id.okButtonB);
        sharebtn = (Button) findViewById(R.id.btnShare);
        sharebtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // OK stays disabled until a suggestion is picked from the list; typing and pressing OK
        // disable it again.
        okBtn.setEnabled(false);
        btnRutasCercanas = (Button) findViewById(R.id.btnRCercanas);
        // The label is underlined through HTML and is swapped between this text and a
        // return-to-map text as search mode toggles.
        btnRutasCercanas.setText(Html.fromHtml("<u>" + btnRutasCercanas.getText() + "</u>"));
        btnRutasCercanas.setOnClickListener(this);
        rbVoy = (RadioButton) findViewById(R.id.rbVoy);
        rbEstoy = (RadioButton) findViewById(R.id.rbEstoy);
        rlcontrolsbusca = (RelativeLayout) findViewById(R.id.Rlcontrolsbusca);
        flyRutasCercanas = (FrameLayout) findViewById(R.id.frameList);
        lsRCercanas = (ListView) findViewById(R.id.lslitarutas);
        edtrutas = (EditText) findViewById(R.id.edtrutas);
        fllistaRutas = (FrameLayout) findViewById(R.id.flListaRutas);
        layoutList = (RelativeLayout) findViewById(R.id.layoutList);
        // Touching the destination radio button clears the map; returning false lets the button
        // still process the touch and become checked.
        rbVoy.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                mMap.clear();
                return false;
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        Tools.setRoutes(this, lsrutas);
        initListeners();
        initAdPager();
        FireBaseDataBase.getVariablesFromServer(this);
        FireBaseDataBase.getVariablesFromServerAuxTemp(this);
        // A launch extra named "ruta" loads that route right away, for example "12 Centro" is
        // reduced to "12", and the reduced name is kept in pushRoute so onResume's
        // refreshData(true) can register it again.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String ruta = data.getString("ruta");
            if (ruta != null) {
                ruta = ruta.contains(" ") ? ruta.split(" ")[0] : ruta;
                FireBaseDataBase.setValueEventListenerForMap(ruta, SplashActivity.this);
                pushRoute = ruta;
            }
        }
        // Shown with true here on every create, while the menu's policy entry passes false.
        Tools.muestraPoliticaPrivacidad(this, true);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.game_menu, menu);
        return true;
    }

    /**
     * Handles the popup opened by showMenu. The tutorial entry stores firstTime as false and drops
     * the current controller, because startTutorial builds the steps only when no controller
     * exists and that flag is false. Unknown items fall through to onOptionsItemSelected, whose
     * result is returned.
     */
    @Override public boolean onMenuItemClick(MenuItem menuItem) {
        boolean ret = true;
        switch (menuItem.getItemId()) {
            case R.id.compartir:
                Tools.shareApp(this);
                break;
            case R.id.tutorial:
                SharedPreferences tutorialPrefs = getSharedPreferences("tutorial", MODE_PRIVATE);
                tutorialPrefs.edit().putBoolean("firstTime", false).apply();
                t = null;
                startTutorial();
                break;
            case R.id.como:
                Toast.makeText(this, "En proceso", Toast.LENGTH_SHORT).show();
                break;

            case R.id.policy:
                Tools.muestraPoliticaPrivacidad(this, false);
                break;
            default:
                ret = super.onOptionsItemSelected(menuItem);
        }
        return ret;
    }

    /**
     * Does nothing unless the build enables ads. Pager mode hides the banner and starts the
     * rotating ViewPager, and banner mode loads one AdRequest, registering each test device from
     * Constants in the development flavor.
     */
    private void initAdPager() {
        if (BuildConfig.ADSENSE) {
            AdView mAdView = (AdView) findViewById(R.id.adView);

            if (AppConfiguration.isAdPager) {
                mAdView.setVisibility(View.GONE);
                viewPager = (ViewPager) findViewById(R.id.cards);
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setAdapter(new AdPagerAdapter(this));
                mHandler = new Handler();
                // mHandler must be created before this first direct run, because run reposts
                // itself on that handler.
                mRunnable.run();
            } else {
                AdRequest adRequest;
                if (BuildConfig.FLAVOR.equals("development")) {
                    AdRequest.Builder adRequestB = new AdRequest.Builder();
                    for (String adsDevice : Constants.TEST_ADS_DEVICES) {
                        adRequestB.addTestDevice(adsDevice);
                    }
                    adRequest = adRequestB.build();
                } else {
                    adRequest = new AdRequest.Builder().build();
                }
                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            }
        }
    }

    private void initListeners() {
        // When checked, the detail panel is hidden and the label shows R.string.detalles; when
        // unchecked, the panel is shown. onBackPressed unchecks this switch before it will exit.
        swDetalles.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean ison) {
                if (ison) {
                    swDetalles.setText(R.string.detalles);
                    LyDetail.setVisibility(View.GONE);
                } else {
                    swDetalles.setText(R.string.mapa);
                    LyDetail.setVisibility(View.VISIBLE);
                }
            }
        });

        swEnfocar.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean ison) {
                if (ison) {
                    autoEnfoque = true;
                } else {
                    autoEnfoque = false;
                }
            }
        });
        // The suggestion list opens only when the field already had focus at the touch, and the
        // cursor jumps to the end of the text. Returning false keeps the EditText's own touch
        // handling.
        edtrutas.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if (edtrutas.hasFocus()) {
                    fllistaRutas.setVisibility(View.VISIBLE);
                    edtrutas.setSelection(edtrutas.getText().length());
                } else {
                    fllistaRutas.setVisibility(View.GONE);
                }
                return false;
            }
        });
        edtrutas.addTextChangedListener(wtv);
        fllistaRutas.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                fllistaRutas.setVisibility(View.GONE);
            }
        });
        // Picking a suggestion writes it into the box with the watcher detached, so
        // afterTextChanged does not reopen the list or disable OK. This is the only place that
        // enables OK.
        lsrutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String st = (String) ((ArrayAdapter) lsrutas.getAdapter()).getItem(position);
                edtrutas.removeTextChangedListener(wtv);
                edtrutas.setText(st);
                edtrutas.addTextChangedListener(wtv);
                fllistaRutas.setVisibility(View.GONE);
                okBtn.setEnabled(true);
                findViewById(R.id.lllistarutas).requestLayout();
                Tools.hideKeyboard(SplashActivity.this);
            }
        });
    }

    /**
     * Runs on every start: it schedules the rating timer, builds and connects a new recognition
     * client, requests permissions, refreshes the push token and warns when there is no network.
     * onStop undoes the timer, the query and the client.
     */
    @Override protected void onStart() {
        super.onStart();
        startSplash();
        init();
        requestPermision(new String[]{Manifest.permission.INTERNET,Manifest.permission.ACCESS_FINE_LOCATION});
        iniciaFirebase();
        if (!Tools.haveNetworkConnection(this)) {
            showDialog(getString(R.string.msg_internet), getString(R.string.entiendo), null);
        }
    }

    /***
     * Obtenemos el access id con el que firabase se conecto, este access id sirve para identificar al dispositivo.
     * una ves obtenido insertamos o actualizamos usuario en el server.
     */
    private void iniciaFirebase() {
        // The token is stored in the "estados" preferences and compared with the stored copy. It
        // is saved and sent with the IMEI only when it is non-null, non-empty and different, so an
        // unchanged token causes no request.
        SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
        String OldToken = settings.getString("token", "");
        String imei = Tools.getImei(this);
        String token;
        token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.equals("") && !token.equals(OldToken)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("token", token);
            editor.apply();
            new Retrofit().setToken(token, imei, this, 0);
        }
    }

    /**
     * Builds a fresh client each time onStart calls it; the connection result arrives in
     * onConnected or onConnectionFailed.
     */
    private void init() {
        // Request access to the Activity Recognition API.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override public void onConnectionSuspended(int i) {

    }

    /**
     * Once connected, it asks for activity updates every 3000 ms delivered to
     * ActivityRecognizedService. Request code 0 with FLAG_UPDATE_CURRENT makes every reconnect
     * reuse and update the same PendingIntent. A failed request is logged and reported with a
     * toast.
     */
    @Override public void onConnected(@Nullable Bundle bundle) {
        Intent intent = new Intent( this, ActivityRecognizedService.class );
        PendingIntent pendingIntent = PendingIntent.getService( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        Task<Void> task = ActivityRecognition.getClient(this).requestActivityUpdates(3000, pendingIntent);

        task.addOnFailureListener(new OnFailureListener() {
            @Override public void onFailure(@NonNull Exception e) {
                Print.e(TAG+" onConnected",e.getMessage(),false);
                Toast.makeText(SplashActivity.this, "No se pudo conectar al servicio de rastreo", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(SplashActivity.this, "No se pudo conectar al servicio de rastreo", Toast.LENGTH_LONG).show();
    }

    /**
     * Schedules one task after 8 * 60 * 1000 = 480000 ms, which is eight minutes. It runs on the
     * Timer thread, so it reads the "rating" preference there and posts to the main looper for UI
     * work. Nothing happens once a rating value is stored. If the tutorial is still showing, it
     * schedules another eight minutes instead of calling muestraRating.
     */
    private void startSplash() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SharedPreferences setting = getSharedPreferences("estados", MODE_PRIVATE);
                String res = setting.getString("rating", "");
                if ("".equals(res)) {
                    Handler handle = new Handler(getMainLooper());
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            if(t != null && t.isTutorialShowing()){
                                startSplash();
                            } else{
                                muestraRating();
                            }
                        }
                    });
                }
            }
        };
        // Each call replaces the field with a new Timer, so onStop cancels the most recently
        // scheduled one.
        timer = new Timer();
        timer.schedule(task, 8 * 60 * 1000);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    /**
     * Cancelling the timer keeps the rating prompt from firing while the activity is stopped; the
     * Firebase query is cleared here too.
     */
    @Override protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
        FireBaseDataBase.clearQuery();
        // onStart builds and connects a new client each time.
        mGoogleApiClient.disconnect();
    }

    /**
     * Removing the pending runnable stops the ad pager's self-reposting rotation.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Opens the same game_menu used by the action bar as a popup anchored to the tapped view;
     * selections go to onMenuItemClick.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.game_menu, popup.getMenu());
        popup.show();
    }


    /**
     * Only sharebtn, btnRutasCercanas and okBtn register this listener, so the final branch is the
     * OK button, which loads the typed route and then disables itself.
     */
    @Override public void onClick(View view) {
        if (view.equals(sharebtn)) {
            showMenu(view);
        } else if (view.equals(btnRutasCercanas)) {
            rutasCercanasClick();
        } else{
            refreshData(false);
            okBtn.setEnabled(false);
        }
    }



    /**
     * Without either location permission it asks for them, sets rutasCercanasPidioPersmiso and
     * stops. Otherwise the visibility of rlcontrolsbusca acts as the mode: GONE means map mode and
     * switches to search mode, and anything else returns to map mode.
     */
    protected void rutasCercanasClick() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermision(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION});
            rutasCercanasPidioPersmiso=true;
            return;
        }

        if (rlcontrolsbusca.getVisibility() == View.GONE) {
            btnRutasCercanas.setText(Html.fromHtml("<u>Regresar a Mapa</u>"));
            // A fresh pair is created so no start or destination from an earlier search is reused.
            markersFind = new Marker[2];
            mMap.clear();
            rlcontrolsbusca.setVisibility(View.VISIBLE);
            // Checking the start button first makes the next long press place the start marker.
            rbEstoy.setChecked(true);
            showDialog(getString(R.string.ruta_cercana_alert), getString(R.string.ubication_yes), getString(R.string.ubication_elegirla), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BitmapDescriptor person = BitmapDescriptorFactory.fromResource(R.mipmap.person_color5);
                    // Uses the map's my-location fix as the start, zooms to it at level 15 and
                    // checks the destination button so the next long press places the destination.
                    Location location = mMap.getMyLocation();
                    // La ubicación puede no estar disponible todavía
                    if (location == null) {
                        return;
                    }
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(point)
                            .icon(person));
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(point, 15);
                    mMap.animateCamera(yourLocation);
                    markersFind[0] = marker;
                    rbVoy.setChecked(true);


                }
            });
        } else {
            // Leaving search mode restores the label, clears all drawings and hides both the
            // search controls and the result list.
            btnRutasCercanas.setText(Html.fromHtml("<u>" + getString(R.string.rutas_cercanas) + "</u>"));
            mMap.clear();
            rlcontrolsbusca.setVisibility(View.GONE);
            flyRutasCercanas.setVisibility(View.GONE);
        }
    }

    /**
     * A null route list ends the activity. With resume true and a pushed route, that route is
     * reloaded. Otherwise the box text must match a Constants.routes entry exactly, and its first
     * word is the key. Each load first clears the map and redraws the static lines through
     * resetMarkers; text that matches nothing loads nothing.
     */
    private void refreshData(boolean resume) {
        if (lsrutas == null) finish();
        else {
            if (pushRoute != null && resume) {
                resetMarkers();
                FireBaseDataBase.setValueEventListenerForMap(pushRoute, SplashActivity.this);
            } else if (Arrays.asList(Constants.routes).contains(edtrutas.getText().toString())) {
                resetMarkers();
                String ruta = (edtrutas.getText().toString()).split(" ")[0];
                FireBaseDataBase.setValueEventListenerForMap(ruta, SplashActivity.this);
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        refreshData(true);
        // Posted so it runs after layout, when the field's screen position and size are known. The
        // suggestion container is placed at the field's left edge, starting halfway down the
        // field, for example y 200 and height 80 give a top margin of 240, and it is as wide as
        // the field. The tutorial starts only after this so its targets are measured.
        edtrutas.post(new Runnable() {
            @Override
            public void run() {
                int[] xy = new int[2];
                edtrutas.getLocationOnScreen(xy);
                FrameLayout.LayoutParams ff = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                ff.leftMargin = xy[0];
                ff.topMargin = xy[1] + (edtrutas.getHeight() / 2);
                ff.width = edtrutas.getWidth();
                findViewById(R.id.lllistarutas).setLayoutParams(ff);
                startTutorial();
            }
        });
    }

    /**
     * Builds a controller only if none exists. With the stored firstTime flag false, which is the
     * default, it adds seven steps in the order shown and generates them. Otherwise it removes the
     * tutorial view.
     */
    private void startTutorial() {
        SharedPreferences tutorialPrefs = getSharedPreferences("tutorial", MODE_PRIVATE);
        boolean tutorialFirstTime = tutorialPrefs.getBoolean("firstTime", false);

        if(t == null) {
            t = new TutoController(this, R.id.tutorial, true);
           if (! tutorialFirstTime) {
                t.setCallback(new TutoController.CallbackTuto() {
                    @Override public void finish() {
                    }
                });
                t.setAnimationTime(true, 1000);
                t.setColors(R.color.rose, R.color.color_fondos_transparente, R.color.color_fondos_transparente);
                t.addView(layoutList, getString(R.string.tutorial_content_1));
                t.addView(okBtn, getString(R.string.tutorial_content_2));
                t.addView(swDetalles, getString(R.string.tutorial_content_3));
                t.addView(swEnfocar, getString(R.string.tutorial_content_4));
                t.addView(btnRutasCercanas, getString(R.string.tutorial_content_5));
                t.addView(sharebtn, getString(R.string.tutorial_content_6));
                t.addView(appBarLayout, getString(R.string.tutorial_content_7));
                t.generate();
            } else {
                t.removeTutorialView();
            }
        }

    }

    /**
     * Stores the map, enables long-press selection and animates to a fixed point at zoom 10. Below
     * API 23 location permission is granted at install, so the my-location layer is enabled here
     * directly.
     */
    @Override public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapLongClickListener(this);
        CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(20.58806, -100.38806), 10);
        mMap.animateCamera(yourLocation);
        /*En API menores a 23 el permiso de localizacion se concede al instalar, asi que se activa la ubicacion directamente. */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mMap != null && !mMap.isMyLocationEnabled()) {
            setMyLocation();
        }
    }

    /**
     * Enables the my-location layer when either fine or coarse permission is granted and the map
     * exists.
     */
    protected void setMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mMap != null) mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Clears the map, then places one marker depending on the checked button. Start fills
     * markersFind[0] and switches to destination, and destination fills markersFind[1]. Once both
     * are set, the map is redrawn with just the two markers and the search starts. Because
     * destination stays checked, each further long press replaces the destination and searches
     * again.
     */
    @Override public void onMapLongClick(LatLng point) {
        iconOrigen = BitmapDescriptorFactory.fromResource(R.mipmap.person_color5);
        iconDestino = BitmapDescriptorFactory.fromResource(R.mipmap.bandera_meta);
        mMap.clear();
        Marker mv;
        String msg;
        if (rbEstoy.isChecked()) {
            msg = "aqui estoy";
            mv = mMap.addMarker(new MarkerOptions().position(point).title(msg).icon(iconOrigen));
            markersFind[0] = mv;
            rbVoy.setChecked(true);
        } else if (rbVoy.isChecked()) {
            msg = "aqui voy";
            mv = mMap.addMarker(new MarkerOptions().position(point).title(msg).icon(iconDestino));
            markersFind[1] = mv;
            if (markersFind[0] != null && markersFind[1] != null) {
                mMap.clear();
                msg = "aqui estoy";
                mMap.addMarker(new MarkerOptions().position(markersFind[0].getPosition()).title(msg).icon(iconOrigen));
                msg = "aqui voy";
                mMap.addMarker(new MarkerOptions().position(markersFind[1].getPosition()).title(msg).icon(iconDestino));
                getRutasBackgroud(markersFind[0].getPosition(), markersFind[1].getPosition());
            }
        }
    }

    /**
     * Index 0 holds the start marker and index 1 the destination; only their positions are read
     * later.
     */
    Marker[] markersFind = new Marker[2];

    /**
     * Shows the indicator, then runs the scan on a new thread because it parses every route's
     * JSON. The result is handed back on the UI thread, where muestraRutasCercaas hides the
     * indicator and touches the views.
     */
    private void getRutasBackgroud(final LatLng estoy, final LatLng voy) {
        showIndicator(false);
        new Thread(new Runnable() {
            @Override public void run() {
                final Map<String, JSONArray> rutasCercanas = rutasCercanas(estoy, voy);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        muestraRutasCercaas(rutasCercanas);
                    }
                });
            }
        }).start();
    }


    /**
     * The route name comes from the box. If the box is empty or reads "Rutas", a non-empty
     * pushRoute is used instead. Only the first word is kept, for example "12 Centro" leads to
     * RUTA_IDA_12 and RUTA_REGRESO_12. Both are static fields, so the argument to get is ignored.
     * A missing field throws and is swallowed, leaving that direction null and undrawn. The
     * outbound line is drawn magenta and the return line blue.
     */
    public void setLineRoute() {
        String recorridoIda = null,recorridoRegreso = null,ruta = edtrutas.getText().toString();
        ruta = ruta.equals("") || ruta.equals("Rutas") ? (pushRoute != null && !pushRoute.equals("")) ? pushRoute : ruta : ruta;
        ruta = ruta.split(" ")[0];
        try {
            Field ida = Constants.class.getField("RUTA_IDA_"+ruta);
            recorridoIda = ida.get(0).toString();
            Field regreso = Constants.class.getField("RUTA_REGRESO_"+ruta);
            recorridoRegreso = regreso.get(0).toString();
        } catch (Exception ignore){}

        if(mMap != null){
            try {
                if(recorridoIda != null) {
                    JSONArray ja = new JSONArray(recorridoIda);
                    pintaRuta(ja,"inicia","#FF00FF",BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                }
                if(recorridoRegreso != null) {
                    JSONArray ja = new JSONArray(recorridoRegreso);
                    pintaRuta(ja,"inicia","#042CB8",BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                }
            }catch (Exception e){
                Print.printTrace(e);
            }
        }
    }

    /**
     * Each element is a pair read as longitude at index 0 and latitude at index 1. A marker titled
     * with title goes on the last point unless the descriptor is null, and a 5-wide polyline in
     * the parsed "#RRGGBB" colour joins all points. A null or empty array draws nothing.
     */
    private void pintaRuta(JSONArray ja,String title,String colorLine,BitmapDescriptor bitmapDescriptor){
        try{
        ArrayList<LatLng> puntos = new ArrayList<>();
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONArray punto = ja.getJSONArray(i);
                puntos.add(new LatLng(punto.getDouble(1), punto.getDouble(0)));
            }

            LatLng point = puntos.get(ja.length()-1);

            if (puntos.size() > 0) {
                if(bitmapDescriptor != null)
                mMap.addMarker(new MarkerOptions().position(point).title(title).icon(bitmapDescriptor));
                mMap.addPolyline(new PolylineOptions().addAll(puntos).width(5).color(Color.parseColor(colorLine)));
            }
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    }

    /**
     * Drops a pin with the given title and, while auto-focus is on, animates the camera to it at
     * zoom 14.
     */
    @Override public void addMarker(double latitude, double longitude, String message) {
        LatLng point = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions()
                .position(point)
                .title(message)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
        if (autoEnfoque) {
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(point, 14);
            mMap.animateCamera(yourLocation);
        }
    }

    /**
     * Clearing also removes the static route lines, so they are redrawn immediately; later markers
     * then sit above them.
     */
    @Override
    public void resetMarkers() {
        if(mMap != null) {
            mMap.clear();
        }
        setLineRoute();
    }

    @Override
    public void hideIndicator(boolean loadRoutes) {
        ocultaIndicador(loadRoutes);
    }

    /**
     * Always passes false and true as the first two flags to muestraIndicador and forwards only
     * loadRoutes.
     */
    @Override
    public void showIndicator(boolean loadRoutes) {
        muestraIndicador(false, true, loadRoutes);
    }

    @Override public void toast(boolean longTime, int text) {

        Toast.makeText(this, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads both counts from the "flags" preferences. A missing value reads as 0, and the thermo
     * alert is shown only when both counts are positive.
     */
    @Override public void checkIfShouldShowThermoAlert() {
        SharedPreferences settings = getSharedPreferences("flags", MODE_PRIVATE);
        long expectedUsers = settings.getLong("expectedUsers", 0);
        long actualUsers = settings.getLong("actualUsers", 0);

        if (expectedUsers > 0 && actualUsers > 0) {
            Tools.showThermoAlert(this, expectedUsers, actualUsers);
        }
    }

    /**
     * After any edit the suggestion list opens, showing all routes for empty text and a filtered
     * list otherwise. OK is disabled because the text no longer equals a picked suggestion.
     */
    private TextWatcher wtv = new TextWatcher() {

        @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override public void afterTextChanged(Editable editable) {
            fllistaRutas.setVisibility(View.VISIBLE);
            if(editable.length() == 0)
                Tools.setRoutes(SplashActivity.this, lsrutas);
            else
                Tools.setRoutes(SplashActivity.this, lsrutas,Tools.filterConteint(editable.toString()));
            okBtn.setEnabled(false);
        }
    };

    /**
     * A back press first unchecks the details switch, which shows the detail panel again; only
     * when it is already unchecked does back go toward exiting.
     */
    @Override public void onBackPressed() {
        if (swDetalles.isChecked()) {
            swDetalles.setChecked(false);
        } else {
            salir();
        }
    }


    /**
     * Two presses less than 1500 ms apart finish the activity. For example presses at 10000 and
     * 11200 ms differ by 1200 and exit. Presses at 10000 and 12000 differ by 2000, so the second
     * press shows the toast again and restarts the window.
     */
    private void salir() {
        long currentTime = new Date().getTime();
        if (Math.abs(currentTime - currentGlobalTime) < 1500) {
            finish();
        } else {
            currentGlobalTime = currentTime;
            Toast.makeText(this, "Presiona nuevamente para salir", Toast.LENGTH_SHORT).show();
        }
    }

    final Runnable mRunnable = new Runnable() {
        // The page counter lives in the runnable instance, so it persists between reposts.
        int currentAdPage = 0;

        // The pager advances one page per Constants.DURATION and goes back to page 0 once the
        // counter reaches the pager's child count. It reposts itself on mHandler until onDestroy
        // removes it.
        @Override public void run() {
            if (currentAdPage >= viewPager.getChildCount()) {
                currentAdPage = 0;
            } else {
                currentAdPage++;
            }
            viewPager.setCurrentItem(currentAdPage, true);
            mHandler.postDelayed(mRunnable, Constants.DURATION);
        }
    };

    /**
     * Checks every route in Constants.routes, taking the first word of each name as the field
     * suffix, outbound first and the return direction only when outbound does not match. A start
     * point must come before a destination point along the list, because the destination is tested
     * only after a start is found. A missing field or malformed JSON skips that route silently.
     * Matches are keyed by the full route name. Nothing here touches views, since it runs off the
     * UI thread.
     */
    private Map<String, JSONArray> rutasCercanas(LatLng estoy, LatLng voy) {
        Map<String, JSONArray> rutasCercanas = new HashMap<>();
        for (int i = 0; i < Constants.routes.length; i++) {
            try {
                Field ida = Constants.class.getField("RUTA_IDA_" + Constants.routes[i].split(" ")[0]);
                JSONArray ja = new JSONArray(ida.get(0).toString());
                // -1 means no qualifying point has been found yet.
                int puntoCercanoEstoy = -1;
                int puntoCercanoVoy = -1;
                if (ja.length() > 0) {
                    for (int j = 0; j < ja.length(); j++) {
                        JSONArray punto = ja.getJSONArray(j);
                        LatLng lpunto = new LatLng(punto.getDouble(1), punto.getDouble(0));
                        // Distances are compared against 500, the same radius used for every
                        // route. The first point within it of the start marker is the start; the
                        // first later point within it of the destination ends the scan.
                        if (puntoCercanoEstoy == -1 && 500.0F > Tools.getDistance(estoy.latitude, estoy.longitude, lpunto.latitude, lpunto.longitude)) {
                            puntoCercanoEstoy = j;
                        } else if (puntoCercanoEstoy != -1 && 500.0F > Tools.getDistance(voy.latitude, voy.longitude, lpunto.latitude, lpunto.longitude)) {
                            puntoCercanoVoy = j;
                            break;
                        }
                    }
                }
                // A route is kept only when both points were found. Otherwise the return
                // direction is tried, and if it matches, its points are stored under the same
                // route name.
                if (puntoCercanoEstoy != -1 && puntoCercanoVoy != -1) {
                    rutasCercanas.put(Constants.routes[i], ja);
                } else {
                    Field regreso = Constants.class.getField("RUTA_REGRESO_" + Constants.routes[i].split(" ")[0]);
                    JSONArray ja1 = new JSONArray(regreso.get(0).toString());
                    puntoCercanoEstoy = -1;
                    puntoCercanoVoy = -1;
                    if (ja1.length() > 0) {
                        for (int j = 0; j < ja1.length(); j++) {
                            JSONArray punto = ja1.getJSONArray(j);
                            LatLng lpunto = new LatLng(punto.getDouble(1), punto.getDouble(0));
                            if (puntoCercanoEstoy == -1 && 500.0F > Tools.getDistance(estoy.latitude, estoy.longitude, lpunto.latitude, lpunto.longitude)) {
                                puntoCercanoEstoy = j;
                            } else if (puntoCercanoEstoy != -1 && 500.0F > Tools.getDistance(voy.latitude, voy.longitude, lpunto.latitude, lpunto.longitude)) {
                                puntoCercanoVoy = j;
                                break;
                            }
                        }
                    }

                    if (puntoCercanoEstoy != -1 && puntoCercanoVoy != -1) {
                        rutasCercanas.put(Constants.routes[i], ja1);
                    }
                }
                // Logs the whole accumulated map after each route.
                Print.d("rutasCercanas",rutasCercanas.toString());
            } catch (Exception ignore) {
            }
        }
        return rutasCercanas;
    }

    /**
     * Hides the indicator and turns each match into a model with pintar false, so nothing is drawn
     * until the list asks for it. The order comes from a HashMap, so it is not sorted. No matches
     * shows the no-routes dialog instead.
     */
    private void muestraRutasCercaas(Map<String, JSONArray> rutasCercanas) {
        ocultaIndicador(false);

        iconOrigen = BitmapDescriptorFactory.fromResource(R.mipmap.person_color5);
        iconDestino = BitmapDescriptorFactory.fromResource(R.mipmap.bandera_meta);
        ArrayList<ModelRutaCercana> listaModels = new ArrayList<>();
        if (rutasCercanas != null && rutasCercanas.size() > 0) {
            Iterator it = rutasCercanas.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JSONArray> pair = (Map.Entry) it.next();
                listaModels.add(new ModelRutaCercana(pair.getKey(), pair.getValue(), false));
            }
            // The first callback clears the map, redraws both markers and draws every item marked
            // pintar with its colour and icon. Colours are assigned by the item's position in the
            // whole list, not among the painted ones, so a route keeps its colour when others are
            // toggled.
            RutasCercanasAdapter radapter = new RutasCercanasAdapter(listaModels, this, new RutasCercanasAdapter.ReturnToPrincipal() {
                @Override public void change(ArrayList<ModelRutaCercana> items, int position) {
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(markersFind[0].getPosition()).title(getString(R.string.aqui_estoy)).icon(iconOrigen));
                    mMap.addMarker(new MarkerOptions().position(markersFind[1].getPosition()).title(getString(R.string.aqui_voy)).icon(iconDestino));
                    int indexColor = 0;
                    String color;
                    int icono;
                    for (ModelRutaCercana mr : items) {
                        if(indexColor < Constants.ColoresRutas.length) {
                            color = Constants.ColoresRutas[indexColor];
                            icono = Constants.IconRutas[indexColor];
                            indexColor++;
                        } else{
                            indexColor = 0;
                            color = Constants.ColoresRutas[indexColor];
                            icono = Constants.IconRutas[indexColor];
                        }
                        if (mr.isPintar()) {
                            pintaRuta(mr.getJsonLinea(), mr.getNumeroDeRuta(),
                                    color,
                                    BitmapDescriptorFactory.fromResource(icono));
                        }
                    }
                }
            }, new RutasCercanasAdapter.ReturnToRastear() {
                // Choosing to track a route leaves search mode and writes the name into the box.
                // setText triggers the watcher, which reopens the suggestion list and disables OK,
                // so the list is hidden again afterwards. refreshData(false) loads the route only
                // if the name matches a Constants.routes entry.
                @Override public void rastrear(String ruta) {
                    btnRutasCercanas.setText(Html.fromHtml("<u>" + getString(R.string.rutas_cercanas) + "</u>"));
                    mMap.clear();
                    rlcontrolsbusca.setVisibility(View.GONE);
                    flyRutasCercanas.setVisibility(View.GONE);
                    edtrutas.setText(ruta);
                    fllistaRutas.setVisibility(View.GONE);
                    okBtn.setEnabled(false);
                    refreshData(false);
                }
            });
            lsRCercanas.setAdapter(radapter);
            flyRutasCercanas.setVisibility(View.VISIBLE);
            // The result panel is shown and animated in only after its adapter is set.
            flyRutasCercanas.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_r_cercanas));
        } else {
            showDialog(getString(R.string.no_rutas), getString(R.string.entendido), null);
        }
    }

}
