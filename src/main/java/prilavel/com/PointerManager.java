package prilavel.com;

/**
 * Turns pointer events into actions the canvases map onto keys. A drag gives 21, 22, 23 or 24
 * (moving down, right, up or left) once it passes the drag threshold, and again after each
 * further button size along its axis, or each further threshold inside the scroll area. A
 * release that was no drag gives 31, 32 or 33 in the left, middle or right button of the soft-key
 * bar. Anything else gives 0.
 */
public final class PointerManager {

	private int screenWidth;
	private int screenHeight;
	private int threshold;
	private int topBarHeight;
	private int bottomBarHeight;
	private int buttonWidth;
	private int buttonHeight;
	private int scrollAreaWidth;
	private int scrollAreaHeight;

	/** Where the pointer went down, then where the last drag action fired. */
	private int fromX;
	private int fromY;
	private boolean inScrollArea;
	private boolean dragged;
	private byte action;

	public final void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public final void setDragThreshold(int pixels) {
		threshold = pixels;
	}

	public final void setTopBarHeight(int height) {
		topBarHeight = height;
	}

	public final void setBottomBarHeight(int height) {
		bottomBarHeight = height;
	}

	public final void setButtonSize(int width, int height) {
		buttonWidth = width;
		buttonHeight = height;
	}

	/**
	 * The strip at the left edge, below the top bar, where drags step by the threshold.
	 */
	public final void setScrollArea(int width, int height) {
		scrollAreaWidth = width;
		scrollAreaHeight = height;
	}

	public final void press(int x, int y) {
		fromX = x;
		fromY = y;
		inScrollArea = x < scrollAreaWidth && y >= topBarHeight && y < scrollAreaHeight;
		dragged = false;
		action = 0;
	}

	public final void drag(int x, int y) {
		action = 0;
		int dx = x - fromX;
		int dy = y - fromY;
		boolean vertical = Math.abs(dy) >= Math.abs(dx);
		int distance = vertical ? Math.abs(dy) : Math.abs(dx);
		int step = threshold;
		if (dragged && !inScrollArea) {
			step = vertical ? buttonHeight : buttonWidth;
		}
		if (distance < step) {
			return;
		}
		dragged = true;
		fromX = x;
		fromY = y;
		if (vertical) {
			action = (byte) (dy > 0 ? 21 : 23);
		} else {
			action = (byte) (dx > 0 ? 22 : 24);
		}
	}

	public final void release(int x, int y) {
		action = 0;
		if (dragged || y < screenHeight - bottomBarHeight || y >= screenHeight || x < 0 || x >= screenWidth) {
			return;
		}
		if (x < buttonWidth) {
			action = 31;
		} else if (x < screenWidth - buttonWidth) {
			action = 32;
		} else {
			action = 33;
		}
	}

	/**
	 * The action of the last press, drag or release.
	 */
	public final byte getAction() {
		return action;
	}
}
