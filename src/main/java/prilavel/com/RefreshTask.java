/*
 * A timer task that ends a pending key on the text entry screen. It hides the candidates, commits
 * the last key, resumes list scrolling, resets the key index to 0 and repaints.
 */
package prilavel.com;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

	private final TextEntryCanvas screen;

	public final void run() {
		
		TextEntryCanvas.hideCandidates(screen, false);
		TextEntryCanvas.commitKey(screen, TextEntryCanvas.getLastKey(screen), false);
		TextEntryCanvas.getSelectOption(screen).resumeScroll();
		TextEntryCanvas.resetKeyIndex(screen, 0);
		
		screen.repaint();
	}

	public RefreshTask(TextEntryCanvas theScreen) {
		this.screen = theScreen;
	}
}
