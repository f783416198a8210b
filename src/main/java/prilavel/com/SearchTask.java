package prilavel.com;

import java.util.TimerTask;

/**
 * The search of the text entry. It splits the typed text into words and reads the pages from
 * getFirstPage to getLastPage in order; a page matches when it holds the term (match mode 0),
 * every word (1) or any word (2). The matching pages become the list's rows, and a dialog gives
 * their count. stopTask ends it early with the pages found so far.
 */
final class SearchTask extends TimerTask {

	private final TextEntryCanvas screen;
	private volatile boolean stopped = false;

	SearchTask(TextEntryCanvas screen) {
		this.screen = screen;
	}

	static void stopTask(SearchTask task) {
		if (task != null) {
			task.stopped = true;
		}
	}

	public final void run() {
		Manasek midlet = TextEntryCanvas.getMidlet(screen);
		byte[][] words = TextEntryCanvas.setWords(screen,
				TextEntryCanvas.splitWords(screen, TextEntryCanvas.getTypedBytes(screen)));
		TextEntryCanvas.setWordsFlag(screen, (byte) 1);
		byte mode = TextEntryCanvas.getMatchMode(screen);
		int first = TextEntryCanvas.getFirstPage(screen);
		int last = TextEntryCanvas.getLastPage(screen);
		Overlay overlay = new Overlay(midlet, first, last);
		TextEntryCanvas.setOverlay(screen, overlay);
		TextEntryCanvas.startDialog(screen, (byte) 1, new byte[0]);

		PatternMatcher matcher = TextEntryCanvas.getMatcher(screen);
		short[] pages = new short[Math.max(last - first + 1, 0)];
		int count = 0;
		midlet.dataReader.reset();
		for (int page = first; page <= last && !stopped; page++) {
			byte[] text = midlet.dataReader.getCachedRecord(page);
			matcher.setText(text, 0, text.length);
			if (matches(matcher, words, mode)) {
				pages[count++] = (short) page;
			}
			overlay.setProgress(page, count);
			screen.repaint();
		}

		short[][] rows = new short[count][];
		for (int i = 0; i < count; i++) {
			rows[i] = new short[] {pages[i]};
		}
		TextEntryCanvas.setSuggestions(screen, rows);
		TextEntryCanvas.setSuggestFlag(screen, (byte) 1);
		TextEntryCanvas.hideReport(screen, false);
		TextEntryCanvas.getDialog(screen).close();
		midlet.selectOption.setIndexItems(rows);
		TextEntryCanvas.redrawOptionArea(screen);
		TextEntryCanvas.redrawMainMenu(screen);
		TextEntryCanvas.startDialog(screen, count > 0 ? (byte) 2 : (byte) 3, ByteUtils.numberToBytes(count));
		screen.repaint();
	}

	/**
	 * Mode 1 needs every word on the page, the other modes any of them.
	 */
	static boolean matches(PatternMatcher matcher, byte[][] words, byte mode) {
		for (int i = 0; i < words.length; i++) {
			matcher.setPattern(words[i]);
			matcher.reset();
			boolean found = matcher.find() != -1;
			if (found != (mode == 1)) {
				return found;
			}
		}
		return mode == 1 && words.length > 0;
	}
}
