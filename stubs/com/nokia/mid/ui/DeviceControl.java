package com.nokia.mid.ui;

/**
 * Device stand-in for the Nokia UI API's DeviceControl (not served by any registry): there is no
 * backlight here, so it only keeps the level it was last set to.
 */
public class DeviceControl {

    public static int lightLevel;

    public static void setLights(int num, int level) {
        // num is ignored.
        lightLevel = level;
    }
}
