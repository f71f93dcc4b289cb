/*
 * Draws a one-line horizontal chooser and handles its input. It is meant to be called once per
 * frame and keeps its cursor and key state in static fields shared by every menu it draws. Left
 * and right move one entry per press. Fire starts an 800 ms flashing pause, after which the chosen
 * index is returned once; every other call returns -1.
 */
package quareza.game;

import common.device.DeviceScreen;
import common.device.TextRenderer;

class OptionMenu
{
	/**
	 * Display an option menu
	 */
	static public int showOptionMenu(String[] strings, int y )
	{
		
		if ( y == -1 )
		{
			// A y of -1 centres the line. For a 208-pixel canvas, 3 strings and a 16-pixel font:
			// (208 - 64) >> 1 = 72.
			y = (DeviceScreen.getCanvasHeight() - ((strings.length + 1) * DeviceScreen.getFontHeight()) >> 1);
		}
		
		
		int unHighLightedColor = 0xc0ff8e;
		
		TextRenderer.setOutlineColor( 0x3B6C15 );

		if ( !wait )
		{
			TextRenderer.setTextColor(  unHighLightedColor );
		}
		else
		{
			// The grey level steps 0, 127, 254, 125, 252 and so on, which makes the choice flash.
			TextRenderer.setTextColor( (fader   ) | (fader   << 8) | (fader   << 16) );

			fader += 127;
			fader &= 0xff;
		}

		String leftArrow = "<";
		String rightArrow = ">";

		if ( selection <= 0 )
		{
			leftArrow = " ";
		}

		if ( selection >= strings.length-1 )
		{
			rightArrow = " ";
		}

		TextRenderer.drawText( 20 , y,leftArrow );

		TextRenderer.drawCentered(y, strings[selection]);

		TextRenderer.drawText( DeviceScreen.getWidth() - 20 , y,rightArrow );

		int clickedIndex = -1;

		if ( !wait )
		{

			if ( !pressed )
			{
				if ( DeviceScreen.isLeftPressed() )
				{
					selection --;
					pressed = true;
				}
				else if ( DeviceScreen.isRightPressed() )
				{
					selection++;
					pressed = true;
				}
				else if ( DeviceScreen.isFirePressed() )
				{
					pressed = true;
					wait = true;
					waitStartTime = System.currentTimeMillis();
				}
			}

			if ( DeviceScreen.noKeysPressed() )
			{
				pressed = false;
			}

			if ( selection < 0 )
			{
				selection = 0;
			}
			else if ( selection > strings.length-1 )
			{
				selection = strings.length-1;
			}
		}
		if ( wait )
		{
			if ( System.currentTimeMillis() - waitStartTime > 800 )
			{
				clickedIndex = selection;
				wait = false;
				// Setting pressed means a fire key still held after the return does nothing until
				// it is released.
				pressed = true;
			}
		}

		return clickedIndex;
	}

	private static int selection = 0;
	/**
	 * Starts true, so a key held on entry is ignored until it is released.
	 */
	private static boolean pressed = true;
	private static boolean wait = false;
	private static long waitStartTime;

	private static int fader = 0;

	private OptionMenu()
	{}

}
