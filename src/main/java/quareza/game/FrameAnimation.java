/*
 * Plays a sequence of frames over a fixed duration by mapping elapsed wall-clock time to a frame
 * index. It marks the animation finished once the finish frame is reached and plays a named sound
 * once per run at a chosen frame. restart must be called before getFrame to set the start time.
 */
package quareza.game;

class FrameAnimation {

	private int[] frames;
	private int finishFrame;
	private int currentFrame;
	private boolean finished;
	private long startTime;
	private long duration;
	private String soundName;
	private int soundFrame;
	private boolean soundPlayed;
	
	FrameAnimation(int[] frames, int finishFrame, int soundFrame, String soundName, long duration) {
		this.frames = frames;
		this.finishFrame = finishFrame;
		this.duration = duration;
		this.soundFrame = soundFrame;
		this.soundName = soundName;
		this.soundPlayed = false;
	}
	
	void restart() {
		startTime = System.currentTimeMillis();
		finished = false;
		soundPlayed = false;
	}
	
	int getFrame() {
		long curTime = System.currentTimeMillis();
		int numFrames = frames.length;
		
		// With duration 1000 ms and finishFrame 10, 500 ms elapsed gives index 5. The index keeps
		// growing past finishFrame until it is clamped to the last frame.
		currentFrame = (int) (((float)(curTime - startTime) / duration) * finishFrame);
		if (currentFrame >= numFrames) {
			currentFrame = numFrames-1;
		}
		
		if (currentFrame >= finishFrame && !finished) {
			finished = true;
		}
		
		if (currentFrame >= soundFrame && !soundPlayed) {
			SoundManager.play(soundName);
			soundPlayed = true;
		}
		
		return frames[currentFrame];
	}
	
	boolean isFinished() {
		return finished;
	}
	
	boolean isAtEnd() {
		return (currentFrame == frames.length-1);
	}
	
}
