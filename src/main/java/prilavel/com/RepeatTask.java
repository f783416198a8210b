package prilavel.com;

import java.util.TimerTask;

/**
 * The cursor blink of the text entry: each run switches between the cursor line and the cleared
 * strip and asks for one cursor draw.
 */
final class RepeatTask extends TimerTask {

	private final TextEntryCanvas screen;

	RepeatTask(TextEntryCanvas screen) {
		this.screen = screen;
	}

	public final void run() {
		TextEntryCanvas.setCursorLine(screen, !TextEntryCanvas.isCursorLine(screen));
		TextEntryCanvas.requestCursor(screen, true);
		screen.repaint();
	}
}
