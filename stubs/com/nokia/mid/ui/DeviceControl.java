// Stand-in for the phone's Nokia UI API (not served by any registry): the phone's backlight,
// which this host does not have, so there is nothing to light.
package com.nokia.mid.ui;

public final class DeviceControl {
	public static void setLights(int light, int level) {
	}
}
