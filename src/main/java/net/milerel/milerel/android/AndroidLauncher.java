/*
 * Runs the game in immersive full-screen mode on Android and keeps the system bars hidden.
 * onCreate hides the bars, builds a PlatformAndroid that holds this activity, and starts libGDX
 * with a MileRel instance. A visibility listener notices when the bars reappear, sets
 * isSystemUiShown and schedules checkHideSystemUI. That method hides the bars again and
 * reschedules itself every two seconds until the listener reports full screen and clears the flag.
 */
package net.milerel.milerel.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import net.milerel.milerel.MileRel;

/**
 * This is the main activity for Android.
 */
public class AndroidLauncher extends AndroidApplication {

  /**
   * Delay in milliseconds before the bars are hidden again.
   */
  static final long SYSTEM_UI_HIDE_DELAY = 2000;
  /**
   * Written only by the visibility listener; while true, checkHideSystemUI keeps rescheduling
   * itself.
   */
  boolean isSystemUiShown;


  /**
   * Checks whether the system UI should be hidden.
   */
  private void checkHideSystemUI() {
    if (isSystemUiShown) {
      // The sticky immersive flag used by hideSystemUI is only available from KitKat onward.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        hideSystemUI();
      }
      handler.postDelayed(checkSystemUiRunnable, SYSTEM_UI_HIDE_DELAY);
    }
  }



  /**
   * Hide system UI for immersive mode.
   */
  private void hideSystemUI() {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  /**
   * Runnable for hiding system UI after a delay.
   */
  private final Runnable checkSystemUiRunnable = new Runnable() {

    @Override
    public void run() {
      checkHideSystemUI();
    }
  };


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      hideSystemUI();
    }

    // Initialize libGDX
    AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
    PlatformAndroid platform = new PlatformAndroid();
    platform.application = this;
    // The platform needs the activity so it can move its task to the back or front.
    platform.storageName = null;
    MileRel milerel = new MileRel(platform);
    initialize(milerel, config);

    // Listen for system UI changes, so we can re-hide it if it shows up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      View decorView = getWindow().getDecorView();
      decorView.setOnSystemUiVisibilityChangeListener(
              new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                  // A cleared full-screen bit means the bars are visible, for example after a
                  // swipe from the screen edge.
                  if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    handler.postDelayed(checkSystemUiRunnable, SYSTEM_UI_HIDE_DELAY);
                    isSystemUiShown = true;
                  } else {
                    isSystemUiShown = false;
                  }
                }
              });
    }
  }

}
