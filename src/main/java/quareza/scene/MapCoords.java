package quareza.scene;

import common.vecmath.Point2i;
import common.vecmath.Vector3;

/**
 * Converts between world positions and the cells of a hole's 256x256 maps.
 * The terrain planes are 800x800 world units centred on the origin:
 * map x follows +X, map y follows +Z, and cell (0, 0) is at (-400, -400).
 */
public class MapCoords {
	private static final int MAP_SIZE = 256;
	private static final float WORLD_SIZE = 800f;
	private static final float CELL = WORLD_SIZE / MAP_SIZE;

	/**
	 * Returns the map cell under the given world position. Positions off the
	 * terrain give cells outside 0..255.
	 */
	public static Point2i toMap(Vector3 position) {
		int x = (int) Math.floor((position.x + WORLD_SIZE / 2) / CELL);
		int y = (int) Math.floor((position.z + WORLD_SIZE / 2) / CELL);
		return new Point2i(x, y);
	}

	/**
	 * Returns the world position of the centre of the given cell, on the ground.
	 */
	public static Vector3 toWorld(Point2i cell) {
		return new Vector3((cell.x + 0.5f) * CELL - WORLD_SIZE / 2, 0f,
				(cell.y + 0.5f) * CELL - WORLD_SIZE / 2);
	}
}
