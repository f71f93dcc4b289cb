/*
 * Builds the state of one round, either from menu settings or from a saved byte stream, then
 * tracks the current hole, the players and whether the round is over. The settings table is read
 * only while the constructor runs. save writes course, hole, mode, match type, wind and each
 * player's state in a fixed order, which load reads back in the same order, and then asks the menu
 * to store the game. Once the round ends, checkRound builds a scorecard per player and hands them
 * to the menu a single time, after which getRank can look up a player's rank.
 */
package quareza.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import common.misc.LongArraySorter;
import common.vecmath.Vector3;
import quareza.menu.GolfTourMenu;

public class GameSession
{
	/**
	 * Handles settings from either a previous game or menu choices.
	 */
	public GameSession(Hashtable settings)
	{
		init(settings);
	}
	
	private void init(Hashtable settings)
	{
		this.settings = settings;
	
		resumed = getBooleanSetting("resumed");
		
		// The "saveout" entry is cast to ByteArrayOutputStream, so it must be one.
		saveOut = new DataOutputStream((ByteArrayOutputStream)settings.get("saveout"));
		
		menuManager = (GolfTourMenu)settings.get("menumanager");
		
		if (!resumed)
		{
			courseNum = getIntSetting("coursenum");
			currentHole = getIntSetting("starthole");
			
			int numPlayers = getIntSetting("numplayers");
			players = new Vector(numPlayers);
			// Player names come from keys playername1 up to playernameN, where N is numplayers.
			for (int i = 1; i <= numPlayers; i++)
			{
				String playName = getStringSetting("playername" + i);
				players.addElement(new Player(playName));
			}
			
			String modeStr = getStringSetting("gamemode");
			// Any mode string other than "18" or "9" gives a single-hole game.
			if (modeStr.equals("18"))
				gameMode = 18;
			else if (modeStr.equals("9"))
				gameMode = 9;
			else
				gameMode = 1;
			
			// match types: 0 eighteen holes, 1 front nine, 2 back nine, 3 practice
			if (gameMode == 1)
				matchType = 3;
			else if ((currentHole == 1) && (gameMode == 9))
				matchType = 1;
			else if ((currentHole == 10) && (gameMode == 9))
				matchType = 2;
			else
				matchType = 0;
		}
		else
		{
			// Read from the saved data if available
			saveIn = new DataInputStream((ByteArrayInputStream)settings.get("savein"));
			try
			{
				load(saveIn);
			}
			catch (IOException e)
			{
				// A failed load marks the round finished, so recordResultIfFinished reports it.
				finished = true;
			}
		}
		
		// Because the table is dropped here, the get*Setting helpers work only during init.
		this.settings = null;
	}
	
	int getCurrentHole()
	{
		return currentHole;
	}
	
	int getCourseNum()
	{
		return courseNum;
	}
	
	void advanceHole()
	{
		currentHole++;
	}
	
	Player getPlayer(int playerNum)
	{
		return (Player)players.elementAt(playerNum - 1);	// 1-indexed
	}
	
	int getPlayerCount()
	{
		return players.size();
	}
	
	private int getIntSetting(String settingName)
	{
		// Integer.parseInt throws NumberFormatException if the setting is missing or not a number.
		return Integer.parseInt((String)settings.get(settingName));
	}
	
	private String getStringSetting(String settingName)
	{
		return (String)settings.get(settingName);
	}
	
 	private boolean getBooleanSetting(String settingName)
	{
		String val = getStringSetting(settingName);
		// A missing setting counts as false.
		return (val == null) ? false : val.equals("true");
	}
	
 	void updatePlayers(Vector3 teePosition)
 	{
 		Enumeration e = players.elements();
 		while (e.hasMoreElements())
 		{
 			Player player = (Player)e.nextElement();
 			player.setTee(teePosition);
 			player.setTarget(teePosition);
 		}
 	}
 	
 	boolean allPlayersDone()
 	{
 		Enumeration e = players.elements();
 		boolean everyoneOutOfHole = true;
 		while (e.hasMoreElements())
 		{
 			Player player = (Player)e.nextElement();
 			// The &= keeps false once any player has not played the hole. An empty player list
 			// yields true.
 			everyoneOutOfHole &= player.isPlayed(currentHole);
 		}
 		
 		return everyoneOutOfHole;
 	}
 	
 	public Vector getPlayers() 			{ return players; }
 			
	public void save() throws Exception
	{
		// With no output stream, nothing is written and the menu is not told to save.
		if (saveOut == null)
			return;
			
		// General game state
		saveOut.writeInt(courseNum);
		saveOut.writeInt(currentHole);
		saveOut.writeInt(gameMode);
		saveOut.writeInt(matchType);
		
		// Misc game state
		if (courseData != null)
		{
			// Wind components are stored as thousandths in ints. 0.25 is written as 250, while
			// 0.1234 is truncated to 123 and read back as 0.123.
			Vector3 wind = new Vector3(courseData.getWindVector());
			int strength = courseData.getWindStrength();
			
			saveOut.writeInt((int)(wind.x * 1000));
			saveOut.writeInt((int)(wind.y * 1000));
			saveOut.writeInt((int)(wind.z * 1000));
			saveOut.writeInt(strength);
		}
		else
		{
			// Zeros keep the record the same length when there is no course data.
			saveOut.writeInt(0);
			saveOut.writeInt(0);
			saveOut.writeInt(0);
			saveOut.writeInt(0);
		}
		// Player data
		int numPlayers = players.size();
		saveOut.writeInt(numPlayers);
		for (int i = 0; i < numPlayers; i++)
		{
			Player aPlayer = (Player)players.elementAt(i);
			aPlayer.writeState(saveOut);
		}
		
		menuManager.saveGame();
	}

	private void load(DataInputStream saved) throws IOException
	{
		// General game state
		courseNum = saveIn.readInt();
		currentHole = saveIn.readInt();
		gameMode = saveIn.readInt();
		matchType = saveIn.readInt();

		// Misc game state
		float x = saveIn.readInt();
		float y = saveIn.readInt();
		float z = saveIn.readInt();
		
		windVector = new Vector3(x/1000.0f, y/1000.0f, z/1000.0f);

		windStrength = saveIn.readInt();
		// Player data
		int numPlayers = saveIn.readInt();
		players = new Vector(numPlayers);
		boolean everyoneOutOfHole = true;
		
		for (int i = 0; i < numPlayers; i++)
		{
			Player aPlayer = new Player("");
			aPlayer.readState(saveIn);
			players.addElement(aPlayer);
			
			everyoneOutOfHole &= aPlayer.isPlayed(currentHole);
		}
		
		// If every player has finished the saved hole, play resumes on the next one.
		if (everyoneOutOfHole)
			currentHole++;
		finished = isRoundOver();
	}
	
	public boolean isResumed()
	{
		return resumed;
	}
	
	public boolean isRoundOver()
	{
		return checkRound(false);
	}
	
	public boolean checkRound(boolean storingScores)
	{
		// the round is over once the first player has played enough holes
		Player player0 = (Player)players.elementAt(0);
		// gameMode doubles as the hole count: 18, 9 or 1.
		boolean finished = (player0.countPlayedHoles() >= gameMode);
		
		if (finished)
		{
			Vector scores = null;
			// Practice rounds build no scorecards, so a null list is passed on.
			if (matchType != 3)
			{
				 scores = new Vector();

				Enumeration e = players.elements();
				while (e.hasMoreElements())
				{
					Player player = (Player)e.nextElement();
					scores.addElement(new Scorecard(player, matchType));
				}
			}
			
			// Scores are handed over at most once per session, and only when storingScores is set.
			if (storingScores && !scoresRecorded)
			{
				this.scores = menuManager.recordScores(scores);
				scoresRecorded = true;
			}
		}
		
		return finished;
	}
	
	public Vector getSortedPlayers()
	{
		// The list is built once and cached, so later score changes do not reorder it.
		if (sortedPlayers == null)
		{
			long[] keys = new long[players.size()];
			for (int i = 0; i < players.size(); i++)
			{
				Player player = (Player)players.elementAt(i);
				// Adding 1000 keeps the key non-negative for scores above -1000. A score of -3 for
				// player 2 gives 997 × 65536 + 2, so ordering keys numerically orders by score and
				// then by player index.
				long scoreKey = player.getTotalScoreVsPar() + 1000;
				
				// score in the high bits, player index in the low 16 bits
				keys[i] = ((scoreKey << 16) | i);
			}
			
			LongArraySorter.sort(keys);
			
			sortedPlayers = new Vector();
			for (int i = 0; i < keys.length; i++)
			{
				// Masking with 0xffff recovers the index, which holds for up to 65536 players.
				int playerIndex = (int)keys[i] & 0xffff;
				sortedPlayers.addElement(players.elementAt(playerIndex));
			}
		}
		
		return sortedPlayers;
	}

	public boolean isPractice()
	{
		return (matchType == 3);
	}
	
	public boolean recordResultIfFinished()
	{
		// A finished round, including one whose load failed, is reported with no scorecards.
		if (finished)
			menuManager.recordScores(null);
		
		return finished;
	}
	
	public void setCourseData(CourseData courseData)
	{
		this.courseData = courseData;
	}
	
	public Vector3 getWindVector()
	{
		return windVector;
	}
	
	public int getWindStrength()
	{
		return windStrength;
	}
	
	/**
	 * Looks only in the scores returned when checkRound recorded them. It gives -1 before that, or
	 * when no card matches both the name and the total.
	 */
	public int getRank(String name, int totalStrokes)
	{
		if (scores == null)
			return -1;
			
		Enumeration e = scores.elements();
		while (e.hasMoreElements())
		{
			Scorecard score = (Scorecard)e.nextElement();
		
			if (!score.getPlayerName().equals(name))
				continue;
				
			if (score.getTotal() == totalStrokes)
				return score.getRank();
		}
		
		return -1;
	}

	
	private Vector players;
	private Vector sortedPlayers;
	private int currentHole;
	private int courseNum;
	private Hashtable settings;
	
	private GolfTourMenu menuManager;
	
	private DataInputStream saveIn;
	private DataOutputStream saveOut;
	
	private boolean resumed = false;
	
	private int gameMode;
	private int matchType;
	
	private boolean finished;

	private CourseData courseData;
	/**
	 * windVector and windStrength are set only by load, so a new game leaves them null and 0.
	 */
	private Vector3 windVector;
	private int windStrength;
	
	private Vector scores;
	private boolean scoresRecorded = false;
}
