/*
 * Tests ShotPhysics on real hole data. hole loads a hole's height map, objects and tree visibility
 * and builds a new physics object on them, so it must run before hit. hit launches one shot and
 * steps it at a fixed frame time until the ball stops. Each test then checks where the ball came
 * to rest, its surface there, and the hazard, out-of-bounds and holed flags.
 */
package quareza.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import common.vecmath.MutableVector3;
import common.vecmath.Point2i;
import common.vecmath.Vector3;
import quareza.common.GameSettings;
import quareza.game.CourseData;
import quareza.game.Fixtures;
import quareza.game.HeightMap;
import quareza.game.TreeVisibility;
import quareza.scene.MapCoords;

/** Shots on course 1's holes with the manifest's settings. */
public class ShotPhysicsTest {
    private static final int FAIRWAY = 1, GREEN = 3, WATER = 4, OUT = 127;
    /**
     * The zero vector: no green tilt, and the origin when the tilt's size is measured.
     */
    private static final Vector3 FLAT = new Vector3();

    private HeightMap terrain;
    private Hashtable objects;
    private TreeVisibility trees;
    private ShotPhysics physics;

    @BeforeClass
    public static void settings() throws Exception {
        Fixtures.loadSettings();
    }

    private void hole(int hole) throws Exception {
        terrain = Fixtures.terrain(hole);
        objects = Fixtures.objects(hole);
        trees = Fixtures.trees(objects);
        physics = new ShotPhysics(trees, terrain);
    }

    private static Vector3 cell(int x, int y) {
        return MapCoords.toWorld(new Point2i(x, y));
    }

    /**
     * Horizontal distance: the height difference is zeroed first.
     */
    private static float distance(Vector3 a, Vector3 b) {
        MutableVector3 d = new MutableVector3();
        d.setDifference(a, b);
        d.y = 0f;
        return d.length();
    }

    /**
     * Hits the ball as GameScreen does, without wind or hook, a club of the given distance
     * and loft at full power, and runs the flight at the game loop's 25 frames a second
     * until the ball stops. Returns where it stopped.
     */
    private Vector3 hit(Vector3 from, Vector3 towards, float length, float loft, boolean putt, Vector3 tilt)
            throws Exception {
        trees.updateVisibleTrees(from);
        physics.placeBall(from);
        MutableVector3 aim = new MutableVector3();
        aim.setDifference(towards, from);
        physics.launch(new MutableVector3(from), aim, length, 0f, 1f, loft, 0, new MutableVector3(),
                new MutableVector3(tilt), putt);
        // Before every step, lastTime is set to 40 ms ago, so each step advances one 25-per-second
        // frame however fast the loop really runs. The 1500 frames allow one minute of play.
        Field last = ShotPhysics.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        for (int frame = 0; frame < 1500; frame++) {
            last.setLong(physics, System.currentTimeMillis() - 40);
            // step returns false once the ball has stopped.
            if (!physics.step()) {
                return new Vector3(physics.getBallPosition());
            }
        }
        throw new AssertionError("the ball never stopped");
    }

    @Test
    public void fullShotComesToRestNearItsClubDistanceOnTheFairway() throws Exception {
        hole(1);
        Vector3 tee = (Vector3) objects.get("tee");
        float[][] clubs = {{360, 10}, {140, 30}};
        for (int i = 0; i < clubs.length; i++) {
            Vector3 rest = hit(tee, trees.getFlagPosition(), clubs[i][0], clubs[i][1], false, FLAT);
            // The ball must stop within 15% of the club's distance: 360 ± 54 for the long club,
            // 140 ± 21 for the lofted one.
            assertEquals(clubs[i][0], distance(tee, rest), 0.15f * clubs[i][0]);
            assertEquals(FAIRWAY, terrain.surfaceAtPoint(rest));
            assertFalse(physics.isHazard() || physics.isOutOfBounds() || physics.isHoled());
        }
    }

    @Test
    public void puttOfTheRightStrengthDropsATooStrongOneRunsPast() throws Exception {
        hole(3);
        Vector3 cup = trees.getFlagPosition();
        // The ball starts three units from the cup on the green.
        Vector3 ball = new Vector3(cup.x, 0f, cup.z + 3f);
        assertEquals(GREEN, terrain.surfaceAtPoint(ball));
        Vector3 tilt = new CourseData(1).getGreenTilt(3);
        // A non-zero tilt makes sure the putts run over a slope.
        assertTrue(distance(tilt, FLAT) > 0f);

        hit(ball, cup, 3f, 0f, true, tilt);
        assertTrue(physics.isHoled());
        Vector3 rest = hit(ball, cup, 6f, 0f, true, tilt);
        assertFalse(physics.isHoled());
        // The strong putt ends more than 4.5 units from its start, at least 1.5 past the cup.
        assertTrue(distance(ball, rest) > 4.5f);
    }

    @Test
    public void ballLandingInWaterIsInAHazard() throws Exception {
        hole(2);
        Vector3 fairway = cell(115, 118);
        // The cells are 22 apart along x, at 3.125 units a cell (see MapCoordsTest): 68.75 units,
        // about the 70-unit club used below.
        Vector3 pond = cell(137, 118);
        assertEquals(FAIRWAY, terrain.surfaceAtPoint(fairway));
        assertEquals(WATER, terrain.surfaceAtPoint(pond));
        Vector3 rest = hit(fairway, pond, 70, 50, false, FLAT);
        assertTrue(physics.isHazard());
        assertFalse(physics.isOutOfBounds());
        assertEquals(WATER, terrain.surfaceAtPoint(rest));
    }

    @Test
    public void ballBeyondTheOutOfBoundsRingIsOut() throws Exception {
        hole(2);
        Vector3 tee = (Vector3) objects.get("tee");
        // Shots head 100 units behind the tee.
        Vector3 behind = new Vector3(tee.x, 0f, tee.z + 100f);
        Vector3 rest = hit(tee, behind, 70, 50, false, FLAT);
        assertTrue(physics.isOutOfBounds());
        assertFalse(physics.isHazard());
        assertEquals(OUT, terrain.surfaceAtPoint(rest));
        rest = hit(tee, behind, 360, 10, false, FLAT);
        assertTrue(physics.isOutOfBounds());
        // The long club carries the ball off the map entirely, past the last row, 255.
        assertTrue("off the map", MapCoords.toMap(rest).y > 255);
    }

    @Test
    public void treeInTheFlightPathDeflectsTheBall() throws Exception {
        hole(1);
        Vector3 tree = (Vector3) ((Vector) objects.get("tree2")).elementAt(0);
        float radius = GameSettings.getPercent("TreeCollisionRadius_F");
        Vector3 from = new Vector3(tree.x - 8f, 0f, tree.z);

        // Aiming half a collision radius from the tree's centre hits it, so the ball stops short
        // of the tree's x.
        Vector3 rest = hit(from, new Vector3(tree.x, 0f, tree.z + radius / 2), 140, 30, false, FLAT);
        assertTrue("stopped by the tree", rest.x < tree.x);
        // Aiming at 1.2 radii misses the tree, and the shot keeps most of its 140 distance.
        rest = hit(from, new Vector3(tree.x, 0f, tree.z + radius * 1.2f), 140, 30, false, FLAT);
        assertTrue("passed the tree", distance(from, rest) > 100f);
    }
}
