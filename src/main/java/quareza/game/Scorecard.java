/*
 * Snapshot of one player's per-hole strokes and scores versus par. It copies the player's arrays
 * at construction, so later changes to the player do not alter it. It also carries the match type
 * and a rank that stays -1 until set.
 */
package quareza.game;

public class Scorecard {
	private int[] holeScores = new int[18];
    private int[] scoresVsPar = new int[18];
	private String playerName;
	private int matchType;
	private int rank = -1;

	Scorecard(Player sc, int matchType) {
		this.playerName = sc.getName();
        // The player's arrays must hold at least 18 entries.
        System.arraycopy(sc.getStrokeArray(), 0, holeScores, 0, holeScores.length);
        System.arraycopy(sc.getScoresVsPar(), 0, scoresVsPar, 0, scoresVsPar.length);
		this.matchType = matchType;
	}

    /**
     * Returns hole score within 1 .. 18
     * @param holeNumber Hole number 1..18
     */
	public int getScore(int holeNumber) {
		return holeScores[holeNumber - 1];
	}

    /**
     * Returns hole relative PAR within 1 .. 18
     * @param hole
     */
    public int getScoreVsPar(int hole) {
        return scoresVsPar[hole - 1];
    }
	
	public int getMatchType() {
		return matchType;
	}

	public String getPlayerName() {
		return playerName;
	}

	public int getTotal() {
		
		int total = 0;
		// Sums all 18 entries, so any unplayed hole contributes whatever value the player stored
		// for it.
		for (int i = 0; i < 18; i++) {
			total += holeScores[i];
		}
		
		return total;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}
	
	public final int getRank() {
		return rank;
	}
}
