/*
 * Loads a course's name and per-hole par from a bundled resource, picks a random starting wind,
 * and derives a per-hole green tilt vector from a fixed angle table. Scores become localized
 * labels by comparing strokes with par. Wind and tilt depend on the WindEnabled and
 * GreenTiltEnabled flags, so GameSettings must be filled before construction; otherwise both flags
 * read false and wind and tilt are zero. Hole numbers are 1-based throughout.
 */
package quareza.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Transform;

import common.misc.RandomUtil;
import common.vecmath.MathUtils;
import common.vecmath.MatrixUtils;
import common.vecmath.MutableVector3;
import common.vecmath.Vector3;
import quareza.common.GameSettings;

/**
 * This misc class manages meta info and other
 * non-time critical data about the course.
 */
public class CourseData {
	private int courseId;
	private String courseName; // name of the course
	/**
	 * Indexed by hole minus one, so getPar(1) reads entry 0.
	 */
	private int[] parValues = new int[18]; // par of each hole
	private MutableVector3 windVector; // wind direction
	private MutableVector3 greenTilt = null; // tilt vector of the green
	private int windStrength; // wind force
	// Per-hole angle used for the green tilt direction
	private final float[] greenTiltAngles = { 264.0f, 156.0f, 288.0f, 192.0f, 28.0f,
			164.0f, 17.0f, 336.0f, 341.0f, 121.0f, 111.0f, 277.0f, 73.0f, 64.0f,
            68.0f, 125.0f, 226.0f, 347.0f };

    public CourseData(int courseId) {
		this.courseId = courseId;	

        // If reading fails with an IOException, the course name stays null and every par stays 0.
        try {
            loadMeta();
		} catch (IOException e) {}

        // Java's % keeps the dividend's sign, so this gives -5..5. The absolute value gives 0..5,
        // and adding 2 gives 2..7 before randomizeWind adjusts it.
        windStrength = RandomUtil.nextRandomInt() % 6;
        windStrength = windStrength < 0 ? -windStrength : windStrength;
        windStrength += 2;
        randomizeWind();
	}
	    
    private void loadMeta() throws IOException {
		String metaPath = "/courses/" + courseId + "/meta.bin";		
		DataInputStream din = new DataInputStream(getClass().getResourceAsStream(metaPath));

		// The resource holds a modified-UTF name followed by exactly 18 signed par bytes, read in
		// that order.
		courseName = din.readUTF();
        for (int i = 0; i < 18; ++i) {
			parValues[i] = din.readByte();
		}
		
		din.close();
	}

	public int getCourseId() {
		return courseId;
	}

	public int getPar(int hole) {
		return parValues[hole - 1];
	}

	public int getWindStrength() {
		return this.windStrength;
	}

	public MutableVector3 getWindVector() {
		return this.windVector;
	}
	
	public static String holePath(int courseId, int hole) {
		return "/courses/" + courseId + "/holes/" + hole + "/";
	}
	
	 /**
     * Gets the name of the achievement for the specified
     * hole number and stroke count.
     * @param hole
     * @param score
     */
	public String getScoreName(int hole, int score) {
		// A hole in one is tested first, so on a par 3 a score of 1 (difference -2) gets the
		// hole-in-one text rather than the -2 text.
		int diffFromPar = score - getPar(hole);

		// Hole in 1
		if (score == 1) {
			return GameSettings.getText(31);

		} else if (diffFromPar == -3) {
			return GameSettings.getText(22);

		} else if (diffFromPar == -2) {
			return GameSettings.getText(23);

		} else if (diffFromPar == -1) {
			return GameSettings.getText(19);
			
		} else if (diffFromPar == 0) {
			return GameSettings.getText(35);

		} else if (diffFromPar == 1) {
			return GameSettings.getText(20);

		} else if (diffFromPar == 2) {
			return GameSettings.getText(21);

		} else if (diffFromPar == 3) {
			return GameSettings.getText(40);

		} else if (diffFromPar == 4) {
			return GameSettings.getText(36);

		} else {
			// Any other difference, such as -4 or +5, falls through to this text.
			return GameSettings.getText(18);
		}
	}
	
	public MutableVector3 getGreenTilt(int hole) {
		if (!GameSettings.getFlag("GreenTiltEnabled")) {
			return new MutableVector3(0, 0, 0);
		}
		
		// Builds a rotation about Y by the hole's angle (Transform takes degrees), then a unit
		// translation along -Z. MatrixUtils.toVector turns the resulting 4x4 matrix into the tilt
		// direction.
		Transform t = new Transform();
		t.setIdentity();
		t.postRotate(getGreenTiltAngle(hole), 0, 1, 0);
		t.postTranslate(0, 0, -1);
		
		float[] v = new float[16];
		t.get(v);
		
		// The same field is overwritten on every call, and the caller receives that instance.
		greenTilt = MatrixUtils.toVector(v);
		
		greenTilt.normalize();
		// The length becomes GreenTiltMaxValue as a fraction; a setting of 30 gives a vector of
		// length 0.3.
		greenTilt.scale(getGreenTiltMax(hole));
		
		return greenTilt;
	}
	
	public void randomizeWind() {
		if (GameSettings.getFlag("WindEnabled")) {
			// Each horizontal component starts in -99..99 and Y is 0, so after normalizing the
			// wind lies flat in the XZ plane.
			windVector = new MutableVector3(
					RandomUtil.nextRandomInt() % 100,
					0,
					RandomUtil.nextRandomInt() % 100);
			windVector.normalize();
			// Adds a step in -2..2 to the current strength, then clamps the result to 1..12.
			// Repeated calls let the strength drift from its previous value.
			windStrength += RandomUtil.nextRandomInt() % 3;
			windStrength = MathUtils.clamp(windStrength, 1, 12);
		} else {
			windVector = new MutableVector3(0, 0, 0);
			windStrength = 0;
		}
	}
	
	public void setWind(int strength, Vector3 orientation) {
		windStrength = strength;
		// A new vector is built from the orientation, so later changes to the caller's vector do
		// not reach this one.
		windVector = new MutableVector3(orientation);
	}
	
	public float getGreenTiltMax(int hole) {
		if (!GameSettings.getFlag("GreenTiltEnabled"))
			return 0;
		return 1.0f*GameSettings.getPercent("GreenTiltMaxValue") ;
	}
	
	public float getGreenTiltAngle(int holeNum) {
		// Hole 1..18 maps to entries 0..17.
		return greenTiltAngles[holeNum-1];
	}
}
