/*
 * Checks that PlatformAndroid moves the app's task to the back and to the front, using a launcher
 * activity built by AndroidLauncherTest.start. ShadowTasks replaces the ActivityManager and
 * records each moveTaskToFront call as "taskId/flags". The test then compares that list with the
 * one call it expects. Fake running tasks are built with task and given to the shadow through
 * setTasks. Only the task whose base activity is the launcher should be brought forward.
 */
package net.milerel.milerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAndroidGraphics.class, PlatformAndroidTest.ShadowTasks.class})
public class PlatformAndroidTest {
    /** ShadowActivityManager does not record moveTaskToFront; this one does. */
    @Implements(ActivityManager.class)
    public static class ShadowTasks extends ShadowActivityManager {
        /**
         * One entry per call, in call order, so an extra or repeated move shows up as a longer
         * list.
         */
        final List<String> front = new ArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            front.add(taskId + "/" + flags);
        }
    }

    static PlatformAndroid platform() {
        PlatformAndroid platform = new PlatformAndroid();
        // toBack and toFront act on this activity, so it must be a started launcher.
        platform.application = AndroidLauncherTest.start();
        return platform;
    }

    static ActivityManager.RunningTaskInfo task(int id, String pkg, String cls) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.id = id;
        info.baseActivity = new ComponentName(pkg, cls);
        return info;
    }

    @Test
    public void toBackMovesTaskBack() {
        PlatformAndroid platform = platform();
        platform.toBack();
        assertTrue(shadowOf(platform.application).isTaskMovedToBack());
    }

    @Test
    public void toFrontMovesOnlyMatchingTask() {
        PlatformAndroid platform = platform();
        ShadowTasks tasks = Shadow.extract(
                platform.application.getSystemService(Context.ACTIVITY_SERVICE));
        // Task 3 belongs to another package and task 7 has the launcher as base activity, so a
        // correct toFront moves only task 7.
        tasks.setTasks(Arrays.asList(task(3, "org.other", "org.other.Main"),
                task(7, "net.milerel.milerel.android", "net.milerel.milerel.android.AndroidLauncher")));
        platform.toFront();
        // Exactly one entry: task 7 moved with MOVE_TASK_WITH_HOME, and task 3 never moved.
        assertEquals(Arrays.asList("7/" + ActivityManager.MOVE_TASK_WITH_HOME), tasks.front);
    }
}
