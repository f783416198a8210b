package prilavel.com;

import javax.microedition.lcdui.Graphics;

/**
 * The search report: a bar of the pages read so far and the number of pages found.
 */
final class Overlay {

	private final Manasek midlet;
	private final int first;
	private final int last;
	private int page;
	private int found;

	Overlay(Manasek midlet, int first, int last) {
		this.midlet = midlet;
		this.first = first;
		this.last = last;
		this.page = first - 1;
	}

	final void setProgress(int page, int found) {
		this.page = page;
		this.found = found;
	}

	public final void paint(Graphics g) {
		int width = ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 2);
		int x = ScreenConfig.sideMargin << 1;
		int y = ScreenConfig.screenHeight / 2 + 30;
		int done = last < first ? width : width * (page - first + 1) / (last - first + 1);
		g.setColor(0xDAE4FE);
		g.fillRect(x, y, width, 8);
		g.setColor(0x3060C0);
		g.fillRect(x, y, done, 8);
		g.setColor(0x609DF0);
		g.drawRect(x, y, width, 8);
		// The counts are drawn over the last ones, so their line is cleared first.
		g.setColor(0xDAE4FE);
		g.fillRect(x, y + 12, width, 11);
		String text = found + "/" + page;
		midlet.numFont.drawText(g, text, (ScreenConfig.screenWidth - NumberRenderer.textWidth(text)) / 2, y + 12,
				(byte) 1, (byte) 0);
	}
}
