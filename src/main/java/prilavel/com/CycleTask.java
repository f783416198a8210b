/*
 * A timer task that moves the loading animation's start angle by 6 on each tick, resets it to 360
 * once it reaches 0 or less, and repaints the animation's canvas.
 */
package prilavel.com;

import java.util.TimerTask;

final class CycleTask extends TimerTask {

	private final LoadingAnimation owner;

	public final void run() {
		
		if (LoadingAnimation.getStartAngle(owner) <= 0) {
			LoadingAnimation.resetStartAngle(owner, (short) 360);
		} else {
			LoadingAnimation.advanceAngle(owner, 6);
		}
		
		LoadingAnimation.getCanvas(owner).repaint();
	}

	public CycleTask(LoadingAnimation owner) {
		this.owner = owner;
	}
}
