package prilavel.com;

import java.util.TimerTask;

// Toggles the owner's visibility flag and repaints its canvas
final class BlinkTask extends TimerTask
{
	private final BlinkScreen owner;
	
	BlinkTask(BlinkScreen screen) {
		owner = screen;
	}
	
	public final void run() {
		// Each run flips visibility, so the canvas alternates every period.
		BlinkScreen.setVisible(owner, !BlinkScreen.isVisible(owner));
		BlinkScreen.getCanvas(owner).repaint();
	}
}
