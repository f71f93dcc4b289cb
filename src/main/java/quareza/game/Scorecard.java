package quareza.game;

public class Scorecard {
	private int[] holeScores = new int[18];
    private int[] holePars = new int[18];
	private String playerName;
	private int courseId;
	private int selectedHole = -1;

	Scorecard(Player sc, int courseId) {
		this.playerName = sc.getName();
        System.arraycopy(sc.getStrokeArray(), 0, holeScores, 0, holeScores.length);
        System.arraycopy(sc.getScoresVsPar(), 0, holePars, 0, holePars.length);
		this.courseId = courseId;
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
    public int getPar(int hole) {
        return holePars[hole - 1];
    }
	
	public int getCourseId() {
		return courseId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public int getTotal() {
		
		int total = 0;
		for (int i = 0; i < 18; i++) {
			total += holeScores[i];
		}
		
		return total;
	}

	public final void setSelectedHole(int hole) {
		this.selectedHole = hole;
	}
	
	public final int getSelectedHole() {
		return selectedHole;
	}
}
