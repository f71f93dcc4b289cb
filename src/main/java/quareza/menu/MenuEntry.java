package quareza.menu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MenuEntry
{
    public String name;
    public int progress;
    public int[] strokes = new int[18];
    public int[] scores = new int[18];

    void reset(String playerName)
    {
        this.name = playerName;
        this.progress = 0;
        for (int i = 0; i < 18; i ++)
        {
            strokes[i] = 0;
            scores[i] = 0;
        }
    }

    void copyFrom(MenuEntry src)
    {
        this.name = src.name;
        this.progress = src.progress;
        for (int i = 0; i < 18; i ++)
        {
            this.strokes[i] = src.strokes[i];
            this.scores[i] = src.scores[i];
        }
    }

    void readFrom(DataInputStream dis)
        throws IOException
    {
        this.name = dis.readUTF();
        this.progress = dis.readInt();
        for (int i = 0; i < 18; i ++)
        {
            this.strokes[i] = dis.readInt();
            this.scores[i] = dis.readInt();
        }
    }

    void writeTo(DataOutputStream dos) 
        throws IOException
    {
        dos.writeUTF(this.name);
        dos.writeInt(this.progress);
        for (int i = 0; i < 18; i ++)
        {
            dos.writeInt(this.strokes[i]);
            dos.writeInt(this.scores[i]);
        }
    }
}
