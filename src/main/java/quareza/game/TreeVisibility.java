/*
 * Filters tree positions by their distance from the ball. The constructor counts the keys starting
 * with "tree" in the course object table. updateVisibleTrees then walks the groups tree0 up to
 * that count, keeps the positions farther from the ball than a configured threshold, and stores
 * them under the same key. getVisibleTrees works only after a first update, because the result
 * table is created there. The same table also supplies the flag position.
 */
package quareza.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import common.vecmath.MutableVector3;
import common.vecmath.Vector3;
import quareza.common.GameSettings;

public class TreeVisibility 
{
	TreeVisibility( Hashtable objects )
	{
		this.objects = objects;
		Enumeration e = this.objects.keys();
		// count up the trees
		while ( e.hasMoreElements() )
		{
			String key = (String)e.nextElement();
			// Every key with this prefix is counted, so the groups must be named exactly tree0 to
			// treeN-1 for updateVisibleTrees to find each one.
			if ( key.startsWith("tree") )
				++treeCount;
		}
	}

	public int getTreeCount() { return treeCount; }

	public Vector getVisibleTrees(int treeIndex)
	{
		return (Vector)visibleTrees.get( "tree" + treeIndex );
	}

	public float getTreeRadius( int treeNum )
	{
		return treeRadii[treeNum];
	}
	
	public float getTreeHeight( int treeNum )
	{
		return treeHeights[treeNum];
	}
	
	public Vector3 getFlagPosition()
	{
		return (Vector3)objects.get("flag");
	}

	public void updateVisibleTrees( Vector3 ballPosition )
	{
		// The table is created on the first update and reused after that. Each call replaces every
		// group's list.
		if ( visibleTrees == null ) visibleTrees = new Hashtable();
		
		float threshold = GameSettings.getInt("TreeVisibilityThreshold");

		// keep the trees of each group that are farther from the ball than the threshold
		for ( int i = 0; i < treeCount; ++ i )
		{
			String key = "tree" +i;
			Vector group = (Vector)objects.get(key);
			Enumeration objs = group.elements();
			Vector treesAdded = new Vector( group.size() );
			while ( objs.hasMoreElements() )
			{
				Vector3 treePos = (Vector3)objs.nextElement();
				// The test is strictly greater, so a tree exactly at the threshold is left out.
				if ( isBeyondDistance(treePos,ballPosition,threshold) ) 
				{
					treesAdded.addElement(treePos);
				}
			}
			visibleTrees.put( key, treesAdded );
		}
	}

	private boolean isBeyondDistance( Vector3 treePos, Vector3 ballPos, float limit )
	{
		MutableVector3 diff = new MutableVector3( treePos );
		diff.subtract(ballPos);
		// Compares the true length, not the squared length, against the limit.
		return diff.length() > limit;
	}
	
	private Hashtable objects;
	private Hashtable visibleTrees;
	private int treeCount = 0;
	/**
	 * Holds four entries with the same value, so valid tree numbers are 0 to 3.
	 */
	private float[] treeRadii = new float[] 
	{ GameSettings.getPercent("TreeCollisionRadius_F"), 
		                                                   GameSettings.getPercent("TreeCollisionRadius_F"), 
		                                                   GameSettings.getPercent("TreeCollisionRadius_F"), 
		                                                   GameSettings.getPercent("TreeCollisionRadius_F") };
	private float[] treeHeights = new float[] 
	{ GameSettings.getPercent("TreeCollisionHeight_F"), 
		                                                  GameSettings.getPercent("TreeCollisionHeight_F"), 
		                                                  GameSettings.getPercent("TreeCollisionHeight_F"), 
		                                                  GameSettings.getPercent("TreeCollisionHeight_F") };

}
