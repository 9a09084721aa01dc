/*
 * Robolectric tests for the share button's popup menu and the first-run tutorial. The menu items
 * are handed straight to onMenuItemClick. The tutorial is driven by taps on its frame and on the
 * step indicator, then checked again on a second launch, which should see the stored "seen" state.
 */
package colm.localhost.redqtime.base.views;

import static colm.localhost.redqtime.base.views.MapScreenRun.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import colm.localhost.redqtime.Device;
import colm.localhost.redqtime.R;

import com.layer_net.stepindicator.StepIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The share button's menu and the first-run tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndTutorialTest {

    @Before
    public void setUp() {
        Device.reset();
    }

    /**
     * Builds a separate PopupMenu from the same menu resource only to get MenuItem objects with
     * the real ids. The activity's own popup, opened by the click, is not read.
     */
    private static Menu gameMenu(SplashActivity activity) {
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.btnShare));
        popup.getMenuInflater().inflate(R.menu.game_menu, popup.getMenu());
        return popup.getMenu();
    }

    @Test
    public void menuSharesExplainsAndShowsThePolicy() throws Exception {
        SplashActivity activity = launch();
        activity.findViewById(R.id.btnShare).performClick();
        Menu menu = gameMenu(activity);

        // Sharing wraps a send intent in a chooser. The subject comes from share_subject, and the
        // body must not be empty.
        activity.onMenuItemClick(menu.findItem(R.id.compartir));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        // The "como" item only shows an "En proceso" toast.
        activity.onMenuItemClick(menu.findItem(R.id.como));
        assertEquals("En proceso", ShadowToast.getTextOfLatestToast());

        activity.onMenuItemClick(menu.findItem(R.id.policy));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        WebView page = policy.findViewById(R.id.privacy_policy);
        // The policy dialog's WebView loads the bundled asset. Reading the asset's first byte and
        // getting a value above zero shows the file exists and is not empty.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.getAssets().open("privacy_policy.html").read() > 0);
        policy.findViewById(R.id.ok_button).performClick();
        assertFalse(policy.isShowing());

        // A screen created since (after a rotation, say) shows a dialog of its own.
        SplashActivity rotated = launch();
        rotated.onMenuItemClick(menu.findItem(R.id.policy));
        assertSame(rotated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void tutorialWalksTheSevenStepsOnceAndReplaysFromTheMenu() {
        SplashActivity activity = launch();
        View frame = activity.findViewById(R.id.tutorial);
        TextView text = activity.findViewById(R.id.txtExplicacion);
        StepIndicator steps = activity.findViewById(R.id.stepIndicator);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(activity.getString(R.string.tutorial_content_1), text.getText().toString());
        assertEquals(0, steps.getCurrentStepPosition());

        // A double tap goes on; tapping a visited step goes back to it.
        frame.performClick();
        frame.performClick();
        assertEquals(activity.getString(R.string.tutorial_content_2), text.getText().toString());
        assertEquals(1, steps.getCurrentStepPosition());
        // Going back to a visited step shows its text again.
        steps.clickStep(0);
        assertEquals(activity.getString(R.string.tutorial_content_1), text.getText().toString());
        // A step not yet visited is refused.
        steps.clickStep(5);
        assertEquals(0, steps.getCurrentStepPosition());

        // Taps until the frame hides. The cap of 20 stops the test instead of looping forever if
        // the tutorial never closes.
        for (int i = 0; i < 20 && frame.getVisibility() == View.VISIBLE; i++) {
            frame.performClick();
        }
        assertEquals(View.GONE, frame.getVisibility());

        // A new launch keeps the tutorial hidden because it was finished once. The menu's tutorial
        // item shows it again from the first step.
        SplashActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.tutorial).getVisibility());
        again.onMenuItemClick(gameMenu(again).findItem(R.id.tutorial));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tutorial).getVisibility());
        assertEquals(again.getString(R.string.tutorial_content_1),
                ((TextView) again.findViewById(R.id.txtExplicacion)).getText().toString());
    }
}
