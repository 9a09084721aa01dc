/*
 * Robolectric tests for three parts of the splash screen: the ad card pager, the rating dialog,
 * and the thermo alert that compares expected and actual user counts. Each test starts from
 * Device.reset(). It then launches SplashActivity, either directly or through MapScreenRun, and
 * drives the screen through its views, dialogs and the main looper. Backend values are seeded
 * before launch, so the screen reads them while it starts.
 */
package colm.localhost.redqtime.base.views;

import static colm.localhost.redqtime.base.views.MapScreenRun.launch;
import static colm.localhost.redqtime.base.views.MapScreenRun.pickRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import colm.localhost.redqtime.Device;
import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.ads.AdCardPack;
import colm.localhost.redqtime.base.commons.AppConfiguration;
import colm.localhost.redqtime.base.commons.Constants;
import colm.localhost.redqtime.base.views.custom.ThermoIndicator;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;
import com.hsalf.smilerating.SmileRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The ad pager, the rating prompt and the thermo alert.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsRatingThermoTest {

    @Before
    public void setUp() {
        // Clears the device state left by earlier tests, so every test starts from the same
        // network and stored state.
        Device.reset();
    }

    @Test
    public void adPagerShowsTheCardsAndTurns() {
        // The flag is set before the activity is built, because the screen picks between the
        // single banner and the card pager when it is created.
        AppConfiguration.isAdPager = true;
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = screen.get();
        // Runs the work posted during setup, so the pager's adapter and its first card's ad
        // request are in place before the checks.
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.cards);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // One page per AdCardPack constant.
        assertEquals(AdCardPack.values().length, pager.getAdapter().getCount());
        AdView card = (AdView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertNotNull(card.getLastRequest());

        int first = pager.getCurrentItem();
        // Moving the main looper's clock ahead by Constants.DURATION milliseconds should let
        // exactly one scheduled turn run, so the page index grows by one.
        ShadowLooper.idleMainLooper(Constants.DURATION, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(first + 1, pager.getCurrentItem());

        // Once the screen is gone, the pager stops turning.
        Handler turns = ReflectionHelpers.getField(activity, "mHandler");
        screen.pause().stop().destroy();
        assertFalse(turns.hasCallbacks(activity.mRunnable));
    }

    @Test
    public void ratingIsLoggedAndStoredOnceAFaceIsChosen() {
        SplashActivity activity = launch();
        // The activity's timer is expected to exist right after launch.
        assertNotNull(activity.timer);
        activity.muestraRating();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View accept = dialog.findViewById(R.id.btn_aceptar);
        // Accept stays disabled until a face is selected, so a rating can't be sent empty.
        assertFalse(accept.isEnabled());

        ((SmileRating) dialog.findViewById(R.id.smile_rating)).setSelectedSmile(3);
        assertTrue(accept.isEnabled());
        accept.performClick();
        List<CustomEvent> events = Answers.getInstance().getLoggedEvents();
        CustomEvent last = events.get(events.size() - 1);
        assertTrue(last.getEventName().endsWith(":rating"));
        assertEquals("Bien", last.getCustomAttributes().get("valor"));
        // The "rating" key in the "estados" preferences is set to "ok" once the rating is
        // accepted.
        assertEquals("ok", activity.getSharedPreferences("estados", Context.MODE_PRIVATE).getString("rating", ""));
        assertFalse(dialog.isShowing());

        // The dialog can be opened again, and the exit button closes it without a rating.
        activity.muestraRating();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_salir).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void routeWithoutFreshPointsShowsTheThermoAlertOnce() {
        // Seeds 40 expected and 10 actual users before launch. The indicator level asserted below,
        // 0.25, is 10 divided by 40, and 40 is also the number written into the paragraph.
        FirebaseDatabase.getInstance().getReference("variables").child("expectedUsers").setValue(40L);
        FirebaseDatabase.getInstance().getReference("variables").child("actualUsers").setValue(10L);
        SplashActivity activity = launch();
        // Route 40 has no recent rider points seeded, so choosing it gives the no-data toast and
        // then the thermo alert.
        pickRoute(activity, "40 Juriquilla");
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.no_data_alert), ShadowToast.getTextOfLatestToast());
        Dialog thermo = ShadowDialog.getLatestDialog();
        assertTrue(thermo.isShowing());
        assertEquals(activity.getString(R.string.thermo_content, 40),
                ((TextView) thermo.findViewById(R.id.thermo_paragraph)).getText().toString());
        assertEquals(0.25f, ((ThermoIndicator) thermo.findViewById(R.id.thermo_indicator)).getLevel(), 1e-6);

        // One at a time: a second check while it shows opens no other.
        activity.checkIfShouldShowThermoAlert();
        assertSame(thermo, ShadowDialog.getLatestDialog());
        // Sharing starts an ACTION_CHOOSER intent, and OK closes the alert.
        thermo.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        thermo.findViewById(R.id.ok_button).performClick();
        assertFalse(thermo.isShowing());
    }

    @Test
    public void thermoAlertNeedsBothCounts() {
        // With 40 expected and 0 actual users, no dialog of any kind may appear.
        activityWithFlags(40, 0).checkIfShouldShowThermoAlert();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Writes both counts to the "flags" preferences with commit(), which writes synchronously, so
     * they are stored before launch() builds the activity.
     */
    private static SplashActivity activityWithFlags(long expected, long actual) {
        RuntimeEnvironment.getApplication().getSharedPreferences("flags", Context.MODE_PRIVATE).edit()
                .putLong("expectedUsers", expected).putLong("actualUsers", actual).commit();
        return launch();
    }
}
