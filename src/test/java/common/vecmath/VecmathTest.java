/*
 * Tests the vector helpers against M3G's Transform: results are pushed through real transforms, so
 * the signs and axes match what the renderer uses, within 0.001.
 */
package common.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Transform;

import org.junit.Test;

public class VecmathTest {
    private static final float EPS = 1e-3f;

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals("x of " + v, x, v.x, EPS);
        assertEquals("y of " + v, y, v.y, EPS);
        assertEquals("z of " + v, z, v.z, EPS);
    }

    /**
     * Applies t to a homogeneous vector: w = 1 for a point, so translation counts, w = 0 for a
     * direction, so it is ignored.
     */
    private static Vector3 apply(Transform t, float x, float y, float z, float w) {
        float[] v = {x, y, z, w};
        t.transform(v);
        return new Vector3(v[0], v[1], v[2]);
    }

    /** The angle AimController and the cameras turn by: M3G's rotation about +Y that takes b onto a. */
    @Test
    public void angleBetweenTurnsTheSecondOntoTheFirst() {
        // Here y = -1 and x = 0, so atan2 takes the HALF_PI branch and negates it for y < 0,
        // giving -90.
        assertEquals(-90f, MathUtils.angleBetween(new Vector3(1, 0, 0), new Vector3(0, 0, -1)), EPS);
        assertEquals(90f, MathUtils.angleBetween(new Vector3(-1, 0, 0), new Vector3(0, 0, -1)), EPS);
        // Lengths differ but the direction is the same, so length must not matter.
        assertEquals(0f, MathUtils.angleBetween(new Vector3(0, 0, -3), new Vector3(0, 0, -1)), EPS);
        // A half turn either way is correct, so only the size is checked.
        assertEquals(180f, Math.abs(MathUtils.angleBetween(new Vector3(0, 0, 1), new Vector3(0, 0, -1))), EPS);
        // Angles in every quadrant give atan2 each sign of x and y.
        float[] degrees = {10, 80, 100, 170, 190, 260, 280, 350};
        for (float da : degrees) {
            for (float db : degrees) {
                Vector3 a = new Vector3((float) Math.cos(Math.toRadians(da)), 0, (float) Math.sin(Math.toRadians(da)));
                Vector3 b = new Vector3((float) Math.cos(Math.toRadians(db)), 0, (float) Math.sin(Math.toRadians(db)));
                float angle = MathUtils.angleBetween(a, b);
                assertTrue(angle > -180.01f && angle < 180.01f);
                Transform t = new Transform();
                t.postRotate(angle, 0, 1, 0);
                // Rotating b by the result about +Y must land on a.
                assertVector(a.x, 0, a.z, apply(t, b.x, b.y, b.z, 0));
            }
        }
    }

    @Test
    public void clampAndRound() {
        assertEquals(1, MathUtils.clamp(-3, 1, 12));
        assertEquals(7, MathUtils.clamp(7, 1, 12));
        assertEquals(12, MathUtils.clamp(13, 1, 12));
        assertEquals(-45f, MathUtils.clamp(-50.5f, -45f, 45f), 0f);
        assertEquals(0.25f, MathUtils.clamp(0.25f, -1f, 1f), 0f);
        assertEquals(1f, MathUtils.clamp(1.5f, -1f, 1f), 0f);
        assertEquals(3, MathUtils.round(2.5f));
        assertEquals(2, MathUtils.round(2.49f));
        assertEquals(0, MathUtils.round(0.2f));
        // round is floor(v + 0.5), so halves go up: -2.5 gives floor(-2.0) = -2, not -3.
        assertEquals(-2, MathUtils.round(-2.5f));
        assertEquals(-3, MathUtils.round(-2.51f));
    }

    @Test
    public void crossAndDifference() {
        MutableVector3 v = new MutableVector3();
        v.setCross(new Vector3(1, 0, 0), new Vector3(0, 1, 0));
        assertVector(0, 0, 1, v);
        v.setCross(new Vector3(0, 0, -2), new Vector3(0, 1, 0));
        assertVector(2, 0, 0, v);
        // (3*7 - 4*6, 4*5 - 2*7, 2*6 - 3*5) = (-3, 6, -3).
        v.setCross(new Vector3(2, 3, 4), new Vector3(5, 6, 7));
        assertVector(-3, 6, -3, v);
        v.setDifference(new Vector3(5, 1, -2), new Vector3(2, 3, 4));
        assertVector(3, -2, -6, v);
    }

    @Test
    public void normalizeAndLerp() {
        MutableVector3 v = new MutableVector3(3, 0, -4);
        v.normalize();
        assertVector(0.6f, 0, -0.8f, v);
        assertEquals(1f, v.length(), EPS);
        v = new MutableVector3();
        v.normalize();
        assertVector(0, 0, 0, v);
        Vector3 a = new Vector3(10, 0, -20);
        Vector3 b = new Vector3(-30, 8, 20);
        v.lerp(a, b, 0f);
        assertVector(10, 0, -20, v);
        v.lerp(a, b, 0.5f);
        assertVector(-10, 4, 0, v);
        v.lerp(a, b, 1f);
        assertVector(-30, 8, 20, v);
    }

    /** M3G cameras look down their -Z with +Y up. */
    @Test
    public void lookAtFacesTheTargetUpright() {
        // From (10, 20, 30) to (10, 14, 22) the difference is (0, -6, -8), length 10, so forward
        // is (0, -0.6, -0.8); right comes out as +X and up as right x forward = (0, 0.8, -0.6).
        Transform t = LookAt.lookAt(new Vector3(10, 20, 30), new Vector3(10, 14, 22));
        assertVector(10, 20, 30, apply(t, 0, 0, 0, 1));
        assertVector(0, -0.6f, -0.8f, apply(t, 0, 0, -1, 0));
        assertVector(0, 0.8f, -0.6f, apply(t, 0, 1, 0, 0));
        assertVector(1, 0, 0, apply(t, 1, 0, 0, 0));

        // Straight down, the cross with +Y is zero, so lookAt takes its -Z fallback: right (1, 0,
        // 0), up (0, 0, -1).
        t = LookAt.lookAt(new Vector3(5, 100, 5), new Vector3(5, 0, 5));
        assertVector(0, -1, 0, apply(t, 0, 0, -1, 0));
        assertVector(0, 0, -1, apply(t, 0, 1, 0, 0));
        assertVector(1, 0, 0, apply(t, 1, 0, 0, 0));
    }

    /** CourseData turns the green's tilt with a Transform and reads the direction from its translation. */
    @Test
    public void toVectorReadsTheTranslation() {
        Transform t = new Transform();
        t.postTranslate(1, 2, 3);
        float[] m = new float[16];
        // Transform.get fills the matrix row by row, so the translation sits at 3, 7 and 11.
        t.get(m);
        assertVector(1, 2, 3, MatrixUtils.toVector(m));
        t.setIdentity();
        // postRotate then postTranslate gives R times T, so the translation column is (0, 0, -1)
        // turned 90 degrees about Y, which is (-1, 0, 0).
        t.postRotate(90, 0, 1, 0);
        t.postTranslate(0, 0, -1);
        t.get(m);
        assertVector(-1, 0, 0, MatrixUtils.toVector(m));
    }
}
