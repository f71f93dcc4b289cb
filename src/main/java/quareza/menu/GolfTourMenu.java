/*
 * Drives the menu screens of a MIDP golf game: main menu, game setup (game type, then hole or
 * player count and names), ranking tables with per-hole scorecards, and help. It hands the
 * resulting choices to the game canvas as a Hashtable of settings to start or resume a round.
 * Screens are rebuilt on every visit, and commandAction routes each command by which screen is
 * current. A Stack of earlier screens backs the Back command and is emptied when a round starts.
 * Player names, three five-entry ranking tables and per-hole best strokes persist together in
 * record store "SETTINGS", read only at construction and rewritten whole on each save; a suspended
 * round is a byte blob in "GAMESTATE" whose presence adds a resume entry to the main menu. The
 * public saveGame and recordScores are the entry points left for the game, which receives this
 * object as "menumanager".
 */
package quareza.menu;

import com.nokia.mid.appl.quareza.LocaleStrings;
import quareza.game.CourseData;
import quareza.game.GolfTourMidlet;
import quareza.game.MainCanvas;
import quareza.game.Scorecard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class GolfTourMenu implements CommandListener
{
    /**
     * Names for all four players are always stored, passed to the game and persisted, whatever the
     * chosen player count.
     */
    private static final int MAX_PLAYERS = 4;
    /**
     * Caps each name TextField; stored names longer than this are cut before prefilling, since a
     * TextField rejects initial text longer than its maximum size.
     */
    private static final int MAX_NAME_LENGTH = 13;
    /**
     * One ranking table per multi-hole game type (18 holes, front nine, back nine); single-hole
     * games have no table, and their value 3 would fall outside these arrays.
     */
    private static final int NUM_RANKING_TYPES = 3;
    private static final int NUM_RANKING_ENTRIES = 5;
    private static final int NUM_HOLES = 18;
    
    // main menu entries (without the resume entry)
    private static final int GOLF_TOUR_MAINMENU_RESUME_ON = 0;
    /**
     * New game shares index 0 with resume: when a saved game adds the resume entry on top,
     * commandAction subtracts one from the selected index, so these values are positions in the
     * list without that entry.
     */
    private static final int GOLF_TOUR_MAINMENU_NEW_ON = 0;
    private static final int GOLF_TOUR_MAINMENU_SCORES_ON = 1;
    private static final int GOLF_TOUR_MAINMENU_HELP_ON = 2;
    
    // game types
    private static final int GOLF_TOUR_GAME_18 = 0;
    /**
     * Game type values double as positions in the game-type and ranking-type lists and as the
     * first index into records and bestStrokes, so their order must match the insert calls.
     */
    private static final int GOLF_TOUR_GAME_FRONT9 = 1;
    private static final int GOLF_TOUR_GAME_BACK9 = 2;
    private static final int GOLF_TOUR_GAME_SINGLE = 3;
    
    // hole results relative to par
    private static final int GOLF_TOUR_DOUBLE_EAGLE = -3;
    /**
     * Strokes against par for a hole, as stored from Scorecard.getScoreVsPar; createScorecard maps
     * each value to its text and anything outside -3..4 to a general text.
     */
    private static final int GOLF_TOUR_EAGLE = -2;
    private static final int GOLF_TOUR_BIRDIE = -1;
    private static final int GOLF_TOUR_EVEN_PAR = 0;
    private static final int GOLF_TOUR_BOGIE = 1;
    private static final int GOLF_TOUR_DOUBLE_BOGIE = 2;
    private static final int GOLF_TOUR_TRIPLE_BOGIE = 3;
    private static final int GOLF_TOUR_QUADRUPLE_BOGIE = 4;
    
    // string table indices for LocaleStrings
    private static final int QUAREZA_HELPTEXT = 0;
    /**
     * Keys into the LocaleStrings table; the values are not contiguous and must match the entries
     * of that table.
     */
    private static final int QUAREZA_DEFAULT_PLAYER_NAME = 1;
    private static final int QUAREZA_ENTER_PLAYER_NAME = 2;
    private static final int QUAREZA_SELECT_HOLE = 3;
    private static final int QUAREZA_SELECT_TOP_SCORE = 4;
    private static final int QUAREZA_HIGHSCORE_LISTFORMAT = 5;
    private static final int QUAREZA_HOLE_X = 6;
    private static final int QUAREZA_HOLE_RESULT_MOST = 7;
    private static final int QUAREZA_HOLE_RESULT_BIRDIE = 8;
    private static final int QUAREZA_HOLE_RESULT_BOGIE = 9;
    private static final int QUAREZA_HOLE_RESULT = 10;
    private static final int QUAREZA_HOLE_RESULT_1 = 31;
    private static final int QUAREZA_PAR_BEST = 11;
    private static final int QUAREZA_HOLE_RESULT_DOUBLE_BOGIE = 12;
    private static final int QUAREZA_HOLE_RESULT_DOUBLE_EAGLE = 13;
    private static final int QUAREZA_HOLE_RESULT_EAGLE = 14;
    private static final int QUAREZA_HOLE_RESULT_EVEN = 15;
    private static final int QUAREZA_HOLE_RESULT_QUADRUPLE_BOGIE = 16;
    private static final int QUAREZA_HOLE_RESULT_TRIPLE_BOGIE = 17;
    private static final int QUAREZA_GAME_NAME = 43;
    private static final int QUAREZA_NUM_ONE = 44;
    private static final int QUAREZA_NUM_TWO = 45;
    private static final int QUAREZA_NUM_THREE = 46;
    private static final int QUAREZA_NUM_FOUR = 47;
    private static final int QUAREZA_GAMETYPE_BACK9 = 48;
    private static final int QUAREZA_GAMETYPE_FRONT9 = 49;
    private static final int QUAREZA_GAMETYPE_18 = 50;
    private static final int QUAREZA_SELECT_GAME_TYPE = 51;
    private static final int QUAREZA_GAMETYPE_SINGLE = 52;
    private static final int QUAREZA_BACK = 53;
    private static final int QUAREZA_RESUME_GAME = 54;
    private static final int QUAREZA_RMS_ERROR = 56;
    private static final int QUAREZA_EXIT = 57;
    private static final int QUAREZA_HIGHSCORES = 59;
    private static final int QUAREZA_HELP = 60;
    private static final int QUAREZA_HELP_TITLE = 61;
    private static final int QUAREZA_NEW_GAME = 62;
    private static final int QUAREZA_OK = 64;
    
    /**
     * Owner MIDlet, used to get the Display and to quit on Exit.
     */
    private GolfTourMidlet midlet = null;
    /**
     * Game screen, created once and reused for every round.
     */
    private MainCanvas gameCanvas = null;
    
    private Display display = null;
    /**
     * Screens to return to on Back: showScreen pushes the screen being left, goBack pops, and
     * startGame empties it.
     */
    private Stack screenStack = null;
    
    
    private List mainMenuList = null;
    private List scoreList = null;
    private Form scorecardForm = null;
    private Form helpForm = null;
    
    private List gameTypeList = null;
    private List rankingTypeList = null;
    private List playerCountList = null;
    private List holeList = null;
    private Form nameForm = null;
    
    /**
     * Alert waiting to be shown; the next showScreen or goBack displays it ahead of the target
     * screen and then clears it.
     */
    private Alert pendingAlert = null;
    
    private int startHole;
    private int gameType;
    private int playerCount;
    /**
     * Screen last shown through showScreen or goBack; commandAction compares it by reference with
     * the screen fields to decide which menu sent the command.
     */
    private Displayable currentScreen;
    /**
     * Cursor positions kept between visits so rebuilt lists reopen on the earlier selection.
     */
    private int mainMenuIndex = 0;
    private int selectedScoreIndex = 0;
    private int gameTypeIndex = 0;
    private int rankingTypeIndex = 0;
    private int playerCountIndex = 0;
    /**
     * Index i holds the name of player i+1; startGame replaces empty names with the localized
     * default.
     */
    private String[] playerNames = new String[MAX_PLAYERS];
    
    /**
     * Bytes of a suspended round read from GAMESTATE; non-null means the main menu shows a resume
     * entry and startGame(false) feeds these bytes back to the game.
     */
    private byte savedGameState[] = null;
    /**
     * Buffer handed to the game as "saveout" for each new or resumed round; saveGameState copies
     * it into GAMESTATE and then drops it.
     */
    private ByteArrayOutputStream gameStateOut = null;
    
    /**
     * Per ranking type, five entries in ascending order of total strokes; a total of zero marks an
     * unused slot.
     */
    private MenuEntry[][] records = new MenuEntry[NUM_RANKING_TYPES][NUM_RANKING_ENTRIES];
    /**
     * Per ranking type and hole, the fewest strokes recorded; Integer.MAX_VALUE means no score
     * yet, so any real score replaces it.
     */
    private int[][] bestStrokes = new int[NUM_RANKING_TYPES][NUM_HOLES];
    /**
     * Par of each hole of course 1, index 0 being hole 1.
     */
    private int[] pars = new int[NUM_HOLES];
    
    
    /**
     * Loads persisted settings before creating the canvas, seeds the Back stack with a main menu,
     * and shows the game canvas first rather than the menu.
     */
    public GolfTourMenu(GolfTourMidlet midlet)
    {
        String test = "test";
        
        System.out.println("test: " + test.substring(0,2));
        
        screenStack = new Stack();
        
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        
        // The entries must exist before loadSettings, which reads into them in place.
        for (int i = 0; i < NUM_RANKING_TYPES; i++)
            for (int j = 0; j < NUM_RANKING_ENTRIES; j++)
                records[i][j] = new MenuEntry();
        
        // Pars come from course 1 only, matching the fixed "coursenum" that startGame passes.
        CourseData course = new CourseData(1);
        
        for (int i = 0; i < NUM_HOLES; i++)
            pars[i] = course.getPar(i+1);
        
        loadSettings();
        
        gameCanvas = new MainCanvas(this);
        
        // RESUME_ON is 0, so the first entry is preselected whether or not a resume entry exists.
        this.mainMenuIndex = GOLF_TOUR_MAINMENU_RESUME_ON;
        // The first goBack returns to this menu; goBack recognises it by its title and rebuilds it
        // anyway.
        screenStack.push(createMainMenu());
        
        display.setCurrent(gameCanvas);
        gameCanvas.startThread();
    }
    
    
    private void clearStack()
    {
        try
        {
            // Stack.pop throws EmptyStackException once nothing is left, which here is the normal
            // end of the loop rather than an error.
            for(;;) screenStack.pop();
        }
        catch (EmptyStackException ese)
        {
            return;
        }
    }
    
    
    private void showScreen(Displayable screen, boolean pushCurrent)
    {
        // display.getCurrent() is the screen being left, so Back later returns to it; callers pass
        // false after startGame, which has just emptied the stack.
        if (pushCurrent) screenStack.push(display.getCurrent());
        
        this.currentScreen = screen;
        
        // With a pending alert, Display shows the alert first and switches to the screen when it
        // is dismissed or times out; the alert is shown only once.
        if (pendingAlert != null)
        {
            display.setCurrent(pendingAlert, currentScreen);
            pendingAlert = null;
        }
        else
            display.setCurrent(screen);
    }
    
    
    public void goBack()
    {
        Displayable screen = null;
        
        try
        {
            screen = (Displayable)screenStack.pop();
            
            // A stored main menu is never reused: it is recognised by its title and rebuilt, which
            // reloads GAMESTATE so the resume entry reflects whether a round is saved now.
            if ((screen == null) || (screen.getTitle().equals(LocaleStrings.getString(QUAREZA_GAME_NAME)))) screen = createMainMenu();
        }
        catch (EmptyStackException ese)
        {
            // An empty stack is the state after startGame has cleared it; the fresh main menu then
            // preselects its first entry.
            this.mainMenuIndex = GOLF_TOUR_MAINMENU_NEW_ON;
            screen = createMainMenu();
        }
        
        // Same alert handling as showScreen.
        currentScreen = screen;
        
        if (pendingAlert != null)
        {
            display.setCurrent(pendingAlert, currentScreen);
            pendingAlert = null;
        }
        else
            display.setCurrent(screen);
    }
    
    private Displayable startGame(boolean newMode)
    {
        Hashtable settings = new Hashtable();

        // Front and back nine both map to "9"; they differ only through "starthole", 1 or 10.
        switch (gameType)
        {
            case GOLF_TOUR_GAME_18:
                settings.put("gamemode", "18");
                break;

            case GOLF_TOUR_GAME_FRONT9:
            case GOLF_TOUR_GAME_BACK9:
                settings.put("gamemode", "9");
                break;

            case GOLF_TOUR_GAME_SINGLE:
                settings.put("gamemode", "single");
                break;
        }

        settings.put("coursenum", "1");
        settings.put("starthole", "" + this.startHole);
        
        settings.put("sound", "true");
        settings.put("vibrate", "true");
        settings.put("lights", "true");


        // player names
        settings.put("numplayers", "" + this.playerCount);

        // A single-hole game passes one empty name and no others.
        if (gameType == GOLF_TOUR_GAME_SINGLE)
        {
            settings.put("playername1", "");
        }
        else
        {
            // All four names are passed and saved even when fewer players take part; unused slots
            // keep earlier names.
            for (int i = 0; i < MAX_PLAYERS; i++)
            {
                // Empty names become the default for their number and are persisted that way by
                // saveSettings below.
                if (playerNames[i].length() == 0)
                    playerNames[i] = LocaleStrings.getString(QUAREZA_DEFAULT_PLAYER_NAME,new String[] {""+(i+1)});
                settings.put("playername" + (i+1), playerNames[i]);
            }
        }

        if (newMode)
            settings.put("resumed", "false");
        else
        {
            settings.put("resumed", "true");
            // newMode false requires savedGameState to be non-null; the stream reads the bytes
            // from the last loadGameState.
            settings.put("savein", new ByteArrayInputStream(this.savedGameState));
        }
        
        // Persists names possibly updated above; a failure here only queues an alert.
        saveSettings();
        
        // A fresh buffer per round, so saveGameState writes only this round's state.
        this.gameStateOut = new ByteArrayOutputStream();
        settings.put("saveout", gameStateOut);
        
        // Gives the game a reference back to this menu.
        settings.put("menumanager",this);
        gameCanvas.startGame(settings);
        
        // Menu history is dropped once the round starts; a later goBack finds the stack empty and
        // builds the main menu.
        clearStack();
        
        return gameCanvas;
    }
    
    public void commandAction(Command c, Displayable d)
    {
        List list;
        Displayable nextScreen = null;
        int index;
        
        if (c.getCommandType() == Command.BACK)
            goBack();
        else
        if (c.getCommandType() == Command.EXIT)
            midlet.quit();
        else
        if (currentScreen == mainMenuList)
        {
            // analyse the selected menuentry
            list = (List)d;
            mainMenuIndex = list.getSelectedIndex();
            
            index = this.mainMenuIndex;
            
            // with a saved game state, the menu starts with an extra resume entry
            if (savedGameState != null)
            {
                // Position 0 is the resume entry; the round resumes straight away with no further
                // screens.
                if (mainMenuIndex == GOLF_TOUR_MAINMENU_RESUME_ON)
                {
                    showScreen(startGame(false),false);
                    return;
                }
                
                // Maps the selection onto positions of a list without the resume entry. Example:
                // with a saved game, position 2 becomes 1 (high scores); without one, position 2
                // is help.
                index--;
            }
            
            switch (index)
            {
                // <new game>
                case GOLF_TOUR_MAINMENU_NEW_ON:
                    gameTypeIndex = GOLF_TOUR_GAME_18;  // reset selection cursor
                    nextScreen = createGameTypeList();
                    break;

                // <scoreboard>
                case GOLF_TOUR_MAINMENU_SCORES_ON:
                    rankingTypeIndex = GOLF_TOUR_GAME_18;
                    nextScreen = createRankingTypeList();
                    break;

                // <help>
                case GOLF_TOUR_MAINMENU_HELP_ON:
                    nextScreen = createHelpScreen();
                    break;
            }

            showScreen(nextScreen,true);
        }
        else
        if (currentScreen == gameTypeList)
        {
            // analyse the selected menuentry
            list = (List)d;
            gameTypeIndex = list.getSelectedIndex();
            // The selected position is the game type, since createGameTypeList inserts entries at
            // the game type values.
            gameType = gameTypeIndex;
            // Also makes createHoleList preselect hole 1 for single-hole games.
            startHole = 1;
            
            playerCountIndex = 0;

            switch (gameType)
            {
                case GOLF_TOUR_GAME_18:
                    startHole = 1;
                    nextScreen = createPlayerCountList();  // choose # players next
                    break;

                case GOLF_TOUR_GAME_FRONT9:
                    startHole = 1;
                    nextScreen = createPlayerCountList();  // choose # players next
                    break;

                case GOLF_TOUR_GAME_BACK9:
                    // The back nine starts at hole 10.
                    startHole = 10;
                    nextScreen = createPlayerCountList();  // choose # players next
                    break;

                case GOLF_TOUR_GAME_SINGLE:
                    // Single-hole games skip player count and names; choosing the hole starts the
                    // round.
                    nextScreen = createHoleList();         // choose hole next
                    break;
            }
            
            showScreen(nextScreen,true);
        }
        else
        if (currentScreen == rankingTypeList)
        {
            // analyse the selected menuentry
            list = (List)d;
            rankingTypeIndex = list.getSelectedIndex();
            // gameType is reused as the ranking table index for createScoreboard and
            // createScorecard, replacing the game type chosen earlier.
            gameType = rankingTypeIndex;
            startHole = 1;
            System.out.println("selected index = " + rankingTypeIndex);
            selectedScoreIndex = 0;

            showScreen(createScoreboard(),true);
        }
        else
        if (currentScreen == scoreList)
        {
            // analyse the selected menuentry
            list = (List)d;

            selectedScoreIndex = list.getSelectedIndex();
            
            // Only filled slots (total above zero) open a scorecard; selecting an empty slot does
            // nothing.
            if (records[gameType][selectedScoreIndex].total > 0)
                showScreen(createScorecard(selectedScoreIndex),true);
        }
        else
        if (currentScreen == holeList)
        {
            // analyse the selected menuentry
            list = (List)d;

            // Positions 0..17 map to holes 1..18.
            startHole = list.getSelectedIndex() + 1;
            playerCount = 1;
            // Not pushed: startGame has already emptied the stack.
            showScreen(startGame(true),false);
        }
        else
        if (currentScreen == playerCountList)
        {
            list = (List)d;
            playerCountIndex = list.getSelectedIndex();
            // Positions 0..3 map to one to four players.
            playerCount = playerCountIndex+1;
            
            // now ask for the player names
            showScreen(createNameForm(),true);
        }
        else
        if (currentScreen == nameForm)
        {
            // createNameForm inserted the fields at positions 0..playerCount-1, so these reads
            // line up; names beyond playerCount keep their earlier values.
            playerNames[0] = ((TextField)nameForm.get(0)).getString();
            if (playerCount >= 2) playerNames[1] = ((TextField)nameForm.get(1)).getString();
            if (playerCount >= 3) playerNames[2] = ((TextField)nameForm.get(2)).getString();
            if (playerCount >= 4) playerNames[3] = ((TextField)nameForm.get(3)).getString();
            
            showScreen(startGame(true),false);
        }
    }
   
    /**
     * A new List each time; loading GAMESTATE here decides whether the resume entry takes position
     * 0 and shifts the others down by one.
     */
    private Displayable createMainMenu()
    {
        mainMenuList = new List(LocaleStrings.getString(QUAREZA_GAME_NAME), Choice.IMPLICIT);
        
        mainMenuList.deleteAll();
        
        
        // load any saved game state for resume
        this.loadGameState();
        if (savedGameState != null)
            mainMenuList.append(LocaleStrings.getString(QUAREZA_RESUME_GAME), null);
        
        mainMenuList.append(LocaleStrings.getString(QUAREZA_NEW_GAME), null);
        mainMenuList.append(LocaleStrings.getString(QUAREZA_HIGHSCORES), null);
        mainMenuList.append(LocaleStrings.getString(QUAREZA_HELP), null);
        
        // always add exit-option here
        mainMenuList.addCommand(new Command(LocaleStrings.getString(QUAREZA_EXIT), Command.EXIT, 2));
        
        // mainMenuIndex is a raw list position: the last selection, or 0 as set by the constructor
        // and goBack.
        mainMenuList.setCommandListener(this);
        
        // set the selected item depending on the state
        mainMenuList.setSelectedIndex(mainMenuIndex, true);
        

        return mainMenuList;
        
    }
    

    /**
     * The seven strings are substituted, in order, into the localized help text.
     */
    private Displayable createHelpScreen()
    {
        
        helpForm = new Form(LocaleStrings.getString(QUAREZA_HELP_TITLE));
        helpForm.deleteAll();
        
        helpForm.append(LocaleStrings.getString(QUAREZA_HELPTEXT,new String[] {"4", "6", "5", "5", "2", "8", "7"}));
        
        helpForm.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        helpForm.setCommandListener(this);
       
        return helpForm;
    }
   

    
    /**
     * Lists holes 1..18 with hole startHole preselected; commandAction adds one to the list
     * position to get the hole number.
     */
    private Displayable createHoleList()
    {
        
        
        holeList = new List(LocaleStrings.getString(QUAREZA_SELECT_HOLE), Choice.IMPLICIT);
        
        holeList.deleteAll();
        
        for (int i = 0; i < NUM_HOLES; i++)
            holeList.insert(i,LocaleStrings.getString(QUAREZA_HOLE_X,new String[] {""+(i+1)}),null);
            
        // always add back-option here
        holeList.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        holeList.setCommandListener(this);
        
        holeList.setSelectedIndex(startHole - 1,true);
        
        return holeList;
        
    }

    /**
     * Entries are inserted at the game type values, so a selected index equals its game type.
     */
    private Displayable createGameTypeList()
    {
        this.gameTypeList = new List(LocaleStrings.getString(QUAREZA_SELECT_GAME_TYPE), Choice.IMPLICIT);
        this.gameTypeList.deleteAll();
        this.gameTypeList.insert(GOLF_TOUR_GAME_18, LocaleStrings.getString(QUAREZA_GAMETYPE_18),null);
        this.gameTypeList.insert(GOLF_TOUR_GAME_FRONT9, LocaleStrings.getString(QUAREZA_GAMETYPE_FRONT9),null);
        this.gameTypeList.insert(GOLF_TOUR_GAME_BACK9, LocaleStrings.getString(QUAREZA_GAMETYPE_BACK9),null);
        this.gameTypeList.insert(GOLF_TOUR_GAME_SINGLE, LocaleStrings.getString(QUAREZA_GAMETYPE_SINGLE),null);

        // always add back-option here
        this.gameTypeList.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        this.gameTypeList.setCommandListener(this);
        
        this.gameTypeList.setSelectedIndex(gameTypeIndex,true);

        return this.gameTypeList;
    }
    
    /**
     * Same layout as the game-type list without the single-hole entry, so a selected index is both
     * a game type and a ranking table index.
     */
    private Displayable createRankingTypeList()
    {
        
        
        rankingTypeList = new List(LocaleStrings.getString(QUAREZA_SELECT_TOP_SCORE), Choice.IMPLICIT);
        
        rankingTypeList.deleteAll();
        
        rankingTypeList.insert(GOLF_TOUR_GAME_18, LocaleStrings.getString(QUAREZA_GAMETYPE_18),null);
        rankingTypeList.insert(GOLF_TOUR_GAME_FRONT9, LocaleStrings.getString(QUAREZA_GAMETYPE_FRONT9),null);
        rankingTypeList.insert(GOLF_TOUR_GAME_BACK9, LocaleStrings.getString(QUAREZA_GAMETYPE_BACK9),null);
            
        // always add back-option here
        rankingTypeList.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        rankingTypeList.setCommandListener(this);
        
        rankingTypeList.setSelectedIndex(rankingTypeIndex,true);
        
        return rankingTypeList;
        
    }
    
    /**
     * Shows the five entries of the ranking table chosen by gameType; all five rows always appear,
     * so a list position equals a table position for createScorecard.
     */
    private Displayable createScoreboard()
    {
        
        
        scoreList = new List("",Choice.IMPLICIT);
        
        scoreList.deleteAll();
        
        switch (gameType)
        {
            case GOLF_TOUR_GAME_18:
                scoreList.setTitle(LocaleStrings.getString(QUAREZA_GAMETYPE_18));
                break;
                
            case GOLF_TOUR_GAME_FRONT9:
                scoreList.setTitle(LocaleStrings.getString(QUAREZA_GAMETYPE_FRONT9));
                break;
                
            case GOLF_TOUR_GAME_BACK9:
                scoreList.setTitle(LocaleStrings.getString(QUAREZA_GAMETYPE_BACK9));
                break;
                
        }
        
        
        scoreList.setFitPolicy(Choice.TEXT_WRAP_ON);
        
        // Tied totals share a rank and the next different total takes its own position number.
        // Example: totals 70, 70, 72 give ranks 1, 1, 3.
        int rank = 1;
        // Starting from the first total keeps entry 0 at rank 1.
        int lastTotal = records[gameType][0].total;
        
        for (int i = 0; i < NUM_RANKING_ENTRIES; i++)
        {
            // Slots with a total of zero or below show their position number and dashes.
            if (records[gameType][i].total > 0)
            {
                if (lastTotal != records[gameType][i].total)
                {
                    rank = i+1;
                    lastTotal = records[gameType][i].total;
                }
                
                scoreList.insert(i,LocaleStrings.getString(QUAREZA_HIGHSCORE_LISTFORMAT,
                                new String[] {""+rank,
                                                    records[gameType][i].name,
                                                    ""+records[gameType][i].total}),null);
            }
            else
                scoreList.insert(i,LocaleStrings.getString(QUAREZA_HIGHSCORE_LISTFORMAT,
                                new String[] {""+(i+1),
                                                    "---",
                                                    "---"}),null);
        }

        scoreList.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        scoreList.setCommandListener(this);
        
        scoreList.setSelectedIndex(selectedScoreIndex,true);
        
        return scoreList;
        
    }
    
    /**
     * Shows one stored round as three items per hole: hole and strokes in bold, a text for the
     * result against par, and the hole's par with the best strokes on it in this ranking table.
     */
    private Displayable createScorecard(int index)
    {
        
        scorecardForm = new Form(records[gameType][index].name);
        scorecardForm.deleteAll();
        
        StringItem text;
        int score;
        int vsPar;
        int type;
        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
        
        // Local bounds that shadow the startHole field.
        int startHole = 1;
        int endHole = NUM_HOLES;
        
        // Back nine shows holes 10..18 (18/2 + 1 = 10), front nine holes 1..9, and the 18-hole
        // table all of them.
        if (gameType == GOLF_TOUR_GAME_BACK9)
            startHole = NUM_HOLES/2 + 1;
        if (gameType == GOLF_TOUR_GAME_FRONT9)
            endHole = NUM_HOLES/2;
        
        for (int i = startHole; i <= endHole; i++)
        {
            score = records[gameType][index].scores[i-1];
            vsPar = records[gameType][index].scoresVsPar[i-1];
            
            // A one-stroke hole gets its own text; it is tested before the comparison with par, so
            // it wins over eagle or double eagle.
            if (score == 1)
                type = QUAREZA_HOLE_RESULT_1;
            else
            {
                switch (vsPar)
                {
                    case GOLF_TOUR_DOUBLE_EAGLE:
                        type = QUAREZA_HOLE_RESULT_DOUBLE_EAGLE;
                        break;

                    case GOLF_TOUR_EAGLE:
                        type = QUAREZA_HOLE_RESULT_EAGLE;
                        break;

                    case GOLF_TOUR_BIRDIE:
                        type = QUAREZA_HOLE_RESULT_BIRDIE;
                        break;

                    case GOLF_TOUR_EVEN_PAR:
                        type = QUAREZA_HOLE_RESULT_EVEN;
                        break;

                    case GOLF_TOUR_BOGIE:
                        type = QUAREZA_HOLE_RESULT_BOGIE;
                        break;

                    case GOLF_TOUR_DOUBLE_BOGIE:
                        type = QUAREZA_HOLE_RESULT_DOUBLE_BOGIE;
                        break;

                    case GOLF_TOUR_TRIPLE_BOGIE:
                        type = QUAREZA_HOLE_RESULT_TRIPLE_BOGIE;
                        break;
                        
                    case GOLF_TOUR_QUADRUPLE_BOGIE:
                        type = QUAREZA_HOLE_RESULT_QUADRUPLE_BOGIE;
                        break;

                    default:
                        type = QUAREZA_HOLE_RESULT_MOST;
                        break;
                }
            }
            
            // The trailing newline keeps each item apart from the next in the form.
            text = new StringItem("",LocaleStrings.getString(QUAREZA_HOLE_RESULT,new String[] {""+i,
                                                                                "" + score}) + '\n');
            text.setFont(font);
            
            scorecardForm.insert(scorecardForm.size(),text);
            
            text = new StringItem("",LocaleStrings.getString(type) + '\n');
            scorecardForm.insert(scorecardForm.size(),text);
            
            // Best strokes come from this ranking table only, so the best shown is over rounds of
            // the same game type.
            text = new StringItem("",LocaleStrings.getString(QUAREZA_PAR_BEST,new String[] {""+pars[i-1],
                                                                       ""+bestStrokes[gameType][i-1]}) + '\n');
            scorecardForm.insert(scorecardForm.size(),text);
        }
        
        scorecardForm.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        scorecardForm.setCommandListener(this);
        
        return scorecardForm;
        
    }
    
    /**
     * Reached only for multi-hole games, so the title switch has no single-hole case; positions
     * 0..3 stand for one to four players.
     */
    private Displayable createPlayerCountList()
    {
        
        
        
        playerCountList = new List("",Choice.IMPLICIT);
        
        playerCountList.deleteAll();
        
        switch (gameType)
        {
            case GOLF_TOUR_GAME_18:
                playerCountList.setTitle(LocaleStrings.getString(QUAREZA_GAMETYPE_18));
                break;
                
            case GOLF_TOUR_GAME_FRONT9:
                playerCountList.setTitle(LocaleStrings.getString(QUAREZA_GAMETYPE_FRONT9));
                break;
                
            case GOLF_TOUR_GAME_BACK9:
                playerCountList.setTitle(LocaleStrings.getString(QUAREZA_GAMETYPE_BACK9));
                break;
                
        }
        
        playerCountList.insert(0,LocaleStrings.getString(QUAREZA_NUM_ONE),null);
        playerCountList.insert(1,LocaleStrings.getString(QUAREZA_NUM_TWO),null);
        playerCountList.insert(2,LocaleStrings.getString(QUAREZA_NUM_THREE),null);
        playerCountList.insert(3,LocaleStrings.getString(QUAREZA_NUM_FOUR),null);
            
        // always add back-option here
        playerCountList.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        playerCountList.setCommandListener(this);
        
        playerCountList.setSelectedIndex(playerCountIndex,true);
        
        return playerCountList;
        
    }
    
    /**
     * One prefilled TextField per player at positions 0..playerCount-1, plus OK and Back; OK is a
     * SCREEN command, so commandAction handles it in its nameForm branch.
     */
    private Displayable createNameForm()
    {
        
        nameForm = new Form(LocaleStrings.getString(QUAREZA_SELECT_GAME_TYPE));
        nameForm.deleteAll();
        
        // Cutting to MAX_NAME_LENGTH keeps the initial text within the field's maximum size, which
        // TextField requires; a 20-character stored name opens showing its first 13 characters.
        nameForm.insert(0,new TextField(LocaleStrings.getString(QUAREZA_ENTER_PLAYER_NAME,new String[] {"1"}),
                (playerNames[0].substring(0,Math.min(MAX_NAME_LENGTH, playerNames[0].length()))), MAX_NAME_LENGTH, TextField.ANY));
        
        if (playerCount >= 2)
            nameForm.insert(1,new TextField(LocaleStrings.getString(QUAREZA_ENTER_PLAYER_NAME,new String[] {"2"}),
                (playerNames[1].substring(0,Math.min(MAX_NAME_LENGTH, playerNames[1].length()))), MAX_NAME_LENGTH, TextField.ANY));
        if (playerCount >= 3)
            nameForm.insert(2,new TextField(LocaleStrings.getString(QUAREZA_ENTER_PLAYER_NAME,new String[] {"3"}),
                (playerNames[2].substring(0,Math.min(MAX_NAME_LENGTH, playerNames[2].length()))), MAX_NAME_LENGTH, TextField.ANY));
        if (playerCount >= 4)
            nameForm.insert(3,new TextField(LocaleStrings.getString(QUAREZA_ENTER_PLAYER_NAME,new String[] {"4"}),
                (playerNames[3].substring(0,Math.min(MAX_NAME_LENGTH, playerNames[3].length()))), MAX_NAME_LENGTH, TextField.ANY));

        // start command
        nameForm.addCommand(new Command(LocaleStrings.getString(QUAREZA_OK), Command.SCREEN, 2));
        
        // always add back-option here
        nameForm.addCommand(new Command(LocaleStrings.getString(QUAREZA_BACK), Command.BACK, 2));
        
        nameForm.setCommandListener(this);
        
        return nameForm;
        
    }
    
    
    /**
     * Reads record 1 of "SETTINGS" in the order saveSettings writes: four UTF names, 3 x 5 ranking
     * entries, then 3 x 18 best-stroke ints. A missing store or a read error resets everything to
     * defaults, discarding whatever was read before the failure.
     */
    private void loadSettings()
    {
        
        System.out.println("Loading settings");
        
        RecordStore rs = null;
        DataInputStream in = null;
        ByteArrayInputStream b = null;
        boolean fail = false;

        try
        {
            // With false, a missing store throws RecordStoreException instead of being created,
            // which leads to the defaults.
            rs = RecordStore.openRecordStore("SETTINGS", false);
            b = new ByteArrayInputStream(rs.getRecord(1));
            in = new DataInputStream(b);  
            
            for (int i = 0; i < MAX_PLAYERS; i++)
                playerNames[i] = in.readUTF();
            
            for (int i = 0; i < NUM_RANKING_TYPES; i++)
                for (int j = 0; j < NUM_RANKING_ENTRIES; j++)
                    records[i][j].readFrom(in);

            for (int i = 0; i < NUM_RANKING_TYPES; i++)
                for (int j = 0; j < NUM_HOLES; j++)
                    bestStrokes[i][j] = in.readInt();
            
        }
        catch (RecordStoreException rse)
        {
            System.out.println("Loading failed");
            rse.printStackTrace();
            fail = true;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            fail = true;
        }
        finally
        {
            // Close failures are only logged.
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
                if (in != null)
                    in.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
        // default settings
        if (fail)
        {
            // Defaults: numbered localized names, ranking entries reset with their position as a
            // string, and no best strokes.
            this.playerNames[0] = LocaleStrings.getString(QUAREZA_DEFAULT_PLAYER_NAME,new String[] {"1"});
            this.playerNames[1] = LocaleStrings.getString(QUAREZA_DEFAULT_PLAYER_NAME,new String[] {"2"});
            this.playerNames[2] = LocaleStrings.getString(QUAREZA_DEFAULT_PLAYER_NAME,new String[] {"3"});
            this.playerNames[3] = LocaleStrings.getString(QUAREZA_DEFAULT_PLAYER_NAME,new String[] {"4"});
            
            for (int i = 0; i < NUM_RANKING_TYPES; i++)
            {
                for (int j = 0; j < NUM_RANKING_ENTRIES; j++)
                    records[i][j].reset("" + j);
                
                // MAX_VALUE makes the first recorded score on each hole count as the best.
                for (int j = 0; j < NUM_HOLES; j++)
                    bestStrokes[i][j] = Integer.MAX_VALUE;
            }
        }
        
    }
    
    
    /**
     * Replaces the "SETTINGS" store with a single record in the order loadSettings reads. Deleting
     * first means the recreated store starts empty, so addRecord yields record ID 1, the one
     * loadSettings asks for. Failures queue an alert through showAlert instead of throwing.
     */
    private void saveSettings()
    {
        
        System.out.println("Saving settings");
        
        RecordStore rs = null;
        
        try
        {
            // Fails without effect when the store does not exist yet.
            RecordStore.deleteRecordStore("SETTINGS");
        }
        catch (RecordStoreException rsne) {}
        
        try
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);  
            byte[] dbArray;
            
            for (int i = 0; i < MAX_PLAYERS; i++)
                out.writeUTF(playerNames[i]);
            
            for (int i = 0; i < NUM_RANKING_TYPES; i++)
                for (int j = 0; j < NUM_RANKING_ENTRIES; j++)
                    records[i][j].writeTo(out);
            
            for (int i = 0; i < NUM_RANKING_TYPES; i++)
                for (int j = 0; j < NUM_HOLES; j++)
                    out.writeInt(bestStrokes[i][j]);
            
            dbArray = b.toByteArray();
                        
            // The store is reopened and written only after all data has been serialized.
            rs = RecordStore.openRecordStore("SETTINGS",true);
            rs.addRecord(dbArray, 0, dbArray.length);
            
            
        }

        catch (RecordStoreFullException rsfe)
        {
            // RecordStoreFullException is a subclass of RecordStoreException, so it has to be
            // caught first; both cases show the same alert.
            this.showAlert(LocaleStrings.getString(QUAREZA_RMS_ERROR));
            System.out.println("Saving failed");
            rsfe.printStackTrace();
        }
        catch (RecordStoreException rse)
        {
            this.showAlert(LocaleStrings.getString(QUAREZA_RMS_ERROR));
            System.out.println("Saving failed");
            rse.printStackTrace();
        }
        catch (IOException ioe)
        {
            this.showAlert(LocaleStrings.getString(QUAREZA_RMS_ERROR));
            System.out.println("Saving failed");
            ioe.printStackTrace();
        }
        finally
        {
            if (rs != null) 
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (RecordStoreException rsne)
                {
                    rsne.printStackTrace();
                }
            }
        }
        
    }
    
    
    /**
     * Copies record 1 of "GAMESTATE" into savedGameState, which stays null when the store is
     * missing or any step fails, so the main menu then hides its resume entry.
     */
    private void loadGameState()
    {
        
        System.out.println("Loading gamestate");
        
        RecordStore rs = null;
        ByteArrayInputStream b = null;
        ByteArrayOutputStream bo = null;
        
        // Cleared first so a failed load never leaves bytes from an earlier load.
        savedGameState = null;

        try
        {
            rs = RecordStore.openRecordStore("GAMESTATE",false);
            b = new ByteArrayInputStream(rs.getRecord(1));
            int i;
            
            bo = new ByteArrayOutputStream();
            while ((i = b.read()) >= 0) bo.write(i);
            savedGameState = bo.toByteArray();
            
        }

        catch (Exception rse)
        {
            // Every exception ends here, including a missing store.
            System.out.println("Loading failed");
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
                if (b != null)
                    b.close();
                if (bo != null)
                    bo.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        
    }
    
    
    /**
     * Writes the buffer that the game filled through "saveout" as the only record of a fresh
     * "GAMESTATE" store, then closes and forgets the buffer. Without a buffer it returns at once,
     * so a second call before the next startGame writes nothing.
     */
    private void saveGameState()
    {
        System.out.println("Saving gamestate");
        
        RecordStore rs = null;
            
        if (gameStateOut == null) return;
        
        try
        {
            // Deleting first keeps a single record with ID 1, which loadGameState reads.
            RecordStore.deleteRecordStore("GAMESTATE");
        }
        catch (RecordStoreException rsne) {}
        
        try
        {
            byte[] dbArray;
            
            rs = RecordStore.openRecordStore("GAMESTATE",true);
            
            dbArray = gameStateOut.toByteArray();
            rs.addRecord(dbArray, 0, dbArray.length);
        }

        catch (RecordStoreFullException rsfe)
        {
            this.showAlert(LocaleStrings.getString(QUAREZA_RMS_ERROR));
            System.out.println("Saving failed");
            rsfe.printStackTrace();
        }
        catch (RecordStoreException rse)
        {
            this.showAlert(LocaleStrings.getString(QUAREZA_RMS_ERROR));
            System.out.println("Saving failed");
            rse.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.closeRecordStore();
                if (gameStateOut != null)
                    gameStateOut.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            
            // Cleared in finally, so this runs at most once per startGame even when writing
            // failed.
            gameStateOut = null;
        }
        
    }
    
    
    /**
     * Public entry for saving the running round; all the work is in saveGameState.
     */
    public void saveGame()
    {
        saveGameState();
    }
    
    
    /**
     * Enters each card's total into its ranking table when it qualifies, then returns the same
     * cards in a new Vector, in the same order, with their ranks set. A null argument returns
     * null, but only after the saved round has been deleted.
     */
    public Vector recordScores(Vector scorecards)
    {
        try
        {
            System.out.println("Deleting gamestate");
            // The saved round is removed first, so the next main menu built offers no resume
            // entry.
            RecordStore.deleteRecordStore("GAMESTATE");
        }
        catch (RecordStoreException rsne) {}
        
        if (scorecards == null) return null;
                        
        Enumeration e = scorecards.elements();
        while (e.hasMoreElements())
        {
            Scorecard sc = (Scorecard)e.nextElement();
            
            // The match type selects the ranking table and must lie in 0..2.
            int rankingType = sc.getMatchType();
            int score = sc.getTotal();
            
            for (int i = 0; i < NUM_RANKING_ENTRIES; i++)
            {
                // Inserts at the first slot that is empty or has a higher total, so equal totals
                // go below existing ones. Example: with totals 70, 72, 75, 0, 0, a new 72 gets i =
                // 2, since 72 is not below 72 but is below 75.
                if ((score < records[rankingType][i].total) || (records[rankingType][i].total == 0))
                {
                    System.out.println("Position = " + i);
                    
                    // shift the entries from <i> on one place down the ranking
                    for (int j = NUM_RANKING_ENTRIES-1; j > i; j--)
                    {
                        System.out.println("moving " + (j-1) + " to " + j);
                        // Copies from the bottom up so no entry is overwritten before it has
                        // moved; the last entry falls off the table.
                        records[rankingType][j].copyFrom(records[rankingType][j-1]);
                    }
                    
                    System.out.println("Setting name and total-score");
                    // set new entry
                    records[rankingType][i].name = sc.getPlayerName();
                    records[rankingType][i].total = score;
                    
                    for (int j = 0; j < NUM_RANKING_ENTRIES; j++)
                        System.out.println("  " + (j+1) + " = " + records[rankingType][j].name);
                    
                    System.out.println("Setting hole score/strokes");
                    // All 18 holes are copied even for nine-hole rounds; the scorecard form shows
                    // only the relevant half.
                    for (int j = 0; j < NUM_HOLES; j++)
                    {
                        int vsPar = sc.getScoreVsPar(j + 1);
                        int hole_score = sc.getScore(j+1);
                        
                        records[rankingType][i].scoresVsPar[j] = vsPar;
                        records[rankingType][i].scores[j] = hole_score;
                        
                        // Best strokes change only for cards that enter the table.
                        if (hole_score < bestStrokes[rankingType][j])
                            bestStrokes[rankingType][j] = hole_score;
                    }
                    
                    
                    // Saved after each insertion, so every qualifying card rewrites the store
                    // once.
                    this.saveSettings();
                    // Stops at the first qualifying slot so a card is entered only once.
                    break;
                }
            }
        }
            
        // A second pass after all insertions, so ranks reflect the final table.
        Enumeration e2 = scorecards.elements();
        
        Vector v = new Vector();
        
        while (e2.hasMoreElements())
        {
            Scorecard sc = (Scorecard)e2.nextElement();
            
            int rankingType = sc.getMatchType();
            
            for (int i = 0; i < NUM_RANKING_ENTRIES; i++)
            {
                int newScore = records[rankingType][i].total;
                
                // The rank is the first 0-based position with the same total, so tied cards share
                // it. Cards whose total is not in the table are returned without setRank being
                // called.
                if (sc.getTotal() == newScore)
                {
                    sc.setRank(i);
                    break;
                }
            }
            
            v.addElement(sc);
        }
        
        return v;
        
    }
    
    /**
     * Only queues the alert; it appears when showScreen or goBack next changes screen, and a later
     * call replaces an alert not yet shown.
     */
    public void showAlert(String text)
    {
        this.pendingAlert = new Alert(null, text, null, AlertType.INFO);
        // The timeout is in milliseconds: three seconds before the target screen follows.
        this.pendingAlert.setTimeout(3000);
    }
    
}
