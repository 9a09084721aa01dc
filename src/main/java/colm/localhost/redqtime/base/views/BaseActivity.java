/*
 * Base activity offering shared UI helpers to its subclasses: content setup, runtime-permission
 * requests, a Lottie loading indicator with an optional 30-second timeout, a rating dialog and
 * simple alert dialogs. Subclasses call onCreate with a layout id to set the content and fill
 * baseContext, which the rating dialog passes to Print. Every permission request uses request code
 * 1; when the first two results are both granted, donePermission continues the flow, and it acts
 * only inside SplashActivity. The indicator dialog lives in mProgressDialog, while loadingHandler
 * and loadingTimeOut hold its pending timeout, which ocultaIndicador(true) cancels.
 */
package colm.localhost.redqtime.base.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.commons.Print;

import com.airbnb.lottie.LottieAnimationView;
import com.hsalf.smilerating.SmileRating;

public class BaseActivity extends AppCompatActivity{


    /**
     * Null until onCreate(Bundle, int) has run.
     */
    Context baseContext;
    protected ProgressDialog mProgressDialog;
    /**
     * When true, a granted permission result calls SplashActivity.rutasCercanasClick once; the
     * flag is cleared on a grant in donePermission and on a denial below.
     */
    protected boolean rutasCercanasPidioPersmiso = false;

    /**
     * Both fields are set only by muestraIndicador with loadRoutes true and are never cleared, so
     * removing their callback after it has run does nothing.
     */
    private Handler loadingHandler;
    private Runnable loadingTimeOut;

    protected void onCreate(@Nullable Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        baseContext = this;
    }

    protected void requestPermision(String[] permissions) {
        // Request code 1 is the only code onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The grant check reads grantResults[0] and [1], so it expects at least two
            // permissions to have been requested together, and both must be granted.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    donePermission();


                } else {
                    // A denial also clears the pending flag, so a later unrelated grant does not
                    // call rutasCercanasClick.
                    if (rutasCercanasPidioPersmiso)
                        rutasCercanasPidioPersmiso = false;
                    Toast.makeText(this, "Permission denied ", Toast.LENGTH_SHORT).show();

                }
                return;
            }

        }
    }



    /**
     * cancelable controls back-button dismissal; with loop false the animation plays once and its
     * end closes the dialog; loadRoutes arms a 30-second timeout that closes the dialog and toasts
     * timeout_indicator.
     */
    public void muestraIndicador(boolean cancelable, boolean loop, boolean loadRoutes) {

        // Any earlier dialog and its timeout are cleared first, so only one indicator is shown
        // and only its own timeout can close it.
        ocultaIndicador(true);

        if (loadRoutes) {
            loadingHandler = new Handler();

            // The timeout acts only if the dialog is still showing; if it was already hidden after
            // 30000 ms, nothing happens.
            loadingTimeOut = new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        ocultaIndicador(true);
                        Toast.makeText(BaseActivity.this, getString(R.string.timeout_indicator), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.show();
        // The custom layout is set after show() because ProgressDialog builds its own content when
        // first shown, which would replace a layout set earlier.
        mProgressDialog.setContentView(R.layout.dialog_animation);


        LottieAnimationView animationView = (LottieAnimationView) mProgressDialog.findViewById(R.id.animation_view);
        // A repeat count of 0 means one play, after which onAnimationEnd dismisses the dialog;
        // with INFINITE no end event fires, so the dialog stays until it is hidden or times out.
        animationView.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        mProgressDialog.setCancelable(cancelable);

        // The timeout is posted only after the dialog exists and is showing.
        if (loadRoutes)
            loadingHandler.postDelayed(loadingTimeOut, 30000L);
    }

    /**
     * Shows a non-cancelable rating dialog whose accept button stays disabled until a face is
     * picked; accepting logs the choice and stores "rating" = "ok" in the "estados" preferences,
     * while the exit button only closes the dialog.
     */
    public void muestraRating(){

        // Closes the indicator but leaves any pending timeout; the local dialog below shadows the
        // field, so ocultaIndicador and that timeout never close the rating dialog.
        ocultaIndicador(false);

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.show();
        mProgressDialog.setContentView(R.layout.dialog_rate);


        final SmileRating smileRating = (SmileRating) mProgressDialog.findViewById(R.id.smile_rating);
        final Button btnAceptar = (Button) mProgressDialog.findViewById(R.id.btn_aceptar);
        btnAceptar.setEnabled(false);
        Button btnSalir = (Button) mProgressDialog.findViewById(R.id.btn_salir);

        // Indexes 0 to 4 name the five faces; the accept handler switches on these same indexes.
        smileRating.setNameForSmile(0, R.string.terrible);
        smileRating.setNameForSmile(1, R.string.mala);
        smileRating.setNameForSmile(2, R.string.dostres);
        smileRating.setNameForSmile(3, R.string.bien);
        smileRating.setNameForSmile(4, R.string.ecelente);

        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                btnAceptar.setEnabled(true);
            }
        });


        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressDialog.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (smileRating.getSelectedSmile())
                {
                    case -1:
                        Print.e(getClass().getSimpleName()+":rating","Exelente",baseContext, true);
                        break;
                    case 0:
                        Print.e(getClass().getSimpleName()+":rating","Terrible",baseContext, true);
                        break;
                    case 1:
                        Print.e(getClass().getSimpleName()+":rating","Mala",baseContext, true);
                        break;
                    case 2:
                        Print.e(getClass().getSimpleName()+":rating","2 q' 3",baseContext, true);
                        break;
                    case 3:
                        Print.e(getClass().getSimpleName()+":rating","Bien",baseContext, true);
                        break;
                    case 4:
                        Print.e(getClass().getSimpleName()+":rating","Exelente",baseContext, true);
                        break;
                    default:
                        break;
                }


                // The "rating" flag shares the "estados" preferences file with the
                // activity-recognition state.
                SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("rating", "ok");
                editor.apply();
                editor.commit();
                mProgressDialog.dismiss();
            }
        });


        mProgressDialog.setCancelable(false);
    }

    /**
     * With checkRoute true, the pending 30-second timeout is also cancelled; with false, only the
     * dialog closes, and a posted timeout later finds nothing showing and does nothing.
     */
    protected void ocultaIndicador(boolean checkRoute) {
        if (checkRoute) {
            if (loadingHandler != null && loadingTimeOut != null)
                loadingHandler.removeCallbacks(loadingTimeOut);
        }


        if (mProgressDialog != null)
            mProgressDialog.dismiss();

    }


    /**
     * Outside SplashActivity this does nothing. Inside it, a pending rutasCercanasClick runs
     * first, then setMyLocation runs on Android M and later.
     */
    public void donePermission() {

        if (this instanceof SplashActivity) {
            if (rutasCercanasPidioPersmiso) {

                rutasCercanasPidioPersmiso = false;

                if (this instanceof SplashActivity) {
                    ((SplashActivity) this).rutasCercanasClick();
                }

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                ((SplashActivity) this).setMyLocation();
            }


        }
    }

    /**
     * A null okbtn or cancelbtn leaves that button out; in this form the positive button only
     * closes the dialog.
     */
    protected void showDialog(String messaage, String okbtn, String cancelbtn) {
        showDialog(messaage, okbtn, cancelbtn, null);
    }

    protected void showDialog(String messaage, String okbtn, String cancelbtn, final DialogInterface.OnClickListener aceptarListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messaage);
        builder.setCancelable(true);
        if (okbtn != null) {
            // The caller's listener runs before the dialog is cancelled, so the dialog is still
            // open while the listener runs.
            builder.setPositiveButton(okbtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (aceptarListener != null) {
                        aceptarListener.onClick(dialog, id);
                    }

                    dialog.cancel();
                }
            });
        }


        if (cancelbtn != null) {
            builder.setNegativeButton(cancelbtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        AlertDialog alert = builder.create();
        alert.show();

    }
}
