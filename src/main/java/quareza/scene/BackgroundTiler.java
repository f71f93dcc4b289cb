package quareza.scene;

import common.device.DeviceScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the plain in-between frames shown while the camera moves:
 * the sky, and the ground below the horizon.
 */
class BackgroundTiler {
	private static final int SKY_COLOR = 0x6AACF8;
	private static final int GROUND_COLOR = 0x4C8C3C;

	static void paintTiles() {
		DeviceScreen.fillScreen(SKY_COLOR);

		int width = DeviceScreen.getWidth();
		int height = DeviceScreen.getHeight();
		int horizon = height / 2;
		Graphics g = DeviceScreen.getGraphics();
		g.setColor(GROUND_COLOR);
		g.fillRect(0, horizon, width, height - horizon);
	}
}
