/*
 * Provides the game's canvas as a GameScreen and sets the backlight to full brightness through
 * DeviceControl.
 */
package app.engine;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;

public final class DeviceHelper {
	public static final Canvas createCanvas() {
		return new GameScreen();
	}

	public static final void turnOnLights() {
		try {
			// Any exception from the device call is swallowed.
			DeviceControl.setLights(0, 100);
		}
		catch (Exception ex) {}
	}
}
