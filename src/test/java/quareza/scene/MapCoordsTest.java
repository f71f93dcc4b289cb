/*
 * Tests the mapping between world positions and the 256 by 256 terrain cells. Cells are 3.125
 * units wide and the map spans -400 to 400 on x and z. Each cell's centre maps back to its own
 * cell, y plays no part, and positions off the terrain get indices below 0 or above 255 instead of
 * being clamped.
 */
package quareza.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import common.vecmath.Point2i;
import common.vecmath.Vector3;

public class MapCoordsTest {

    @Test
    public void cellCentreMapsBackToItsCell() {
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                Point2i cell = MapCoords.toMap(MapCoords.toWorld(new Point2i(x, y)));
                assertEquals(x, cell.x);
                assertEquals(y, cell.y);
            }
        }
        Vector3 first = MapCoords.toWorld(new Point2i(0, 0));
        // The first cell's centre is -400 + 3.125 / 2 = -398.4375; the last is 398.4375, i.e.
        // 127.5 cells from 0.
        assertEquals(-398.4375f, first.x, 1e-4f);
        assertEquals(0f, first.y, 0f);
        assertEquals(-398.4375f, first.z, 1e-4f);
        Vector3 last = MapCoords.toWorld(new Point2i(255, 255));
        assertEquals(398.4375f, last.x, 1e-4f);
        assertEquals(398.4375f, last.z, 1e-4f);
    }

    @Test
    public void positionsOffTheTerrainGiveCellsOutsideTheMap() {
        Point2i cell = MapCoords.toMap(new Vector3(-400.1f, 0f, 400f));
        // (-400.1 + 400) / 3.125 is slightly negative and rounds down to -1, not 0; (400 + 400) /
        // 3.125 is exactly 256.
        assertEquals(-1, cell.x);
        assertEquals(256, cell.y);
        cell = MapCoords.toMap(new Vector3(-399.9f, 0f, 399.9f));
        assertEquals(0, cell.x);
        assertEquals(255, cell.y);
        cell = MapCoords.toMap(new Vector3(1000f, 5f, -1000f));
        // (1000 + 400) / 3.125 = 448 and (-1000 + 400) / 3.125 = -192; the height 5 is ignored.
        assertEquals(448, cell.x);
        assertEquals(-192, cell.y);
    }
}
