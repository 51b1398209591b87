/*
 * Starts the launcher activity under Robolectric and checks two of its behaviours. The graphics
 * shadow stands in for GL. The first test checks that the application listener is a MileRel whose
 * platform points back at this activity. The second shows the system bars and checks that they are
 * hidden again exactly after AndroidLauncher.SYSTEM_UI_HIDE_DELAY.
 */
package net.milerel.milerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import net.milerel.milerel.MileRel;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
    /**
     * The visibility is masked with these three flags, so other flag bits never affect the
     * asserts.
     */
    static final int HIDE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    static AndroidLauncher start() {
        // Set before the activity is built, so libGDX skips loading its native libraries.
        GdxNativesLoader.disableNativesLoading = true;
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    @Test
    public void startRunsMileRel() {
        AndroidLauncher a = start();
        assertSame(a, ((PlatformAndroid) ((MileRel) a.getApplicationListener()).platform).application);
    }

    @Test
    public void shownBarsAreHiddenAgainAfterDelay() {
        View decor = start().getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // The layout pass reports the change back; let it settle before the bars "show".
        ShadowLooper.idleMainLooper();
        decor.dispatchSystemUiVisibilityChanged(0);
        long delay = AndroidLauncher.SYSTEM_UI_HIDE_DELAY;
        // Idling one millisecond short of the delay, then one more, shows the bars are hidden at
        // exactly the delay, not earlier.
        ShadowLooper.idleMainLooper(delay - 1, TimeUnit.MILLISECONDS);
        assertEquals(0, decor.getSystemUiVisibility() & HIDE);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(HIDE, decor.getSystemUiVisibility() & HIDE);
    }
}
