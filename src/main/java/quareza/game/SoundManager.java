/*
 * Keeps one shared media player, built on demand from sound files registered under short names.
 * play checks the Sound setting, builds a player through createPlayer when needed and starts it;
 * releasePlayer steps the current player down through its states and drops it, and releaseQuietly
 * does the same while swallowing errors.
 */
package quareza.game;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Loads and plays sounds.
 */
public class SoundManager
{
    private static Hashtable soundsByName = new Hashtable();
    private static Player player;
    private static String currentSoundName;

    // List of sound names with short identifier to look them up when
    // calling play().
    // String entries are path/filenames.
    public static void register(String path, String name)
    {
        soundsByName.put(name, path);
    }

    public static void play(String soundName)
    {
        try
        {
            if (!quareza.common.GameSettings.getFlag("Sound"))
            {
                return;
            }

            // A new player is loaded unless the name equals currentSoundName and a player exists;
            // an unregistered name leaves player null, so nothing plays.
            if (!soundName.equals(currentSoundName) || player == null)
            {
                releasePlayer();
                String path = (String)soundsByName.get(soundName);
                if (path != null)
                {
                    common.misc.RandomUtil.debugLog("sound load " + soundName);
                    player = createPlayer(path);
                }
            }

            if (player != null)
            {
                player.start();
                common.misc.RandomUtil.debugLog("sound play " + soundName);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a media error while releasing or starting, is printed and
            // play returns without rethrowing.
            e.printStackTrace();
        }
    }

    public static void releasePlayer() throws MediaException
    {
        if (player != null)
        {
            // The checks run in sequence and each rereads the state, so a started player is
            // stopped, then deallocated from PREFETCHED, then closed from REALIZED, all in one
            // call.
            if (player.getState() == Player.STARTED)
            {
                player.stop();
            }
            if (player.getState() == Player.PREFETCHED)
            {
                player.deallocate();
            }
            if (player.getState() == Player.REALIZED
              || player.getState() == Player.UNREALIZED)
            {
                player.close();
            }
        }
        // Cleared even for an already closed player, but not reached if stop, deallocate or close
        // throws first.
        player = null;
    }

    static Player createPlayer(String path)
    {
        Player player = null;
        // The MIME type follows the extension, e.g. "x.mp3" gives audio/mp3, and an unknown
        // extension keeps the WAV default.
        String typ = "audio/x-wav";
        if (path.endsWith(".wav"))
        {
            typ = "audio/x-wav";
        }
        else if (path.endsWith(".mp3"))
        {
            typ = "audio/mp3";
        }
        else if (path.endsWith(".amr"))
        {
            typ = "audio/amr";
        }
        else if (path.endsWith(".mid"))
        {
            typ = "audio/midi";
        }
        try
        {
            player = Manager.createPlayer(new Object().getClass().getResourceAsStream(path), typ);
            if (player !=null)
            {
                player.realize();
                VolumeControl volumeControl = (VolumeControl) player
                    .getControl("VolumeControl");
                // Volume is taken from the SoundMasterVolume setting each time a player is
                // created.
                volumeControl.setLevel(quareza.common.GameSettings.getInt("SoundMasterVolume"));
            }
        }
        catch (Exception e)
        {
            // A failure after Manager.createPlayer still returns the player made so far; a failure
            // before it returns null.
            System.err.println("SOUND ERROR problem loading: " + path + " "
                + e.getMessage());
        }
        return player;
    }

    public static void releaseQuietly()
    {
        try
        {
            releasePlayer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
