/*
 * Holds a fixed list of fourteen clubs and a cursor into it, ordered from the longest base
 * distance to the shortest with the putter last. chooseClub picks a club automatically from the
 * lie and the distance. changeClub moves the cursor one step per key press, wrapping at both ends.
 * getClub returns the club at the cursor, forcing the putter on surface 3. Both the manual and the
 * automatic path steer around the driver when it is not allowed.
 */
package quareza.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import common.device.DeviceScreen;

public class ClubSelector 
{
	public ClubSelector()
	{
		// icons indexed by club type
		clubImages[0] = DeviceScreen.loadAlternateImage("/gamegui/clubicon/driver.png");
		clubImages[1] = DeviceScreen.loadAlternateImage("/gamegui/clubicon/driver.png");
		clubImages[2] = DeviceScreen.loadAlternateImage("/gamegui/clubicon/iron.png");
		clubImages[3] = DeviceScreen.loadAlternateImage("/gamegui/clubicon/iron.png");
		clubImages[4] = DeviceScreen.loadAlternateImage("/gamegui/clubicon/iron.png");
		clubImages[5] = DeviceScreen.loadAlternateImage("/gamegui/clubicon/putter.png");
		
		addClub("DR", 360, 10, 0 );
		addClub("3W", 290, 30, 1 );
		addClub("5W", 250, 30, 1 );
		addClub("2I", 220, 30, 2 );
		addClub("3I", 200, 30, 2 );
		addClub("4I", 170, 30, 2 );
		addClub("5I", 160, 30, 2 );
		addClub("6I", 150, 30, 2 );
		addClub("7I", 140, 30, 2 );
		addClub("8I", 125, 30, 2 );
		addClub("9I", 110, 30, 2 );
		addClub("PW", 70, 50, 3 );
		addClub("SW", 50, 40, 4 );
		addClub("PUTT", 50, 0, 5 );
	}
	
	
	/**
	 * The type picks the icon and must lie between 0 and 5.
	 */
	private void addClub( String name,float dist,float loft,int type )
	{
		Image image = clubImages[type];
		clubs.addElement(new Club(name,dist,loft,type,image));
	}
	
	
	public Club getClub( int surfaceType )
	{
		// surface 3 (the green) always uses the putter
		switch( surfaceType )
		{
			case 3 :
				selectClub("PUTT");
				break;
		}
		return (Club)clubs.elementAt(this.clubIndex);
	}
	
	public void changeClub( int surfaceType, boolean driverAllowed  )
	{
		int step = 0;
		// keyHeld allows one step per press and is cleared only once all keys are released.
		// Because it starts true, a key already held when the selector is created is ignored.
		if ( !keyHeld )
		{
			if ( DeviceScreen.isUpPressed() )
			{
				keyHeld = true;
				step = -1;
			}
			else if ( DeviceScreen.isDownPressed() )
			{
				keyHeld = true;
				step = +1;
			}
		}
		
		this.clubIndex += step;
		clampClubIndex();
		
		// skip the driver when it may not be chosen
		if ((((Club)clubs.elementAt(this.clubIndex)).getType() == 0)
				&&  !driverAllowed && step != 0)
		{
			// Taking a second step passes over the driver. From PUTT at 13, pressing down gives
			// 14, which wraps to 0 (the driver), and this step moves on to 3W at 1.
			this.clubIndex += step;
		}
		// The second clamp catches a wrap caused by the extra step. From 3W at 1, pressing up
		// reaches the driver, then -1, which wraps to PUTT.
		clampClubIndex();
		
		keyHeld = ( !DeviceScreen.noKeysPressed() );
	}
	
	private void clampClubIndex()
	{
		// Running off either end wraps around instead of stopping.
		if ( clubIndex < 0 )
		{
			clubIndex = clubs.size()-1;
		}
		if ( clubIndex >= clubs.size() )
		{
			clubIndex = 0;
		}
	}
	
	
	public void chooseClub( float distanceToFlag, boolean onGreen, boolean inSand, boolean inRough, boolean driverAllowed  )
	{
		if ( onGreen )
		{
			selectClub("PUTT");
			return;
		}
		
		if ( inSand )
		{
			selectClub("SW");
			return;
		}
		
		if ( distanceToFlag < 70 )
		{
			selectClub("PW");
			return;
		}
		
		// The scan runs from the shortest club to the longest. Each club whose base distance the
		// target exceeds moves the choice to the club just before it, so the last hit leaves the
		// shortest club that still reaches. Example: 205 exceeds the 3I's 200 at index 4 but not
		// the 2I's 220, which leaves index 3, the 2I.
		for ( int i = clubs.size()-1; i >= 0; --i )
		{
			if ( distanceToFlag > (((Club)clubs.elementAt(i)).getBaseDistance() ))
			{
				clubIndex = i-1;
			}
		}
		// A target beyond every club (over 360) makes the scan's last hit at i 0 set -1, which
		// becomes the driver here.
		if ( clubIndex < 0 )
			clubIndex = 0;
		
		// use the 3 wood instead of the driver when the driver may not be chosen
		if ((!driverAllowed) && clubIndex == indexOfClub("DR"))
		{
			selectClub("3W");
		}
	}
	
	
	private void selectClub( String clubName )
	{
		clubIndex = indexOfClub(clubName);	
	}
	
	private int indexOfClub( String clubName )
	{
		// Stays -1 when no club has that name.
		int clubIndex = -1;
		for( int i = 0; i < clubs.size(); ++i )
		{
			if ( ((Club)clubs.elementAt(i)).getName().equals(clubName) )
			{
				clubIndex = i;
				break;
			}
		}
		return clubIndex;
	}
		
	private Vector clubs = new Vector();
	private int clubIndex = 0;
	boolean keyHeld = true;
	
	private Image[] clubImages = new Image[6];
}
