// Stand-in for the Nokia UI API backlight control: setLights accepts the call and does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    private DeviceControl() {
    }

    public static void setLights(int num, int level) {
    }
}
