package prilavel.com;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws one line of glyph codes from a bitmap strip, right to left. Graphics, width, alignment,
 * text and position are set first; draw() then renders them.
 */
public final class TitleRenderer {

	/** x of each glyph in the strip, indexed by the unsigned code; entry 256 is the strip width. */
	public short[] charOffsets;
	public Image glyphs;
	public int height;

	private Graphics graphics;
	private byte[] text;
	private int start;
	private int end;
	private int width;
	private int mode;
	private int x;
	private int y;

	private final Manasek midlet;

	public TitleRenderer(Manasek midlet) {
		this.midlet = midlet;
	}

	/**
	 * Loads the strip and metrics of the given font type.
	 */
	public final void setFontType(byte type) {
		String path = "/mth.fo/mth.tt/mth.t" + type;
		int[] heights = new int[2];
		charOffsets = readMetrics(path + "d", heights);
		glyphs = midlet.byteUtils.loadImage(path);
		height = heights[0];
	}

	public final void begin(Graphics g) {
		graphics = g;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 1 right-aligns the text in the width; 0 starts it at the position.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** The glyph codes [start, end). */
	public final void setText(byte[] text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public final void drawAt(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void draw() {
		int right = mode == 1 ? x + width : x + widthOf(charOffsets, text, start, end);
		drawGlyphs(graphics, glyphs, charOffsets, height, text, start, end, right, y);
	}

	/**
	 * Draws [start, end) leftwards from right, the first code rightmost; a run of digits still
	 * reads left to right, so it is drawn from its last digit.
	 */
	static void drawGlyphs(Graphics g, Image strip, short[] offsets, int stripHeight, byte[] text,
			int start, int end, int right, int top) {
		for (int i = start; i < end; i++) {
			int last = i;
			while (isDigit(text[last]) && last + 1 < end && isDigit(text[last + 1])) {
				last++;
			}
			for (int k = last; k >= i; k--) {
				int code = text[k] & 0xFF;
				int w = offsets[code + 1] - offsets[code];
				if (w > 0) {
					right -= w;
					g.drawRegion(strip, offsets[code], 0, w, stripHeight, Sprite.TRANS_NONE, right, top,
							Graphics.TOP | Graphics.LEFT);
				}
			}
			i = last;
		}
	}

	private static boolean isDigit(byte code) {
		return code >= ByteUtils.DIGIT_ZERO && code <= ByteUtils.DIGIT_ZERO + 9;
	}

	static int widthOf(short[] offsets, byte[] text, int start, int end) {
		int w = 0;
		for (int i = start; i < end; i++) {
			int code = text[i] & 0xFF;
			w += offsets[code + 1] - offsets[code];
		}
		return w;
	}

	/**
	 * Where the line that starts at start ends within maxWidth: before a -32 break, after a space
	 * that does not fit, after the last space that fits, or inside a word wider than the line. At
	 * least one code is taken.
	 */
	static int lineEnd(short[] offsets, byte[] text, int start, int end, int maxWidth) {
		int width = 0;
		int wrap = -1;
		int i = start;
		while (i < end && text[i] != -32) {
			int code = text[i] & 0xFF;
			int w = offsets[code + 1] - offsets[code];
			if (width + w > maxWidth && i > start) {
				if (text[i] == -33) {
					return i + 1;
				}
				return wrap > start ? wrap : i;
			}
			width += w;
			if (text[i] == -33) {
				wrap = i + 1;
			}
			i++;
		}
		return i;
	}

	/**
	 * Reads a font's metrics file: the strip height, the line height, then 257 offsets.
	 */
	static short[] readMetrics(String path, int[] heights) {
		short[] offsets = new short[257];
		try {
			DataInputStream data = new DataInputStream(TitleRenderer.class.getResourceAsStream(path));
			heights[0] = data.readUnsignedByte();
			heights[1] = data.readUnsignedByte();
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = data.readShort();
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offsets;
	}
}
