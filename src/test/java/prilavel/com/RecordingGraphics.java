package prilavel.com;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that paints nothing: it keeps the clip, and for each image region drawn, where it
 * came from, where it went and the clip's right edge at that moment.
 */
final class RecordingGraphics extends Graphics {

	/** {source x, x, width, clip right} of each region drawn. */
	final List<int[]> regions = new ArrayList<>();
	/** {x, y, width, height} of each rectangle outline drawn. */
	final List<int[]> outlines = new ArrayList<>();
	private int clipX = 0;
	private int clipRight = Integer.MAX_VALUE;

	public void setClip(int x, int y, int width, int height) {
		clipX = x;
		clipRight = x + width;
	}

	public void clipRect(int x, int y, int width, int height) {
		clipX = Math.max(clipX, x);
		clipRight = Math.min(clipRight, x + width);
	}

	public void drawRegion(Image image, int sourceX, int sourceY, int width, int height, int transform, int x,
			int y, int anchor) {
		regions.add(new int[] {sourceX, x, width, clipRight});
	}

	public void setColor(int color) {
	}

	public void setStrokeStyle(int style) {
	}

	public void drawImage(Image image, int x, int y, int anchor) {
	}

	public void fillRect(int x, int y, int width, int height) {
	}

	public void drawRect(int x, int y, int width, int height) {
		outlines.add(new int[] {x, y, width, height});
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}
}
