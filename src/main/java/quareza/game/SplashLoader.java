/*
 * Shows the splash image with a progress bar from a background thread while loading happens
 * elsewhere. start releases sounds, resets progress and launches the thread, which redraws about
 * every 100 ms until stop clears the shared flag. Loaders advance the bar through addProgress.
 */
package quareza.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import common.device.DeviceScreen;

public class SplashLoader implements Runnable
{
	
	
	public static void start()
	{
		SoundManager.releaseQuietly();
		
		SplashLoader loader = new SplashLoader();
		progress = 0.0f;
		Thread loaderThread = new Thread( loader );
		running = true;
		loaderThread.start();
	}
	
	public static void stop()
	{
		running = false;
	}
	
	/**
	 * Draws the splash screen and progress bar until stopped
	 */
	public void run()
	{
		while ( running )
		{
			Runtime.getRuntime().gc();
			DeviceScreen.fillScreen( 0 );
			DeviceScreen.drawImage(getSplashImage(),0,0);
			drawProgressBar();
			DeviceScreen.flushGraphics();
			DeviceScreen.sleep( 100 );
		}	
	}
	
	public void drawProgressBar()
	{
		int baseColor = 0x55f4c856;
		Graphics g = DeviceScreen.getGraphics();
		g.setColor( baseColor );
		// A progress of 1 fills 187 pixels, so 0.5 fills 93.
		g.fillRect( 10, 188, (int)(187*progress), 2 );
		g.setColor( 0x00000 );
		g.drawLine( 10, 190, 10+(int)(187*progress), 190 );
		g.drawLine( 10, 187, 10+(int)(187*progress), 187 );
	}
	
	public static Image getSplashImage()
	{
		// The image is loaded once and cached, and the title screen reuses it.
		if ( splashImage == null )
			splashImage = DeviceScreen.loadImage( "/menu/menu_splash.png" );
		return splashImage;
	}
	
	public static void addProgress( float p )
	{
		progress += p ;
	}
	
	private SplashLoader()
	{
	}
	
	private static boolean running = false;
	private static Image splashImage = null;
	private static float progress = 0.5f;
}
