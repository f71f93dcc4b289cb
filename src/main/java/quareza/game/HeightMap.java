/*
 * Loads a 256 by 256 grid of signed byte values for one course hole and looks up a cell by world
 * position, by float coordinates or by grid cell; every lookup ends in surfaceAtCell.
 */
package quareza.game;

import java.io.IOException;

public class HeightMap
{
    private byte[] heights;
    private int size = 256;

    public HeightMap(int course, int hole)
    {
        String holeBase = CourseData.holePath(course, hole);
        String terrainFile = holeBase + "terrain.bin";

        try
        {
            // Reads size * size bytes from the hole's resource path; on IOException the trace is
            // printed and heights is left unset.
            heights = common.device.DeviceScreen.readResource(terrainFile, size * size);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public int surfaceAtPoint(common.vecmath.Vector3 point)
    {
        common.vecmath.Point2i mapCoords = quareza.scene.MapCoords
            .toMap(point);
        return surfaceAtVec2(mapCoords);
    }

    public int surfaceAtXyz(float x, float y, float z)
    {
        common.vecmath.Vector3 point = new common.vecmath.Vector3(x, y, z);
        return surfaceAtPoint(point);
    }

    public int surfaceAtVec2(common.vecmath.Point2i cell)
    {
        return surfaceAtCell(cell.x, cell.y);
    }

    public int surfaceAtCell(int x, int y)
    {
        // Rows are stored one after another, so cell (3, 2) is at 3 + 2 * 256 = 515; a cell
        // outside 0..255 on either axis gets 127 without reading the array.
        if (x >= 0 && x < size && y >= 0 && y < size)
        {
            return heights[x + y * size];
        }
        else
        {
            return 127;
        }
    }

}
