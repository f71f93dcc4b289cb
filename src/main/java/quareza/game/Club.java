/*
 * Holds one club's fixed properties (name, base distance, loft, numeric type and icon), set once
 * in the constructor and read through getters; only roundDistance computes anything.
 */
package quareza.game;

import javax.microedition.lcdui.Image;

class Club
{
    private String name;
    private float baseDistance;
    private float loft;
    private int type;
    private Image icon;

    public Club(String name, float baseDistance, float loft, int type,
                Image icon)
    {
        this.name = name;
        this.baseDistance = baseDistance;
        this.loft = loft;
        this.type = type;
        this.icon = icon;
    }

    public String getName()
    {
        return name;
    }

    public float getBaseDistance()
    {
        return baseDistance;
    }

    /**
     * A club of any type other than 5 ignores yards and returns its base distance; type 5 buckets
     * yards instead, so 12 yards fails the 3, 5 and 10 checks and returns 25, and 30 or more
     * returns 50.
     */
    public float roundDistance(float yards)
    {
        if (this.type != 5)
        {
            return getBaseDistance();
        }
        else
        {
            float y = yards;

            if (y < 3f) return 5f;
            if (y < 5f) return 10f;
            if (y < 10f) return 15f;
            if (y < 20f) return 25f;
            if (y < 25f) return 30f;
            if (y < 30f) return 40f;
            return 50f;
        }
    }

    public float getLoft()
    {
        return loft;
    }

    public int getType()
    {
        return type;
    }

    public Image getIcon()
    {
        return icon;
    }
}
