/*
 * Turns the direction from the ball to the flag into an aiming direction plus a player-controlled
 * offset. aimAndAdjust is the per-frame entry point. It measures the flag direction against the -Z
 * axis and passes both that angle and the angle with the offset added to the scene's aim arrows.
 * When asked to, it also steps the offset from the left and right keys. The offset (aimAngle) and
 * its rate (aimSpeed) persist between frames until resetAim clears the angle, and
 * getRotatedAimDirection applies the same offset as a rotation about the vertical axis.
 */
package quareza.game;

import javax.microedition.m3g.Transform;

import common.device.DeviceScreen;
import common.vecmath.MathUtils;
import common.vecmath.MutableVector3;
import common.vecmath.Vector3;
import quareza.common.GameSettings;
import quareza.scene.RenderStates;

public class AimController 
{
	/**
	 * Creates a new AimController 
	 * @param scene 
	 */
	public AimController(RenderStates scene) 
	{
		this.scene = scene;
	}
	
	public void aimAtTarget(Vector3 ballPos, float distance )
	{
		aimAndAdjust( ballPos, distance, true );
	}
	
	public void aimAndAdjust(Vector3 ballPos, float distance, boolean adjust )
	{
		float angleToTarget = getAimAngle(ballPos);
		scene.updateAimArrows(ballPos, angleToTarget + aimAngle, angleToTarget, distance );
		scene.setArrowVisible( true );
		if ( adjust )
		{
			updateAim();
		}
	}
	
	public MutableVector3 getTargetVector( Vector3 ballPos )
	{
		MutableVector3 targetVector = new MutableVector3( scene.getFlagPosition() );
		targetVector.subtract( ballPos );
		targetVector.normalize();
		return targetVector;
	}
	
	public MutableVector3 getAimDirection(Vector3 ballPos )
	{
		return getRotatedAimDirection( ballPos, true );
	}
	
	public MutableVector3 getRotatedAimDirection(Vector3 ballPos,boolean takeIntoAccountRotation )
	{
		// Starting from identity means that, with rotation switched off, the normalized flag
		// direction comes back unchanged.
		Transform rotation = new Transform();
		rotation.setIdentity();
		if ( takeIntoAccountRotation )
		{
			// M3G's postRotate takes degrees, so aimAngle is a yaw offset in degrees about the Y
			// axis.
			rotation.postRotate( aimAngle,0f, 1f, 0f );			
		}
		
		MutableVector3 targetVector = getTargetVector( ballPos );
		
		// A w of 0 marks a direction, so only the rotation part of the transform acts on it.
		float[] vector = new float[]{ targetVector.x, targetVector.y, targetVector.z, 0f };
		rotation.transform( vector );			
		return new MutableVector3( vector[0], vector[1], vector[2] );
	}
	
	public float getAimAngle(Vector3 ballPos )
	{
		return MathUtils.angleBetween( getTargetVector(ballPos), new MutableVector3( 0, 0, -1));
	}


	public void resetAim()
	{
		aimAngle = 0;
		scene.setArrowVisible( false );
	}

	private void updateAim()
	{
		float aimIncrement = GameSettings.getPercent("AimingSpeedDelta_F");
		float aimMax = GameSettings.getPercent("AimingSpeedMax_F");
		float aimDecrement = GameSettings.getPercent("AimingSpeedFalloff_F");


		if ( DeviceScreen.isLeftPressed() )
		{
			aimSpeed += aimIncrement;
		}
		else if ( DeviceScreen.isRightPressed() )
		{
			aimSpeed -= aimIncrement;
		}
		// Speed is clamped before it is added. With a delta of 0.5 and a max of 2, holding left
		// for five frames gives speeds 0.5, 1, 1.5, 2, 2 and turns the aim by 7.
		aimSpeed = MathUtils.clamp( aimSpeed, -aimMax, aimMax );
		aimAngle += aimSpeed;

		// apply falloff to speed
		if ( DeviceScreen.noKeysPressed() )
		{
			// Falloff applies only while nothing is pressed, so the aim keeps drifting as the
			// speed decays.
			aimSpeed *= aimDecrement; 
		}

		int maxAimAngle = GameSettings.getInt("AimingMaxAngle");		
		// The offset stays within plus or minus AimingMaxAngle, however long a key is held.
		aimAngle = MathUtils.clamp( aimAngle, -maxAimAngle, maxAimAngle );
	}
	
	private RenderStates scene;
	private float aimAngle = 0;
	private float aimSpeed = 0;
}
