/*
 * Walks each variant's start chain in two hops: the consent screen, with its box ticked and Accept
 * clicked, must start the tap-to-start screen, and that screen, built from the intent it received,
 * must start the variant's first screen.
 */
package com.video.pplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start chain of each variant: consent, box ticked, Accept, tap to start, first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private static void startChain(Class<? extends Activity> privacy, Class<?> tapToStart,
                                   Class<?> firstScreen) {
        Activity consent = Robolectric.buildActivity(privacy).setup().get();
        ((CheckBox) consent.findViewById(R.id.btn_check)).setChecked(true);
        // The box is ticked through setChecked before Accept is clicked, so Accept is in its
        // enabled state.
        consent.findViewById(R.id.btn_accept).performClick();
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(tapToStart.getName(), next.getComponent().getClassName());

        // Built with the consent screen's intent, so the tap-to-start screen sees any extras it
        // sent.
        Activity tap = Robolectric.buildActivity(tapToStart.asSubclass(Activity.class), next)
                .setup().get();
        tap.findViewById(R.id.tap_to_start_layout).performClick();
        // Only the class of the first screen's intent is checked; the first screen itself is not
        // built.
        assertEquals(firstScreen.getName(),
                shadowOf(tap).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoVariantStartsThroughToTheFirstScreen() {
        startChain(Main_Privacy.class, TapToStartActivity.class, VideoPopup_FirstScreen.class);
    }

    @Test
    public void telsarenVariantStartsThroughToTheFirstScreen() {
        startChain(com.telsaren.vdplayer.Main_Privacy.class,
                com.telsaren.vdplayer.TapToStartActivity.class,
                com.telsaren.vdplayer.Newpop_FirstScreen.class);
    }
}
