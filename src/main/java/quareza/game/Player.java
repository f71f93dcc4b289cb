/*
 * Tracks one golfer: tee and target positions, per-hole strokes and score against par for 18
 * holes, and the swing animation of the current shot. setState picks and restarts a full-swing or
 * putt FrameAnimation, which getSwingFrame, isBallLive and isShotFinished then read. Holes are
 * numbered 1 to 18 and stored at index hole - 1. writeState and readState save and restore name,
 * positions and scores in one fixed order.
 */
package quareza.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Player extends common.misc.StateTimer
{
    private common.vecmath.Vector3 tee = new common.vecmath.Vector3();
    private common.vecmath.Vector3 target = new common.vecmath.Vector3();
    private int swingFrame;
    private int[] strokes = new int[18];
    private int[] scoresVsPar = new int[18];
    private boolean[] played = new boolean[18];
    /**
     * Filled in the constructor under "fullswing" and "putt"; setState looks them up by these
     * exact keys.
     */
    private Hashtable shotTypes = new Hashtable();
    private FrameAnimation currentShot;
    private String name;

    public Player(String name)
    {
        this.name = name;
        int[] fullSwingFrames = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12 };
        // The full swing plays frames 0 to 12; its last argument comes from the
        // ControlShotLifetime setting, read once at construction.
        FrameAnimation fullSwing = new FrameAnimation(fullSwingFrames, 9, 0,
            "swinghit", quareza.common.GameSettings.getInt("ControlShotLifetime"));
        this.shotTypes.put("fullswing", fullSwing);
        int[] puttFrames = new int[] { 0, 1, 0 };
        FrameAnimation putt = new FrameAnimation(puttFrames, 1, 1, "putt", 100L);
        this.shotTypes.put("putt", putt);
    }

    public common.vecmath.Vector3 getTee()
    {
        return this.tee;
    }

    public void setTee(common.vecmath.Vector3 tee)
    {
        this.tee.set(tee);
    }

    public void setTarget(common.vecmath.Vector3 target)
    {
        this.target.set(target);
        // The stored target always has y set to 0, whatever height the argument had.
        this.target.y = 0f;
    }

    public common.vecmath.Vector3 getTarget()
    {
        return target;
    }

    public int getSwingFrame()
    {

        // State 1 resets the stored frame to 0, states 2 and 3 report the running animation's
        // frame, and any other state returns the stored value unchanged.
        switch (getState())
        {
            case 1: // READY
                swingFrame = 0;
                break;
            case 2: // FULLSWING
            case 3: // PUTT
                return currentShot.getFrame();
            default:
                break;
        }
        return swingFrame;
    }

    public boolean isBallLive()
    {
        switch (getState())
        {
            case 1: // READY
                return false;
            default:
                // Outside state 1 the ball counts as live once the current animation reports
                // finished; with no shot chosen yet it stays false.
                if (currentShot != null)
                {
                    return currentShot.isFinished();
                }
                break;
        }
        return false;
    }

    public void moveTeeToTarget()
    {
        this.tee.set(target);
    }

    public void moveTargetToTee()
    {
        this.target.set(tee);
    }

    public void setState(int state)
    {
        // The base state is set first, then the shot animation is picked and restarted, so each
        // entry into state 2 or 3 replays it from the start.
        super.setState(state);
        switch (state)
        {
            case 1:
                break;
            case 2:
                currentShot = (FrameAnimation) shotTypes.get("fullswing");
                currentShot.restart();
                break;
            case 3:
                currentShot = (FrameAnimation) shotTypes.get("putt");
                currentShot.restart();
                break;
            case 4:
                break;
        }
    }

    public void addStroke(int hole)
    {
        // hole must be 1 to 18; 0 or 19 throws ArrayIndexOutOfBoundsException.
        strokes[hole - 1]++;
    }

    public void recordScore(int hole, int par)
    {
        played[hole - 1] = true;
        scoresVsPar[hole - 1] = getStrokes(hole) - par;
        // Capped at +5, so 10 strokes on a par 4 is stored as 5 rather than 6; there is no lower
        // limit.
        if (scoresVsPar[hole - 1] > 5)
        {
            scoresVsPar[hole - 1] = 5;
        }
    }

    public boolean isPlayed(int hole)
    {
        return played[hole - 1];
    }

    public int getStrokes(int hole)
    {
        return strokes[hole - 1];
    }

    public int getScoreVsPar(int hole)
    {
        return scoresVsPar[hole - 1];
    }

    public String getName()
    {
        return name;
    }

    /**
     * Same order readState expects: name, tee, target, then per hole strokes, score against par
     * and played flag; state and animation are not saved.
     */
    public void writeState(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(name);
        writeVector(tee, dos);
        writeVector(target, dos);
        for (int i = 0; i < strokes.length; i++)
        {
            dos.writeInt(strokes[i]);
            dos.writeInt(scoresVsPar[i]);
            dos.writeBoolean(played[i]);
        }
    }

    public void readState(DataInputStream dis) throws IOException
    {
        name = dis.readUTF();
        // Tee and target become new objects, so a vector got earlier from getTee or getTarget no
        // longer tracks this player.
        tee = readVector(dis);
        target = readVector(dis);
        for (int i = 0; i < strokes.length; i++)
        {
            strokes[i] = dis.readInt();
            scoresVsPar[i] = dis.readInt();
            played[i] = dis.readBoolean();
        }
    }

    private void writeVector(common.vecmath.Vector3 v, DataOutputStream dos)
        throws IOException
    {
        // Each coordinate is stored as whole thousandths truncated toward zero, so 1.2345 becomes
        // 1234 and reads back as 1.234.
        dos.writeLong((long) (v.x * 1000f));
        dos.writeLong((long) (v.y * 1000f));
        dos.writeLong((long) (v.z * 1000f));
    }

    private common.vecmath.Vector3 readVector(DataInputStream dis)
        throws IOException
    {
        common.vecmath.Vector3 v = new common.vecmath.Vector3();
        v.x = dis.readLong() / 1000f;
        v.y = dis.readLong() / 1000f;
        v.z = dis.readLong() / 1000f;
        return v;
    }

    public boolean isShotFinished()
    {
        return currentShot.isAtEnd();
    }

    public int countPlayedHoles()
    {
        int count = 0;
        for (int i = 0; i < played.length; i++)
        {
            if (played[i]) count ++;
        }
        return count;
    }

    /**
     * Returns the live array, so a caller's changes alter this player's scores.
     */
    int[] getScoresVsPar()
    {
        return scoresVsPar;
    }

    int[] getStrokeArray()
    {
        return strokes;
    }

    public int getTotalStrokes()
    {
        int total = 0;
        // Sums all 18 holes, played or not.
        for (int i = 0; i < 18; i++)
        {
            total += strokes[i];
        }
        return total;
    }

    boolean isWorseThanPar(int hole, int par)
    {
        // True only when strokes exceed par by at least 5, e.g. 9 strokes on a par 4 (9 > 8).
        return getStrokes(hole) > par + 4;
    }

    public String formatScore(int hole)
    {
        int scoreVsPar = getScoreVsPar(hole);
        // An unplayed hole shows "-"; a played one shows its number, with "+" added when positive
        // and 0 turned into "E", so 2 shows "+2" and -1 stays "-1".
        String scoreStr = isPlayed(hole) ? (scoreVsPar + "") : "-";
        if (scoreVsPar > 0)
        {
            scoreStr = "+" + scoreStr;
        }
        if (scoreStr.equals("0"))
        {
            scoreStr = "E";
        }
        return scoreStr;
    }

    public int scoreColor(String scoreStr)
    {
        // "+" strings are red and negative numbers green; the lone "-" of an unplayed hole has
        // length 1 and falls through to the GUI text colour.
        if (scoreStr.startsWith("+"))
            return 0xff0000;
        else if (scoreStr.startsWith("-") && scoreStr.length() > 1)
            return 0xff00;
        else
            return quareza.common.GameSettings.getInt("GuiTextColor");
    }

    public String formatTotal()
    {
        int total = 0;
        // Only played holes count, and the sum is formatted as in formatScore: "+" above zero, "E"
        // at zero.
        for (int i = 0; i < scoresVsPar.length; i++)
        {
            if (played[i])
            {
                total += scoresVsPar[i];
            }
        }

        String scoreStr = total + "";
        if (total > 0)
        {
            scoreStr = "+" + scoreStr;
        }

        if (scoreStr.equals("0"))
        {
            scoreStr = "E";
        }
        return scoreStr;
    }

    public int getTotalScoreVsPar()
    {
        int total = 0;
        for (int i = 0; i < scoresVsPar.length; i++)
        {
            if (played[i])
            {
                total += scoresVsPar[i];
            }
        }

        return total;
    }
}
