package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Numeric input fields drawn with the number font, the selected one with a blinking cursor at the
 * end of its digits. Fields are numbered from 1 in setField; getIndex gives the selected field
 * from 0.
 */
public final class BlinkScreen {

	private final Manasek midlet;
	private Canvas owner;
	private String[] values = new String[0];
	/** Rows of x, y, width, height, maximum digits and type. */
	private int[][] fields = new int[0][];
	private int selected = 0;
	private boolean visible = false;
	private Timer timer;

	public BlinkScreen(Manasek midlet) {
		this.midlet = midlet;
	}

	public final void setOwner(Canvas owner) {
		this.owner = owner;
	}

	public final void setFieldCount(int count) {
		values = new String[count];
		fields = new int[count][];
		for (int i = 0; i < count; i++) {
			values[i] = "";
		}
	}

	/**
	 * Type 1 takes digits.
	 */
	public final void setField(int field, int x, int y, int width, int height, int maxDigits, int type) {
		fields[field - 1] = new int[] {x, y, width, height, maxDigits, type};
	}

	public final int getIndex() {
		return selected;
	}

	public final String valueAt(int index) {
		return values[index];
	}

	public final void setValue(String value, int index) {
		values[index] = value;
	}

	/**
	 * A digit key is appended up to the field's maximum; -8 deletes the last digit.
	 */
	public final void handleKey(int keyCode) {
		String value = values[selected];
		if (keyCode == -8) {
			if (value.length() > 0) {
				values[selected] = value.substring(0, value.length() - 1);
			}
		} else if (keyCode >= '0' && keyCode <= '9' && value.length() < fields[selected][4]) {
			values[selected] = value + (char) keyCode;
		}
	}

	/**
	 * Blinks every 500 ms until stopBlink.
	 */
	public final void startBlink() {
		stopBlink();
		visible = true;
		timer = new Timer();
		timer.schedule(new BlinkTask(this), 500L, 500L);
	}

	public final void stopBlink() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		visible = false;
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < fields.length; i++) {
			int[] f = fields[i];
			if (f == null) {
				continue;
			}
			g.setColor(0xFFFFFF);
			g.fillRect(f[0], f[1], f[2], f[3]);
			g.setColor(0x609DF0);
			g.drawRect(f[0], f[1], f[2], f[3]);
			int textX = f[0] + 5;
			int textY = f[1] + (f[3] - 11) / 2;
			midlet.numFont.drawText(g, values[i], textX, textY, (byte) 1, (byte) 0);
			if (i == selected && visible) {
				int cursorX = textX + NumberRenderer.textWidth(values[i]) + 1;
				g.setColor(0);
				g.drawLine(cursorX, f[1] + 3, cursorX, f[1] + f[3] - 3);
			}
		}
	}

	static void setVisible(BlinkScreen screen, boolean visible) {
		screen.visible = visible;
	}

	static boolean isVisible(BlinkScreen screen) {
		return screen.visible;
	}

	static Canvas getCanvas(BlinkScreen screen) {
		return screen.owner;
	}
}
