/*
 * Asks whether the user is travelling on a route and records the answer in the "estados"
 * preferences. Typing in the route field filters a list of routes. Picking an entry from that list
 * fills the field and enables the OK button. OK with the yes option checked validates the route,
 * stores state EN_RUTA, starts the GPSTracker service and may send a push. The no option stores
 * EN_VEHICULO_PERSONAL with an empty route. Every branch that finishes the activity first stops
 * the custom notification.
 */
package colm.localhost.redqtime.base.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.commons.AppConfiguration;
import colm.localhost.redqtime.base.commons.Constants;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.web.Retrofit;
import colm.localhost.redqtime.base.notifications.CustomNotificationManager;
import colm.localhost.redqtime.base.services.GPSTracker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class QuestionsActivity extends BaseActivity implements View.OnClickListener {

    private ListView lsrutas;
    private EditText edtrutas;
    private LinearLayout fllistaRutas;
    private ImageView exit;

    private RadioButton radioYes;
    private RadioButton radioNo;

    private LinearLayout routes;
    private Button okButton;

    /**
     * Lint is suppressed because the superclass is reached through BaseActivity's two-argument
     * onCreate, which also receives the layout.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_questions);
        // Touching outside the window does not close it, so the user must leave through the exit
        // icon, the no option or the OK button.
        setFinishOnTouchOutside(false);
        CustomNotificationManager.stopNotification(this);
        init();
        addListeners();
    }

    private void init() {
        edtrutas = (EditText) findViewById(R.id.edtrutas);
        lsrutas = (ListView) findViewById(R.id.lsrutas);

        radioYes = (RadioButton) findViewById(R.id.yes);
        radioNo = (RadioButton) findViewById(R.id.no);

        exit = (ImageView) findViewById(R.id.cancel);

        routes = (LinearLayout) findViewById(R.id.routesSelector);
        okButton = (Button) findViewById(R.id.okButton);
        // OK stays disabled until a route is picked from the list, and any later typing disables
        // it again, so OK only ever submits a text that came from the list.
        okButton.setEnabled(false);

        radioYes.setOnClickListener(this);
        radioNo.setOnClickListener(this);
        exit.setOnClickListener(this);
        okButton.setOnClickListener(this);

        fllistaRutas = (LinearLayout) findViewById(R.id.lllistarutas);
        Tools.setRoutes(this, lsrutas);
    }


    /**
     * Refreshes the suggestion list after every edit of the route field.
     */
    final TextWatcher wtv = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            fllistaRutas.setVisibility(View.VISIBLE);
            // An empty field restores the full route list, and any other text shows the filtered
            // list.
            if (s.length() == 0) {
                Tools.setRoutes(QuestionsActivity.this, lsrutas);
            } else {
                Tools.setRoutes(QuestionsActivity.this, lsrutas, Tools.filterConteint(s.toString()));
            }
            okButton.setEnabled(false);
        }

    };


    private void addListeners() {

        // Returning false lets the EditText still handle the touch itself, so focus and the
        // keyboard keep working; moving the selection puts the cursor after the existing text.
        edtrutas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
            @Override
            public void onClick(View v) {
                fllistaRutas.setVisibility(View.GONE);

            }
        });

        lsrutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String st = (String) ((ArrayAdapter) lsrutas.getAdapter())
                        .getItem(position);
                // The watcher is detached while the chosen text is written, otherwise
                // afterTextChanged would refilter the list, reopen it and disable OK again.
                edtrutas.removeTextChangedListener(wtv);
                edtrutas.setText(st);
                edtrutas.addTextChangedListener(wtv);
                fllistaRutas.setVisibility(View.GONE);

                okButton.setEnabled(true);

                findViewById(R.id.lllistarutas).requestLayout();
                Tools.hideKeyboard(QuestionsActivity.this);


            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        edtrutas.post(new Runnable() {
            @Override
            public void run() {
                int[] xy = new int[2];
                edtrutas.getLocationOnScreen(xy);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The yes option only reveals the route selector; nothing is stored until OK is pressed.
        if (v.equals(radioYes)) {
            Tools.changeVisibilityForView(true, routes);

        } else if (v.equals(radioNo)) {
            Tools.changeVisibilityForView(true, routes);
            SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("ESTADO", AppConfiguration.ESTADOS.EN_VEHICULO_PERSONAL.getValue());
            editor.putString("RUTA", "");
            // commit writes synchronously, so the state is stored before the activity finishes.
            editor.commit();
            CustomNotificationManager.stopNotification(QuestionsActivity.this);
            finish();
        } else if (v.equals(okButton)) {
            if (radioYes.isChecked()) {
                String ruta = edtrutas.getText().toString().trim();
                // After trimming, the text must equal one of Constants.routes exactly; a partial
                // route name is rejected.
                if (Arrays.asList(Constants.routes).contains(ruta)) {
                    SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ESTADO", AppConfiguration.ESTADOS.EN_RUTA.getValue());
                    // Only the part before the first space is stored as RUTA, e.g. "12 Centro"
                    // gives "12", while savePref receives the full text.
                    editor.putString("RUTA", ruta.split(" ")[0]);
                    editor.commit();

                    Tools.savePref(ruta, this);
                    Intent intent = new Intent(this, GPSTracker.class);
                    startService(intent);
                    SharedPreferences settingsFlags = getSharedPreferences("flags", MODE_PRIVATE);
                    if (settingsFlags != null) {
                        // A missing flag counts as false, so no push is sent unless
                        // "sendNotification" was set to true.
                        if (settingsFlags.getBoolean("sendNotification", false)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH.mm dd/MM/yyyy");
                            String currentDateandTime = sdf.format(new Date());
                            new Retrofit().sendPush(ruta, currentDateandTime + "* Mira mi viaje en la ruta:" + ruta, this, 0);
                        }
                    }
                } else {
                    showDialog("Ruta incorrecta", "OK", null);
                }

            }
            CustomNotificationManager.stopNotification(QuestionsActivity.this);
            finish();
        } else if (v.equals(exit)) {
            CustomNotificationManager.stopNotification(QuestionsActivity.this);
            finish();
        }
    }
}
