/*
 * Draws number strings from one strip image of 7×11 glyphs, placing each character 7 pixels to the
 * right of the previous one. Strip columns 0–9 and 10–19 hold two digit variants, and the
 * characters listed in glyphMap follow from column 20.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NumberRenderer {

	private final byte[][] glyphMap = {
		{0, 0x3a},
		{1, 0x2f}
	};

	private static final byte GLYPH_WIDTH = 7;
	private static final byte GLYPH_HEIGHT = 11;
	private static final byte VARIANT_PERSIAN = 0;
	private static final byte VARIANT_ASCII = 1;

	private int glyphCount = 0;
	private Image glyphImage = null;

	public NumberRenderer(Manasek app) {
		this.glyphImage = app.byteUtils.loadImage("/mth.fo/mth.nuf/mth.nf");
		this.glyphCount = this.glyphMap.length;
	}

	
	public final void drawText(Graphics g, String text, int x, int y,
			byte style, byte shadowColor) {
		int len = text.length();
		for (int i = 0; i < len; ++i) {
			char ch = text.charAt(i);
			// Every character uses the ASCII variant, so digit d comes from column d+10; for
			// example '3' gives srcX = 13×7 = 91.
			byte variant = VARIANT_ASCII;
			int srcX = 0;
	
			int customIdx = -1;
			for (int ci = 0; ci < glyphCount; ++ci) {
				if (ch == (char) glyphMap[ci][1]) {
					customIdx = ci;
					break;
				}
			}
	
			if (customIdx == -1) {
				// A character that is neither a digit nor in glyphMap gives -1 here, which selects
				// column 9.
				int digit = Character.digit(ch, 10);
				switch (variant) {
					case VARIANT_PERSIAN:
						srcX = digit * GLYPH_WIDTH;
						break;
					case VARIANT_ASCII:
						srcX = (digit + 10) * GLYPH_WIDTH;
						break;
					default:
						break;
				}
			} else {
				// The first glyphMap entry gives srcX = 20×7 = 140.
				srcX = (customIdx + 20) * GLYPH_WIDTH;
			}
	
			g.drawRegion(glyphImage, srcX, 0, GLYPH_WIDTH, GLYPH_HEIGHT,
					Sprite.TRANS_NONE, x + i * GLYPH_WIDTH, y, 0);
		}
	}

	/**
	 * Matches drawText's 7-pixel spacing, so "12:30" is 35 pixels wide.
	 */
	public static int textWidth(String text) {
		return text.length() * GLYPH_WIDTH;
	}
}
