/*
 * Starts the desktop build: it sets up an LWJGL3 window titled MileRel at 1280 by 720 and runs a
 * MileRel application built around a new Platform.
 */
package net.milerel.milerel.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import net.milerel.milerel.MileRel;
import net.milerel.milerel.Platform;

/** The desktop start: a 1280x720 window; settings are kept in ~/.prefs/MileRel. */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("MileRel");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new MileRel(new Platform()), config);
    }
}
