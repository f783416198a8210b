package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out a page of glyph codes in lines right to left and draws the lines in view. Words wrap
 * at the line width and code -32 breaks a line. It holds two fonts; ScreenConfig.fontIndex picks
 * the one in use.
 */
public final class NormalFont {

	/** Line spacing of each font. */
	public final int[] lineHeights = new int[2];
	/** Strip height of each font; the glyphs are centred on their line. */
	public final int[] textHeights = new int[2];
	public int lineHeight;
	public int totalLines;
	public int visibleLines;
	/**
	 * The first line in view; -1 until a position is set, in which case getPosition gives the
	 * start line.
	 */
	public int scrollPosition;
	/** The line of the first mark, or 0. */
	public int startLine;
	/** True when the last line is in view. */
	public boolean atEnd;

	private final Image[] strips = new Image[2];
	private final short[][] offsets = new short[2][];
	private byte[] text = new byte[0];
	private int textStart;
	private int textEnd;
	/** Text offset where each line starts; entry totalLines is the text end. */
	private int[] lineStarts = new int[32];
	/** Triples of text offset, width in pixels and length. */
	private int[] marks = new int[30];
	private int markCount;
	private int lineWidth;
	private int viewHeight;
	private int originX;
	private int originY;
	private Graphics graphics;

	private final Manasek midlet;

	public NormalFont(Manasek midlet) {
		this.midlet = midlet;
	}

	/**
	 * Loads the two fonts of the style.
	 */
	public final void setFont(byte style) {
		for (int i = 0; i < 2; i++) {
			String path = "/mth.fo/mth.nt/mth.n" + style + i;
			int[] heights = new int[2];
			offsets[i] = TitleRenderer.readMetrics(path + "d", heights);
			textHeights[i] = heights[0];
			lineHeights[i] = heights[1];
			strips[i] = midlet.byteUtils.loadImage(path);
		}
		lineHeight = lineHeights[ScreenConfig.fontIndex];
	}

	/** The line length in pixels. */
	public final void setLineWidth(int width) {
		lineWidth = width;
	}

	/** The extent the lines stack along. */
	public final void setViewHeight(int height) {
		viewHeight = height;
	}

	/**
	 * Takes the codes [start, end) of the array, drops the marks and lays the lines out.
	 */
	public final void setText(byte[] data, int start, int end) {
		text = data;
		textStart = start;
		textEnd = end;
		markCount = 0;
		layout();
	}

	public final byte[] getText() {
		return text;
	}

	/**
	 * Breaks the text into lines with the current font and finds the start line.
	 */
	public final void layout() {
		short[] off = offsets[ScreenConfig.fontIndex];
		lineHeight = lineHeights[ScreenConfig.fontIndex];
		totalLines = 0;
		int i = textStart;
		while (i < textEnd) {
			addLine(i);
			i = TitleRenderer.lineEnd(off, text, i, textEnd, lineWidth);
			if (i < textEnd && text[i] == -32) {
				i++;
			}
		}
		lineStarts[totalLines] = textEnd;
		startLine = 0;
		int first = Integer.MAX_VALUE;
		for (int m = 0; m < markCount; m++) {
			first = Math.min(first, marks[m * 3]);
		}
		if (markCount > 0) {
			startLine = lineOf(first);
		}
		visibleLines = lineHeight > 0 ? viewHeight / lineHeight : 0;
		setScrollPosition(scrollPosition);
	}

	private void addLine(int start) {
		if (totalLines + 1 >= lineStarts.length) {
			int[] grown = new int[lineStarts.length * 2];
			System.arraycopy(lineStarts, 0, grown, 0, lineStarts.length);
			lineStarts = grown;
		}
		lineStarts[totalLines++] = start;
	}

	/**
	 * The line that holds the text offset.
	 */
	final int lineOf(int offset) {
		int line = 0;
		while (line + 1 < totalLines && lineStarts[line + 1] <= offset) {
			line++;
		}
		return line;
	}

	/**
	 * A line at or above 0 is kept within the lines that can head the view; -1 clears the
	 * position.
	 */
	public final void setScrollPosition(int line) {
		scrollPosition = line < 0 ? -1 : Math.min(line, Math.max(0, totalLines - visibleLines));
		atEnd = Math.max(scrollPosition, 0) + visibleLines >= totalLines;
	}

	public final void setLinesPerPage(byte lines) {
		visibleLines = lines;
		setScrollPosition(scrollPosition);
	}

	/**
	 * The text offset of the first line in view.
	 */
	public final int getPosition() {
		if (totalLines == 0) {
			return 0;
		}
		return lineStarts[scrollPosition < 0 ? startLine : scrollPosition];
	}

	public final void addMark(int position, int width, int length) {
		if ((markCount + 1) * 3 > marks.length) {
			int[] grown = new int[marks.length * 2];
			System.arraycopy(marks, 0, grown, 0, marks.length);
			marks = grown;
		}
		marks[markCount * 3] = position;
		marks[markCount * 3 + 1] = width;
		marks[markCount * 3 + 2] = length;
		markCount++;
	}

	/** Drops the marks. */
	public final void clearText() {
		markCount = 0;
	}

	public final boolean isEmpty() {
		return totalLines == 0;
	}

	/**
	 * Switches to the other font; the caller lays the text out again.
	 */
	public final void toggleMode() {
		ScreenConfig.fontIndex = (byte) (1 - ScreenConfig.fontIndex);
		lineHeight = lineHeights[ScreenConfig.fontIndex];
	}

	public final void lineUp() {
		if (scrollPosition > 0) {
			setScrollPosition(scrollPosition - 1);
		}
	}

	public final void lineDown() {
		if (!atEnd) {
			setScrollPosition(Math.max(scrollPosition, 0) + 1);
		}
	}

	public final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/**
	 * Takes the graphics and paints the marks in view under where their text goes.
	 */
	public final void draw(Graphics g) {
		graphics = g;
		short[] off = offsets[ScreenConfig.fontIndex];
		int top = Math.max(scrollPosition, 0);
		g.setColor(0xFFE08A);
		for (int m = 0; m < markCount; m++) {
			int position = marks[m * 3];
			int line = lineOf(position);
			if (line >= top && line < top + visibleLines) {
				int right = originX + lineWidth - TitleRenderer.widthOf(off, text, lineStarts[line], position);
				int width = marks[m * 3 + 1];
				g.fillRect(right - width, originY + (line - top) * lineHeight, width, lineHeight);
			}
		}
	}

	/**
	 * Draws the lines in view with the graphics given to draw.
	 */
	public final void finishDraw() {
		int index = ScreenConfig.fontIndex;
		int top = Math.max(scrollPosition, 0);
		for (int line = top; line < top + visibleLines && line < totalLines; line++) {
			int y = originY + (line - top) * lineHeight + (lineHeight - textHeights[index]) / 2;
			TitleRenderer.drawGlyphs(graphics, strips[index], offsets[index], textHeights[index], text,
					lineStarts[line], lineStarts[line + 1], originX + lineWidth, y);
		}
	}
}
