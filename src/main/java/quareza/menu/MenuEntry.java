/*
 * Holds one scoreboard row: a player name, a total, and per-hole score-against-par and stroke
 * arrays for 18 holes, which can be reset, copied from another entry, and read from or written to
 * a data stream in one fixed format.
 */
package quareza.menu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MenuEntry
{
    public String name;
    public int total;
    public int[] scoresVsPar = new int[18];
    public int[] scores = new int[18];

    void reset(String playerName)
    {
        this.name = playerName;
        this.total = 0;
        for (int i = 0; i < 18; i ++)
        {
            scoresVsPar[i] = 0;
            scores[i] = 0;
        }
    }

    /**
     * Copies values into this entry's own arrays, so later changes to src do not affect it.
     */
    void copyFrom(MenuEntry src)
    {
        this.name = src.name;
        this.total = src.total;
        for (int i = 0; i < 18; i ++)
        {
            this.scoresVsPar[i] = src.scoresVsPar[i];
            this.scores[i] = src.scores[i];
        }
    }

    void readFrom(DataInputStream dis)
        throws IOException
    {
        this.name = dis.readUTF();
        this.total = dis.readInt();
        for (int i = 0; i < 18; i ++)
        {
            this.scoresVsPar[i] = dis.readInt();
            this.scores[i] = dis.readInt();
        }
    }

    /**
     * Same order readFrom expects: name, total, then 18 interleaved pairs of score against par and
     * strokes.
     */
    void writeTo(DataOutputStream dos) 
        throws IOException
    {
        dos.writeUTF(this.name);
        dos.writeInt(this.total);
        for (int i = 0; i < 18; i ++)
        {
            dos.writeInt(this.scoresVsPar[i]);
            dos.writeInt(this.scores[i]);
        }
    }
}
