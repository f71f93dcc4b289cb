/*
 * A full-screen canvas that runs the application's main loop on its own thread, switching by an
 * integer state between a title splash, the running game and two debug screens. The constructor
 * either loads default settings and goes straight into a game, or shows the title; startGame later
 * supplies the menu's settings. In the game state a GameScreen is created lazily and updated on
 * each pass, and a result of 2 discards it and returns to the menu. Any exception ends the loop,
 * and leaving the loop hands control back to the menu.
 */
package quareza.game;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.media.Manager;

import common.device.DeviceScreen;
import common.device.TextRenderer;
import quareza.common.GameSettings;
import quareza.menu.GolfTourMenu;

public class MainCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable, CommandListener 
{ 
	public MainCanvas(GolfTourMenu menuManager)
	{
		// Passing false keeps key events flowing to keyPressed and keyReleased.
		super ( false );
		setFullScreenMode( true );
		
		this.menuManager = menuManager;
		
		setCommandListener( this );
		DeviceScreen.init(this, getGraphics() );
		if ( GameSettings.getFlag("Skip-Menu") )
		{
			loadDefaultSettings();
			setState(STATE_GAME);
		}
		else
		{
			setState(STATE_TITLE);
		}
		
		loadSounds();
		// This canvas is published through a static field on GolfTourMidlet.
		GolfTourMidlet.engine = this;
	}
	
	
	public void startThread()
	{
		Thread runner = new Thread( this );
		runner.start();
	}
	
	public void runGameLoop()
	{
		repaint();
		running = true;
		// With game cleared, the first pass in the game state builds a fresh GameScreen from the
		// current settings.
		game = null;

		SoundManager.play( "titlesong" );

		while (running)
		{	
			try
			{
				switch ( state )
				{
					case STATE_GAME :
						// create the game and run a frame
						if ( game == null )
						{
							game = new GameScreen( settings );
						}
						// Each update call advances the game by one frame.
						int gameResult = game.update();
						if ( gameResult == 2 )
						{
							game = null;
							// The finished screen is dropped before collection is requested, so
							// its memory can be reclaimed.
							System.gc();
							setState( STATE_TITLE );
							// go back to menu
							menuManager.goBack();
						}
					break;
					
					case STATE_TITLE :
						if ( !titleDone )
						{
							DeviceScreen.drawImage( SplashLoader.getSplashImage(), 0, 0 );
							DeviceScreen.flushGraphics();
							DeviceScreen.sleep( 10 );
							long duration = getElapsedTime();
							// The title ends on any key, or once more than 3000 ms have passed
							// since setState, for example at 3001 ms.
							if ( DeviceScreen.getKeyStates() > 0 || duration > 3000 )
							{
								// titleDone stays true, so a later return to the title state draws
								// nothing and only idles.
								titleDone = true;
								// back to menu
								menuManager.goBack();
							}
						}
					break;
					
					case STATE_DEBUG_MEM :
						showMemoryDebug();
					break;
					
					case STATE_DEBUG_PROTOCOLS :
						showProtocols();
					break;
				}
			}
			catch (Exception e )
			{
				e.printStackTrace();
				
				// An exception leaves the while loop rather than retrying the frame.
				break;
			}
		}
		// back to menu
		menuManager.goBack();
		
	}
	
	
	public void commandAction( Command c, Displayable d )
	{
	}
	
	protected void hideNotify()
	{
		if ( game != null )
		{
			saveOnShutdown();
			// The key is sent only after the game has been saved.
			game.handleKey( 19 );
		}
	}
	
	protected void showNotify()
	{
	}
	
	public void run()
	{
		runGameLoop();
	}
	
	public void setState( int state )
	{
		// The timestamp is reset so that getElapsedTime counts from this state change.
		stateStartTime = System.currentTimeMillis();
		this.state = state;
	}
	
	public long getElapsedTime()
	{
		return System.currentTimeMillis() - stateStartTime;
	}
	
	
	public void startGame( Hashtable settings )
	{
		this.settings = settings;

		
		DeviceScreen.fillScreen( 0 );
		DeviceScreen.flushGraphics();
		
		setState( STATE_GAME );
	}
	
	protected void keyPressed( int keyCode )
	{
		pressedKey = keyCode;
	}
	
	protected void keyReleased( int keyCode )
	{
		// Only the release of the key last pressed is queued, so each press and release of one key
		// yields one pending key.
		if ( keyCode == pressedKey )
			DeviceScreen.setPendingKey( keyCode );
		pressedKey = 0;
	}

	
	public void loadDefaultSettings()
	{
		// Used when the Skip-Menu flag is set; these are the keys GameSession reads when starting
		// a new game.
		settings = new Hashtable();
		settings.put("gamemode","18" );
		settings.put("numplayers","1" );
		settings.put("playername1","WWWWWWWWWWWWW" );
		settings.put("coursenum","1" );
		settings.put("starthole","1" );
		settings.put("sound","true" );
		settings.put("resumed","false" );
		settings.put("playername2","Mr 2" );
		settings.put("playername3","Mr 3" );
		settings.put("playername4","Mr 4" );
		settings.put("menumanager", menuManager );
		settings.put("saveout", new ByteArrayOutputStream() );

	}

	
	public void showMemoryDebug()
	{
		int index = 0;
		long[] mem = new long[4];
		String[] labels = new String[] { "Start" , "Image" , "Image 2D" , "Texture2D" };
		
		Runtime.getRuntime().gc();

		DeviceScreen.sleep( 500 );
		// Free memory is sampled after a forced collection at each step: at the start, after the
		// image loads, after the Image2D and after the Texture2D. Each row shows the drop since
		// the previous sample.
		mem[index++] = Runtime.getRuntime().freeMemory();
		Image texImage = DeviceScreen.loadImage( "/courses/common/terrain/grass.png" );
		Runtime.getRuntime().gc();
		
		mem[index++] = Runtime.getRuntime().freeMemory();
		
		Image2D texImageResized = new Image2D( 100, texImage );
		Runtime.getRuntime().gc();
		mem[index++] = Runtime.getRuntime().freeMemory();
		Texture2D terrainTexture = new Texture2D( texImageResized );
		Runtime.getRuntime().gc();
		mem[index++] = Runtime.getRuntime().freeMemory();
		texImage = null;
		texImageResized = null;
		
		Runtime.getRuntime().gc();
		// This debug screen never returns, so the main loop stays here.
		while ( true )
		{
			Runtime.getRuntime().gc();
			DeviceScreen.fillScreen( 0 );
			DeviceScreen.getGraphics().setColor( 0xffffff );
			for ( int i = 0; i < mem.length ; ++i )
			{
				long freemem = mem[i];
				long diff = 0;
				if ( i >= 1 )
				{
					diff = mem[i-1] - mem[i];
				}
				DeviceScreen.drawString( labels[i] + " " + freemem + "(" + diff +")"  , 10, 16*i );	
			}
			long freemem = Runtime.getRuntime().freeMemory();
			DeviceScreen.drawString( "HEAP: " + freemem + "(" + (mem[0] - freemem) + ")", 10, 180 );	
			
			DeviceScreen.flushGraphics();
			DeviceScreen.sleep( 1000 );
			
		}
		
		
	}
	
	private void loadSounds()
	{
		SoundManager.register( "/audio/midi/titlesong.mid", "titlesong" );
		SoundManager.register( "/audio/mp3/swinghit.mp3", "swinghit" );
		SoundManager.register( "/audio/mp3/putt.mp3", "putt" );
		SoundManager.register( "/audio/mp3/water.mp3", "water" );
		SoundManager.register( "/audio/mp3/cup.mp3" , "cup" );
	}
	
	
	private void showProtocols()
	{
		String[] protocols = Manager.getSupportedProtocols( "audio/midi" );
		for ( int i = 0; i < protocols.length ; ++i )
			System.out.println( protocols[i] );
		// Prints the list once, then redraws it forever.
		while ( true )
		{
			DeviceScreen.fillScreen( 0 );
			DeviceScreen.getGraphics().setColor( 0xffffff );
			TextRenderer.setTextColor( 0xffffff );
			for ( int i = 0; i < protocols.length ; ++i )
				TextRenderer.drawCentered( i * 14, protocols[i] );

			DeviceScreen.flushGraphics();
			DeviceScreen.sleep( 1000 );
		}
	}
	
	public void saveOnShutdown()
	{
		// save the running game, if there is one
		if (game != null)
		{
			GameSession saveData = game.getSaveData();
			if (saveData != null)
			{	
				try
				{
					saveData.save();
					// After saving, checkRound(true) hands scores to the menu if the round is
					// over. Any failure is only logged.
					saveData.checkRound(true);
				}
				catch (Exception e)
				{
					System.err.println("Save problem on game shutdown");
				}
			}
		}
	}
	
	GameScreen game;
	
	private final static int STATE_GAME = 1;
	private final static int STATE_TITLE = 2;
	private final static int STATE_DEBUG_MEM = 3;
	private final static int STATE_DEBUG_PROTOCOLS = 4;
	
	private   GolfTourMenu menuManager;
	private boolean running;
	/**
	 * Marked volatile so the loop thread sees a setState call made on another thread.
	 */
	private volatile int state;
	private long stateStartTime;
	private int pressedKey;
	private Hashtable settings;
	
	private boolean titleDone = false;
	
	static GolfTourMidlet midlet;
}
