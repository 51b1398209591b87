/*
 * Gives the game control over the app's task on Android, using the activity that AndroidLauncher
 * stores in application. toBack sends the task behind others. toFront logs every running task and
 * brings to the front each task whose base activity name contains the app's package, with the home
 * screen placed beneath it.
 */
package net.milerel.milerel.android;

import android.app.ActivityManager;
import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.List;

import net.milerel.common.Misc;
import net.milerel.milerel.Platform;

public class PlatformAndroid extends Platform {
  public AndroidApplication application;

  @Override
  public void toBack() {
    // Passing true moves the task even when this activity is not its root.
    application.moveTaskToBack(true);
  }

  @Override
  public void toFront() {
    ActivityManager am = (ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);
    for(int i=0; i < list.size(); i++ ) {
      Misc.msg("Application executed : " +list.get(i).baseActivity.toShortString() +
                      " ID: " + list.get(i).id);
      if (list.get(i).baseActivity.toShortString().indexOf("net.milerel.milerel") >= 0) {
              am.moveTaskToFront(list.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
       }
    }
  }
}
