/*
 * Finds the launch speed that makes a shot land at the wanted distance, then moves the ball in
 * real time until it stops, drops into the cup, or reaches water or out of bounds. launch runs its
 * own fixed-step trial flights with a halving search over the speed, then scales ballVelocity by
 * the best result. The caller then calls step repeatedly until it returns false, and reads the
 * outcome from isHoled, isHazard and isOutOfBounds. step moves from flight to rolling after the
 * last weak bounce. setHookSlice turns on in-air curving and trims speed on its first call. The
 * getters return the internal mutable vectors, so callers can change the ball's state directly.
 */
package quareza.physics;

import common.misc.RandomUtil;
import common.vecmath.MathUtils;
import common.vecmath.MutableVector3;
import common.vecmath.Vector3;

import quareza.common.GameSettings;
import quareza.game.HeightMap;
import quareza.game.TreeVisibility;

import java.util.Enumeration;

/**
 * <p>Predicts the power of a shot and simulates the ball afterwards.
 * It has two modes:
 * <ol>
 * <li>In the air mode, where the velocity is affected by gravity, wind and
 * hook/slice, and trees can deflect the ball.</li>
 * <li>In the rolling (rough, fairway, bunker, green) mode, where the friction is adjusted according
 * to the type of terrain and the cup can catch the ball.</li>
 * </ol>
 */
public class ShotPhysics {
    private TreeVisibility trees;
    private HeightMap terrain;

    private MutableVector3 ballPosition = new MutableVector3();
    private MutableVector3 startPosition = new MutableVector3();
    private MutableVector3 ballVelocity = new MutableVector3();
    private MutableVector3 gravity = new MutableVector3(0, -9.8f, 0);
    /**
     * Acceleration per second, added in step only while the ball is more than 3 units high.
     */
    private MutableVector3 windForce = new MutableVector3();
    /**
     * Horizontal green-tilt acceleration. It is applied while rolling on green, or while airborne
     * over green below height 1.
     */
    private MutableVector3 slopeForce = new MutableVector3();
    /**
     * Unit vector at right angles to the start-to-flag line in the horizontal plane; hook or slice
     * pushes along it.
     */
    private MutableVector3 hookDirection = new MutableVector3();
    private float hookSlice, hookSliceForce;
    private boolean putt, rolling, hazard;
    private long lastTime, startTime;
    private boolean holed, moving, outOfBounds, hookSliceApplied;
    private boolean ballMoving;

    public ShotPhysics(TreeVisibility trees, HeightMap terrain) {
        this.trees = trees;
        this.terrain = terrain;
    }

    /**
     * Launches ball from player position.
     */
    public void launch(MutableVector3 playerPosition,
                       MutableVector3 playerDirection, float maxLength, float hookSlice,
                       float powerRatio, float loft, int windStrength,
                       MutableVector3 windDir, MutableVector3 slopeDir,
                       boolean putt) {
        // Launch angle in degrees is the loft plus 25, taken down in steps of 10 while above 80.
        // For example, a loft of 60 gives 85, which becomes 75.
        float TEE_ANGLE = 25;
        float angle = loft + TEE_ANGLE;
        final float PER_SHOT_ANGLE = 10;
        while (angle > 80)
            angle -= PER_SHOT_ANGLE;
        RandomUtil.debugLog("angle=" + angle);
        RandomUtil.debugLog("maxlength=" + maxLength);
        RandomUtil.debugLog("pos=" + playerPosition);
        RandomUtil.debugLog("direction=" + playerDirection);
        RandomUtil.debugLog("force=" + powerRatio);
        RandomUtil.debugLog("putt=" + putt);
        RandomUtil.debugLog("wind=" + windDir);
        RandomUtil.debugLog("windstrength=" + windStrength);
        RandomUtil.debugLog("hook/slice=" + hookSlice);
        RandomUtil.debugLog("flag=" + trees.getFlagPosition());

        // Target distance to the resting point; a power ratio of 0.5 halves the club's maximum.
        maxLength *= powerRatio;
        RandomUtil.debugLog("maxlength corrected=" + maxLength);

        ballPosition.set(playerPosition);
        startPosition.set(playerPosition);
        // The aim is flattened and normalised, so only the horizontal heading is kept; the
        // vertical part is added below from the angle.
        ballVelocity.set(playerDirection);
        ballVelocity.y = 0;
        ballVelocity.normalize();

        this.hookSlice = hookSlice;
        this.putt = putt;
        rolling = putt;
        hazard = false;
        moving = false;
        outOfBounds = false;
        MutableVector3 up = new MutableVector3(0, 1, 0);
        MutableVector3 dif = new MutableVector3();
        dif.set(trees.getFlagPosition());
        dif.subtract(startPosition);
        // The cross product with straight up gives a horizontal vector at right angles to the line
        // to the flag, used as the hook/slice push direction.
        hookDirection.setCross(dif, up);
        hookDirection.normalize();
        hookSliceForce = GameSettings.getPercent("HookSliceForce");
        hookSliceApplied = false;
        windForce.set(windDir);
        // The wind direction is scaled by strength times the WindAdjust percentage. The result is
        // an acceleration, not a displacement.
        windForce.scale(windStrength
                * GameSettings.getPercent("WindAdjust"));
        // The vertical part is zeroed so the slope only pushes the ball sideways across the green.
        slopeForce.set(slopeDir);
        slopeForce.y = 0;
        slopeForce.scale(GameSettings.getPercent("GreenTiltAdjust"));

        if (!this.putt) {
            // Adds sin(angle), with degrees turned to radians using 3.14, on top of the unit
            // horizontal heading, so the launch vector is longer than 1. The search's power
            // multiplies this whole vector.
            ballVelocity.y = (float) Math.sin(angle * 3.14f / 180.0);
        }

        MutableVector3 end = new MutableVector3();
        MutableVector3 direction = new MutableVector3();
        MutableVector3 frameDir = new MutableVector3();
        MutableVector3 accel = new MutableVector3();
        MutableVector3 frameAccel = new MutableVector3();
        float dist;

        // Fixed 0.04 s timestep for the trial flights. This keeps the search's result independent
        // of frame rate, unlike step, which uses wall-clock time.
        float EPSILON = 0.04f;
        float error = Float.MAX_VALUE;
        // lowPower and highPower bracket the search; a highPower of 0 means no shot has yet gone
        // too far. The search starts at 35.
        float lowPower = 0, highPower = 0, power = 35, bestPower = power;
        int i = 0;
        // Gravity per trial frame, worked out once because the timestep is constant.
        frameAccel.set(gravity);
        frameAccel.scale(EPSILON);
        while (i < 10) {
            RandomUtil.debugLog("Attempting power=" + power);

            end.set(ballPosition);
            end.y = 0.01f;
            direction.set(ballVelocity);
            direction.scale(power);
            if (!this.putt) {
                // SIMULATE HERE TO KNOW THE POWER WE ACTUALLY GET !!!!
                boolean loop = false;
                // The trial flight always uses fairway bounce values, whatever the real landing
                // surface turns out to be.
                float spd_adjust = GameSettings
                        .getPercent("BounceSpeedAdjustFairway");
                float bounce_adjust = GameSettings
                        .getPercent("BounceAdjustFairway");
                float sp_threshold = GameSettings
                        .getPercent("MinBallBounceSpeed");
                while (!loop) {
                    direction.add(frameAccel);
                    frameDir.set(direction);
                    frameDir.scale(EPSILON);
                    end.add(frameDir);
                    // On ground contact, speed is cut by the fairway factor, the vertical part is
                    // cut further, and the vertical part is reflected upward. The trial ends when
                    // the upward speed after the bounce falls below MinBallBounceSpeed. Distance
                    // is measured at that point; the roll after it is not simulated.
                    if (end.y < 0) {  // Bounced !
                        MutableVector3 ref = new MutableVector3(ballPosition);
                        ref.subtract(end);
                        RandomUtil.debugLog("Bounce at " + ref.length());
                        direction.scale(spd_adjust);
                        direction.y *= bounce_adjust;
                        end.y = 0f;
                        direction.y = -direction.y;
                        // Stop condition : not bounce high enough
                        if (direction.y < sp_threshold) {
                            RandomUtil.debugLog("Done");
                            loop = true;
                        }
                    }
                }
                // We have the direction where the ball starts rolling
                // now check again for distance
            } else {
                // Moving in inertia a bit until it stops
                while (direction.length() > GameSettings
                        .getPercent("BallInertiaThresholdGreen")) {
                    frameDir.set(direction);
                    frameDir.scale(EPSILON);
                    end.add(frameDir);
                    // The putt slows in proportion to its own speed each trial frame, giving
                    // exponential decay. It stops once its speed is below the green inertia
                    // threshold.
                    accel.setNegated(direction);
                    accel.scale(GameSettings
                            .getPercent("SpeedAdjustGreen"));
                    accel.scale(EPSILON);
                    direction.add(accel);
                }
            }
            // We should now be at the end position of the trajectory
            // let's check that against the requested distance
            // and adjust if it's too sort or too far
            MutableVector3 delta = new MutableVector3(ballPosition);
            // Straight-line distance from the start to where the trial ended, compared with the
            // target to steer the search.
            delta.subtract(end);
            dist = delta.length();
            float diff = Math.abs(dist - maxLength);
            RandomUtil.debugLog("Dist=" + dist + " (" + maxLength
                    + ")");
            if (diff < error) {
                // That seems closer to a good distance
                error = diff;
                bestPower = power;
                // get the best otherwise we're stuck with something
                // above/below
                if (!this.putt && error < 10) {
                    // A shot that is not a putt takes the first result within 10 units. Putts
                    // always run all 10 attempts and keep the closest.
                    RandomUtil.debugLog("We have a perfect match!");
                    break;
                }
            }
            // Too far: this power becomes the upper bound and the next try is halfway down to
            // lowPower. For example, if 70 overshoots with a lowPower of 35, the next try is 52.5.
            if (dist > maxLength) {
                highPower = power;
                power = (float) (power - ((power - lowPower) / 2.0));
            } else {
                lowPower = power;
                if (highPower > 0) {
                    power = (float) (power + ((highPower - power) / 2.0));
                } else {
                    // No overshoot seen yet, so the power doubles: 35, then 70, then 140, until a
                    // trial passes the target.
                    power = (float) (power * 2.0);
                }
            }
            i++;
        }
        RandomUtil.debugLog("Perfect shot power: " + bestPower);
        // Uses the same vector the trials scaled, so the real shot starts with the speed the
        // search measured.
        ballVelocity.scale(bestPower);
        ballPosition.y = 0f;
        holed = false;

        RandomUtil.debugLog("initial pos=" + ballPosition);
        RandomUtil.debugLog("initial dir=" + ballVelocity + " length="
                + ballVelocity.length());
        // Starts the clock so the first step's dt counts only from the end of the search.
        lastTime = System.currentTimeMillis();
        startTime = lastTime;
    }

    /**
     * Advances the ball by one frame of real elapsed time. It returns false once the ball has
     * stopped, been holed, or reached water or out of bounds; the flags say which.
     */
    public boolean step() {
        boolean loop = true;
        long now = System.currentTimeMillis();
        // Elapsed seconds since the last step, launch or resetTimer. A long pause gives one large
        // jump.
        float dt = (now - lastTime) / 1000.0f;
        lastTime = now;
        float spd_adjust = 1f, bounce_adjust = 1f;

        MutableVector3 frameDir = new MutableVector3();
        MutableVector3 frameAccel = new MutableVector3();

        // Position moves with the velocity from before this frame's accelerations, which are
        // applied afterwards.
        frameDir.set(ballVelocity);
        frameDir.scale(dt);
        ballPosition.add(frameDir);

        if (ballPosition.y > 3) {
            frameAccel.set(windForce);
            frameAccel.scale(dt);
            ballVelocity.add(frameAccel);
            // Curving starts only after setHookSlice and once the vertical speed is below 2. It
            // grows with speed: at speed 40 the push is hookSlice × force × dt × 2.
            if (ballVelocity.y < 2 && hookSliceApplied) {
                frameAccel.set(hookDirection);
                frameAccel.scale(hookSlice * hookSliceForce * dt
                        * ballVelocity.length() / 20);
                ballVelocity.add(frameAccel);
            }
        }

        // The surface is looked up by horizontal position only. Codes 0–4 and 127 are handled
        // below.
        int terrainType = terrain.surfaceAtXyz(ballPosition.x, 0, ballPosition.z);

        // While rolling, friction takes off velocity × factor × dt each frame. For example, a
        // factor of 0.5 at dt 0.05 removes 2.5% of the speed. Water, out-of-bounds and unlisted
        // codes give no friction here.
        if (rolling) {
            spd_adjust = 0;
            switch (terrainType) {
            case 0: // rough
                spd_adjust = GameSettings.getPercent("SpeedAdjustRough");
                break;
            case 1: // fairway
                spd_adjust = GameSettings.getPercent("SpeedAdjustFairway");
                break;
            case 2: // bunker
                spd_adjust = GameSettings.getPercent("SpeedAdjustBunker");
                break;
            case 3: // green
                // Now we need to adjust speed based on the slope
                frameAccel.set(slopeForce);
                frameAccel.scale(dt);
                ballVelocity.add(frameAccel);
                spd_adjust = GameSettings.getPercent("SpeedAdjustGreen");
                break;
            case 4: // water
            case 127: // out of bounds
                spd_adjust = 0f;
                break;
            }
            frameAccel.setNegated(ballVelocity);
            frameAccel.scale(spd_adjust * dt);
            ballVelocity.add(frameAccel);
        } else {
            // In flight, gravity always applies. Green slope is added only close to the ground.
            frameAccel.set(gravity);
            frameAccel.scale(dt);
            ballVelocity.add(frameAccel);
            if (terrainType == 3) {
                if (ballPosition.y < 1) {
                    frameAccel.set(slopeForce);
                    frameAccel.scale(dt);
                    ballVelocity.add(frameAccel);
                }
            }
        }

        // Bounced ?
        if (ballPosition.y <= 0) {
            // Once rolling, the ball's y stays at 0, so this block runs every frame. That keeps
            // the hazard checks and the stop threshold active throughout the roll.
            moving = true;
            RandomUtil.debugLog("framedir=" + frameDir + " length="
                    + frameDir.length());
            RandomUtil.debugLog("dir=" + ballVelocity + " length="
                    + ballVelocity.length());
            // in case we're dealing with green mode
            float threshold = GameSettings
                    .getPercent("BallInertiaThreshold");
            // Picks bounce losses and the stop threshold by surface. Unlisted codes keep both
            // factors at 1, so an airborne ball bounces with no loss. Water and out of bounds end
            // the shot at once.
            switch (terrainType) {
            case 0: // rough
                spd_adjust = GameSettings
                        .getPercent("BounceSpeedAdjustRough");
                bounce_adjust = GameSettings.getPercent("BounceAdjustRough");
                break;
            case 1: // fairway
                spd_adjust = GameSettings
                        .getPercent("BounceSpeedAdjustFairway");
                bounce_adjust = GameSettings
                        .getPercent("BounceAdjustFairway");
                break;
            case 2: // bunker
                spd_adjust = GameSettings
                        .getPercent("BounceSpeedAdjustBunker");
                bounce_adjust = GameSettings.getPercent("BounceAdjustBunker");
                break;
            case 3: // green
                spd_adjust = GameSettings
                        .getPercent("BounceSpeedAdjustGreen");
                bounce_adjust = GameSettings.getPercent("BounceAdjustGreen");
                threshold = GameSettings.getPercent("BallInertiaThresholdGreen");
                break;
            case 4: // water
                hazard = true;
                loop = false;
                break;
            case 127: // out of bounds
                outOfBounds = true;
                loop = false;
                break;
            }
            // A rolling ball is not bounced again; only a ball still in flight is scaled, grounded
            // and reflected.
            if (!rolling) {
                ballVelocity.scale(spd_adjust);
                ballVelocity.y = ballVelocity.y * bounce_adjust;
                ballPosition.y = 0f;
                ballVelocity.y = -ballVelocity.y;
            }
            // If the reflected upward speed is too small, the ball switches to rolling and its
            // vertical speed is dropped for good.
            if (ballVelocity.y < GameSettings
                    .getPercent("MinBallBounceSpeed")
                    && !rolling) {
                RandomUtil.debugLog("Moving to a rolling state...");
                rolling = true;
                ballVelocity.y = 0f;
            }
            // The stop test runs on bounces too, so a slow landing can end the shot without any
            // rolling.
            if (ballVelocity.length() < threshold) {
                loop = false;
            }

            // frameAccel is reused only to log the distance travelled from the start.
            frameAccel.set(ballPosition);
            frameAccel.subtract(startPosition);
            RandomUtil.debugLog("distance=" + frameAccel.length());
        }

        // check hole
        if (loop) {
            // Only shots still moving are checked: rolling balls against the cup, airborne balls
            // against trees.
            MutableVector3 posdiff = new MutableVector3();
            MutableVector3 flagPos = new MutableVector3(trees.
                    getFlagPosition());
            if (rolling) {
                posdiff.set(flagPos);
                posdiff.subtract(ballPosition);
                float dist = posdiff.length();
                // A ball inside CupRadius drops only when slower than CupMaxSpeed. A faster ball
                // passes over and keeps rolling.
                if (dist < GameSettings.getPercent("CupRadius")) {
                    if (ballVelocity.length() < GameSettings
                            .getPercent("CupMaxSpeed")) {
                        RandomUtil.debugLog("We have hit!");
                        holed = true;
                        loop = false;
                    } else {
                        // too fast to drop in
                        RandomUtil.debugLog("Too hard!");
                    }
                } else if (dist < GameSettings
                        .getPercent("CupRadiusDeviation")) {
                    // get sucked in the hole
                    posdiff.scale(GameSettings.getInt("CupDeviation") / 1000f);
                    // Inside the wider radius, the pull is the offset to the flag times
                    // CupDeviation/1000. For example, 50 at a distance of 0.4 adds 0.02 toward the
                    // cup each frame.
                    ballVelocity.add(posdiff);
                    RandomUtil.debugLog("Deviating...");
                }
            } else {
                // Trees are tested only while airborne, against every listed position of each tree
                // type.
                for (int id = 0; id < trees.getTreeCount(); id++) {
                    float treeRadius = trees.getTreeRadius(id);
                    float treeHeight = trees.getTreeHeight(id);
                    Enumeration en = trees.getVisibleTrees(id).elements();
                    while (en.hasMoreElements()) {
                        Vector3 treePos = (Vector3) en.nextElement();
                        // We'll use only the x,z scalar values since height is irrelevant
                        // there
                        posdiff.set(ballPosition);
                        posdiff.y = 0f;
                        posdiff.subtract(treePos);
                        // A hit needs the ball within the tree's radius of the trunk and lower
                        // than the tree. The ball's own height is zeroed before the trunk position
                        // is subtracted.
                        if (posdiff.length() < treeRadius) {
                            if (ballPosition.y < treeHeight) {
                                RandomUtil.debugLog("TREE HIT!");
                                RandomUtil.debugLog("dist="
                                        + posdiff.length());
                                RandomUtil.debugLog("dist=" + posdiff);
                                RandomUtil.debugLog("treePos=" + treePos);
                                RandomUtil.debugLog("ballPos=" + ballPosition);
                                // Pushes the ball 0.1 past the trunk radius, along the line from
                                // the trunk, keeping its height. Without this it would stay inside
                                // and be hit again next frame.
                                posdiff.normalize();
                                posdiff.scale(treeRadius + 0.1f);
                                float tempY = ballPosition.y;
                                ballPosition.set(treePos);
                                ballPosition.add(posdiff);
                                ballPosition.y = tempY;
                                posdiff.normalize();
                                // The velocity is replaced, not reflected: it points away from the
                                // trunk at 10% of the speed before the hit.
                                posdiff.scale(ballVelocity.length() * 0.1f);
                                ballVelocity.set(posdiff); // bounced back a bit
                                RandomUtil.debugLog("new ballPos=" + ballPosition);
                                RandomUtil.debugLog("new ballDirection=" + ballVelocity);
                            }
                        }
                    }
                }
            }
        }

        // Cached so isBallMoving reports the last step's result without advancing the simulation.
        ballMoving = loop;
        return loop;
    }

    public MutableVector3 getBallPosition() {
        return ballPosition;
    }

    public MutableVector3 getBallVelocity() {
        return ballVelocity;
    }

    public boolean isHazard() {
        return hazard;
    }

    public boolean isHoled() {
        return holed;
    }

    public boolean isOutOfBounds() {
        return outOfBounds;
    }

    /**
     * Restarts the frame clock so time spent outside step, such as a pause, is not fed into the
     * next dt.
     */
    public void resetTimer() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * Moves the ball only; velocity and the rolling or outcome flags stay as they were.
     */
    public void placeBall(Vector3 position) {
        ballPosition.set(position);
    }

    public boolean isBallMoving() {
        return ballMoving;
    }

    /**
     * Only the first call after launch slows the ball, by 1 − 0.15·|hs|; for example, hs = 1
     * leaves 85% speed. Later calls just change the curve strength used in step.
     */
    public void setHookSlice(float hs) {
        this.hookSlice = hs;
        // some slice / hook ?
        if (!hookSliceApplied) { // affect shot
            float spd_scale = 1f - MathUtils
                    .abs(hookSlice) * 0.15f;
            ballVelocity.scale(spd_scale);
            System.out.println("spd_scale " + spd_scale);
        }
        hookSliceApplied = true;
    }

    /**
     * Clears the hazard and holed flags only; outOfBounds and rolling keep their values until the
     * next launch.
     */
    public void reset() {
        hazard = false;
        holed = false;
    }
}
