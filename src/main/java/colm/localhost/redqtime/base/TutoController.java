/*
 * Runs a step-by-step tutorial over an activity's screen. Each addView call queues one step (a
 * target view and its message). Each generate call shows the next step: it frames the target with
 * a TutorialView, places a pin image and the message text near it inside a container FrameLayout,
 * and moves the step indicator. A second tap on the overlay within one second calls generate
 * again, and a tap on the indicator reopens a step only if it was shown before. Once the steps run
 * out, the container is hidden and the finish callback runs.
 */
package colm.localhost.redqtime.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import colm.localhost.redqtime.R;

import com.layer_net.stepindicator.StepIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TutoController {
    private View vista;
    private Activity contexto;
    private int[] xy = new int[2];  //[X,Y]
    private boolean descripcionAbajo = true;
    /**
     * Milliseconds of the last overlay tap that did not advance the tutorial; the next tap within
     * 1000 ms of it counts as a double tap.
     */
    private long currentGlobalTime = 0;  //Control de doble click
    /**
     * Keyed by step index 0..n-1; each value is a one-entry map from the target view to its
     * message.
     */
    private SparseArray<HashMap<View, String>> mapPasos = new SparseArray<>();
    /**
     * Index of the next step generate will show, so after step k is shown it holds k+1.
     */
    private int indexPasos = 0;
    private Boolean isAnimation = false;
    private int time; // Tiempo para animación
    private final FrameLayout ff1;
    private TutorialView t;
    private TextView instrucciones;
    private TextView tvMessage;
    private ImageView imgPin;
    private CallbackTuto tutoCallback;
    private StepIndicator stepIndicator;
    /**
     * Indices of steps already shown; a revisited step is added again, so duplicates can occur.
     */
    private List<Integer> visitedSteps;


    /**
     * The pin, instruction, message and indicator views are found by fixed ids in the activity, so
     * its layout must contain them; v is the id of the container FrameLayout that holds the
     * overlay.
     */
    public TutoController(Activity c, int v, boolean descripcionAbajo) {
        this.contexto = c;
        ff1 = (FrameLayout) contexto.findViewById(v);
        t = new TutorialView(contexto);
        tvMessage = (TextView) contexto.findViewById(R.id.txtExplicacion);
        imgPin = (ImageView) contexto.findViewById(R.id.imagePin);
        instrucciones = (TextView) contexto.findViewById(R.id.txtInstuccion);
        stepIndicator = (StepIndicator) contexto.findViewById(R.id.stepIndicator);
        indexPasos = 0;
        this.descripcionAbajo = descripcionAbajo;
        visitedSteps = new ArrayList<>();

        stepIndicator.setOnClickListener(new StepIndicator.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Only steps shown before can be reopened; generate then shows that step and
                // continues from it.
                if(visitedSteps.contains(stepIndicator.getCurrentStepPosition())) {
                    indexPasos = stepIndicator.getCurrentStepPosition();
                    generate();
                }
                else {
                    // indexPasos - 1 is the step on screen, e.g. after step 2 was shown indexPasos
                    // is 3, so the indicator goes back to 2.
                    stepIndicator.setCurrentStepPosition(indexPasos - 1);
                }
            }
        });
        // The flag is written as true each time a controller is built.
        saveFirstTime(contexto);
    }

    private void saveFirstTime(Context contexto) {

        SharedPreferences tuto = contexto.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editTuto = tuto.edit();
        editTuto.putBoolean("firstTime", true);
        editTuto.apply();
    }

    /**
     * The new step's index is the current step count, so steps run in insertion order: three calls
     * give steps 0, 1 and 2 and an indicator count of 3.
     */
    public void addView(View vista, String mensaje) {
        HashMap<View, String> v = new HashMap<>();
        v.put(vista, mensaje);
        mapPasos.put(mapPasos.size(), v);
        updateStepIndicator();
    }

    public void setCallback(CallbackTuto c) {
        this.tutoCallback = c;
    }

    public void setColors(int marco, int trasparente, int atras) {

        t.setColors( marco, trasparente, atras);
    }

    public void setAnimationTime(Boolean a, int time) {
        isAnimation = a;
        this.time = time;
    }

    private void updateStepIndicator() {
        if(stepIndicator != null) {
            stepIndicator.setStepsCount(mapPasos.size());
        }
    }

    public void removeTutorialView() {
        if(ff1 != null) {
            ff1.setVisibility(View.GONE);
        }
    }

    public boolean isTutorialShowing() {
        return (ff1 != null && ff1.getVisibility() == View.VISIBLE);
    }


    public void generate() {

        if (indexPasos < mapPasos.size()) {


            HashMap<View, String> v = mapPasos.get(indexPasos);
            Set<View> keys = v.keySet();
            // The step map holds a single entry, so this loop picks that one view and its message.
            for (View key : keys) {
                vista = key;
                tvMessage.setText(v.get(key));
            }

            stepIndicator.setCurrentStepPosition(indexPasos);
            visitedSteps.add(indexPasos);
            indexPasos++;

            vista.getLocationOnScreen(xy);


            if (vista != null && ff1 != null && imgPin != null && instrucciones != null) {



                // The highlight gets the view's screen X, its screen Y less the status bar height,
                // and the view's size.
                t.setCoodinates(xy[0], xy[1] - getStatusBarHeight(), vista.getWidth(), vista.getHeight());
                // Clearing first drops the previous step's children; re-adding in this order keeps
                // the pin, texts and indicator drawn over the dimmed layer.
                ff1.removeAllViews();
                ff1.addView(t);
                ff1.addView(imgPin);
                ff1.addView(instrucciones);
                ff1.addView(tvMessage);
                ff1.addView(stepIndicator);


                FrameLayout.LayoutParams ff2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The pin sits above the view and starts at its horizontal centre, e.g. view at
                // y=400, height 100, pin height 60 gives top margin 400-60-50 = 290.
                ff2.topMargin = xy[1] - imgPin.getHeight() - vista.getHeight() / 2;
                ff2.leftMargin = xy[0] + vista.getWidth() / 2;
                imgPin.setLayoutParams(ff2);

                FrameLayout.LayoutParams ff = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The message spans the container width, less 20 px on each side.
                ff.setMargins(20, 0, 20, 0);

                tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                if (descripcionAbajo) {
                    // Below the view, e.g. y=400, status bar 24, height 100 gives top margin
                    // 400+24+100+10 = 534; above, with a 60-px pin, it is 400-60-50-10 = 280.
                    ff.topMargin = xy[1] + getStatusBarHeight() + vista.getHeight() + 10;
                } else {
                    ff.topMargin = xy[1] - imgPin.getHeight() - vista.getHeight() / 2 - 10;
                }


                tvMessage.setLayoutParams(ff);
                ff1.setVisibility(View.VISIBLE);

                // The listener is set again for each step; a single tap only records its time.
                ff1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date d = new Date();

                        if (Math.abs(d.getTime() - currentGlobalTime) < 1000) {

                            generate();
                        } else {
                            currentGlobalTime = d.getTime();
                        }


                    }
                });


                // The message scales up from nothing about its centre over time ms, while the pin
                // starts shifted down by the container's height and slides back up.
                if (isAnimation) {
                    ScaleAnimation scal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scal.setDuration(time);
                    scal.setFillAfter(true);
                    tvMessage.setAnimation(scal);

                    //animacion

                    imgPin.setTranslationY(ff1.getHeight());
                    imgPin.animate().translationYBy(-ff1.getHeight()).setDuration(time).setInterpolator(new AccelerateDecelerateInterpolator());

                }
            }
        } else {
            // Past the last step the overlay is hidden and the callback, if set, is told the
            // tutorial ended.
            removeTutorialView();
            if (tutoCallback != null) {
                tutoCallback.finish();
            }
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the system status bar height; if that resource is not found the result stays 0.
        int resourceId = contexto.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = contexto.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Implemented by the caller to learn when the last step has been passed.
     */
    public interface CallbackTuto{
        void finish();
    }
}
