package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keypad, a grid of keys above the soft-key bar. Each key sends {key, choice} to the
 * shown screen: digits and delete to the page dialog (screen 8) and the SMS number field (screen
 * 9); in the text entry (screen 3) the characters of the layout, space, delete, '#', the Num switch
 * and, in the Persian layouts, the page switch.
 */
public final class VirtualKeypad {

	private static final int COLUMNS = 8;
	private static final int KEY_HEIGHT = 26;

	private final Manasek midlet;
	private Canvas target;
	private byte screenId;
	/** The text entry layout: 0 En, 1 Num, 2 Fa, -127 the second page of Fa. */
	private byte layout = 2;
	/** Rows of key, choice and the glyph code shown on the key. */
	private byte[][] keys = new byte[0][];
	private int pressedKey = -1;

	public VirtualKeypad(Manasek midlet) {
		this.midlet = midlet;
	}

	public final void show(Canvas canvas, byte screenId) {
		target = canvas;
		this.screenId = screenId;
		pressedKey = -1;
		buildKeys();
	}

	public final void setLayout(byte layout) {
		this.layout = layout;
		buildKeys();
	}

	private void buildKeys() {
		byte[][] list = new byte[48][];
		int n = 0;
		if (screenId == 8 || screenId == 9) {
			for (int d = 1; d <= 10; d++) {
				list[n++] = new byte[] {(byte) (d % 10), 0, 0};
			}
			list[n++] = new byte[] {-8, 0, 0};
		} else if (screenId == 3) {
			if (layout == 1) {
				for (int k = 0; k <= 9; k++) {
					byte[] row = ScreenConfig.enKeyMap[k];
					list[n++] = new byte[] {(byte) k, (byte) row.length, row[row.length - 1]};
				}
			} else {
				byte[][] map = layout == 0 ? ScreenConfig.enKeyMap : ScreenConfig.faKeyMap;
				byte[] rows = layout == 2 ? new byte[] {2, 3, 4, 5}
						: layout == -127 ? new byte[] {6, 7, 8, 9, 1} : new byte[] {2, 3, 4, 5, 6, 7, 8, 9};
				for (int r = 0; r < rows.length; r++) {
					byte[] row = map[rows[r]];
					// The last entry of a row is its digit, which the Num layout offers.
					for (int i = 0; i < row.length - 1; i++) {
						list[n++] = new byte[] {rows[r], (byte) (i + 1), row[i]};
					}
				}
				list[n++] = new byte[] {0, 1, map[0][0]};
			}
			list[n++] = new byte[] {-8, 0, 0};
			list[n++] = new byte[] {35, 0, 0};
			list[n++] = new byte[] {1, -1, 0};
			if (layout == 2 || layout == -127) {
				list[n++] = new byte[] {-127, 0, 0};
			}
		}
		keys = new byte[n][];
		System.arraycopy(list, 0, keys, 0, n);
	}

	private int top() {
		int rows = (keys.length + COLUMNS - 1) / COLUMNS;
		return ScreenConfig.screenHeight - ScreenConfig.bottomBarHeight - rows * KEY_HEIGHT;
	}

	/** The key under the point, or -1. */
	private int keyAt(int x, int y) {
		int keyWidth = ScreenConfig.screenWidth / COLUMNS;
		if (y < top() || x < 0 || x >= keyWidth * COLUMNS) {
			return -1;
		}
		int index = (y - top()) / KEY_HEIGHT * COLUMNS + x / keyWidth;
		return index < keys.length ? index : -1;
	}

	public final void draw(Graphics g) {
		int keyWidth = ScreenConfig.screenWidth / COLUMNS;
		int top = top();
		Font font = Font.getDefaultFont();
		TitleRenderer glyphs = midlet.titleFont;
		for (int i = 0; i < keys.length; i++) {
			int x = i % COLUMNS * keyWidth;
			int y = top + i / COLUMNS * KEY_HEIGHT;
			g.setColor(i == pressedKey ? 0xA0BAFF : 0xDAE4FE);
			g.fillRect(x, y, keyWidth, KEY_HEIGHT);
			g.setColor(0x4168BE);
			g.drawRect(x, y, keyWidth, KEY_HEIGHT);
			byte[] key = keys[i];
			String label = null;
			if (key[0] == -8) {
				label = "<";
			} else if (key[0] == 35) {
				label = "#";
			} else if (key[0] == -127) {
				label = ">";
			} else if (key[1] == -1) {
				label = layout == 1 ? "abc" : "123";
			} else if (key[1] == 0) {
				label = String.valueOf(key[0]);
				midlet.numFont.drawText(g, label, x + (keyWidth - NumberRenderer.textWidth(label)) / 2,
						y + (KEY_HEIGHT - 11) / 2, (byte) 1, (byte) 0);
				continue;
			}
			if (label != null) {
				g.setColor(0);
				g.setFont(font);
				g.drawString(label, x + keyWidth / 2, y + (KEY_HEIGHT - font.getHeight()) / 2,
						Graphics.TOP | Graphics.HCENTER);
				continue;
			}
			glyphs.begin(g);
			glyphs.setMode(1);
			glyphs.setWidth(keyWidth);
			glyphs.setText(key, 2, 3);
			glyphs.drawAt(x - (keyWidth - midlet.byteUtils.textWidth(key, 2, 3)) / 2, y + (KEY_HEIGHT - glyphs.height) / 2);
			glyphs.draw();
		}
	}

	public final void press(int x, int y) {
		pressedKey = keyAt(x, y);
	}

	/**
	 * A release on the key that was pressed sends it.
	 */
	public final void release(int x, int y) {
		int key = keyAt(x, y);
		if (key != -1 && key == pressedKey) {
			byte[] command = {keys[key][0], keys[key][1]};
			switch (screenId) {
			case 3:
				((TextEntryCanvas) target).virtualKeyPressed(command);
				break;
			case 8:
				((ReaderScreen) target).handleCommand(command);
				break;
			case 9:
				((MainCanvas) target).handleCommand(command);
				break;
			}
		}
		pressedKey = -1;
		target.repaint();
	}
}
