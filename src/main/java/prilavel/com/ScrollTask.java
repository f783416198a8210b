package prilavel.com;

import java.util.TimerTask;

/**
 * Scrolls the text of a list's selected row when it is wider than the row: each step moves it 3 px
 * on, and once all of it has passed it starts again from its place.
 */
final class ScrollTask extends TimerTask {

	private static final int STEP = 3;

	private final ListPanel panel;
	private byte[] text;
	private int offset;
	private int width;

	ScrollTask(ListPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		offset = offset + STEP > width ? 0 : offset + STEP;
		ListPanel.setAtEnd(panel, true);
		ListPanel.getCanvas(panel).repaint();
	}

	final byte[] currentText() {
		return text;
	}

	final int currentWidth() {
		return width;
	}

	final int currentOffset() {
		return offset;
	}

	static byte[] getText(ScrollTask task) {
		return task.text;
	}

	static int getScrollPos(ScrollTask task) {
		return task.offset;
	}

	static void setText(ScrollTask task, byte[] text) {
		task.text = text;
	}

	static void setOffset(ScrollTask task, int offset) {
		task.offset = offset;
	}

	static void setWidth(ScrollTask task, int width) {
		task.width = width;
	}
}
