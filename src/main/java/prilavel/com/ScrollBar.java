/*
 * Draws a vertical scroll thumb whose length and position follow a list's scroll state. The
 * position is in content pixels and runs from 0 at the top down to minScroll, which is negative.
 * recalculate derives the thumb length and scaling, and updateThumb maps the position onto a thumb
 * offset.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
	private boolean showBorder = false;
	private boolean needsLayout = true;
	private int barX = 0, barY = 20, barWidth = 4, barHeight = 100, barPadding = 0, barColor = 0xA2D6FF;
	private int currentPos = 0, totalItems = 20, visibleItems = 10, itemStep = 20;
	private int scrollRange, minScroll, totalLength, visibleLength;
	private int thumbOffset, thumbLength, multiplier = 1, accumulator = 0;
	
	public ScrollBar(Manasek midlet) {
	}
	
	private void recalculate() {
		scrollRange = totalItems - visibleItems;
		if (scrollRange > 0) {
			minScroll = -(scrollRange * itemStep);
			totalLength = totalItems * itemStep;
			visibleLength = visibleItems * itemStep;
			
			// Content length per pixel of the bar, rounded
			multiplier = divRound(totalLength, barHeight);
			int rem = totalLength - barHeight * multiplier;
			rem = divRound(rem, multiplier);
			int sub = 0;
			if (rem != 0) {
				int i = Math.abs(visibleLength / rem);
				if (i < 3) i = 3;
				sub = (rem - rem / i) / multiplier;
			}
			
			thumbLength = divRound(visibleLength, multiplier);
			thumbLength -= sub;
			if (thumbLength < 3) {
				thumbLength = 3;
			}

			// With 12 items, 10 visible, step 10 and height 100, multiplier is 1, sub is 16 and
			// the thumb is 84 long. Each item step then moves the thumb (100 - 84) / 2 = 8 pixels.
			if (multiplier <= 2) {
				accumulator = (barHeight - thumbLength) / scrollRange;
			}
			else {
				// snap is the bar length lost by rounding multiplier. updateThumb moves the thumb
				// one extra pixel for each accumulator of content scrolled.
				int snap = barHeight * multiplier - totalLength;
				int avgStep = divRound(snap, multiplier << 1);
				if (avgStep != 0) {
					accumulator = divRound(scrollRange, avgStep);
					accumulator *= itemStep;
				}
				else {
					accumulator = 0;
				}
			}
		}
		needsLayout = false;
	}
	
	public final void paint(Graphics g) {
		if (needsLayout) {
			recalculate();
		}
		if (scrollRange > 0) {
			g.setColor(barColor);
			g.fillRect(barX, barY + thumbOffset, barWidth, thumbLength);
			if (showBorder) {
				g.setColor(0);
				g.drawRect(barX, barY, barWidth, barHeight);
			}
		}
	}
	
	public final void hideBorder(boolean hide) {
		showBorder = !hide;
	}
	
	public final void setLocation(int x, int y) {
		barX = x;
		barY = y;
	}
	
	public final boolean setSize(int width, int height) {
		barWidth = width;
		barHeight = height;
		recalculate();
		updateThumb();
		return true;
	}
	
	public final void setBarColor(int color) {
		barColor = color;
	}
	
	public final boolean setContent(int total, int visible, int step) {
		totalItems = total;
		visibleItems = visible;
		itemStep = step;
		recalculate();
		updateThumb();
		return true;
	}
	
	public final boolean scrollUp() {
		if (currentPos == 0) {
			return false;
		}
		// A step that would reach or pass 0 snaps straight to the top.
		if (currentPos + itemStep < 0) {
			currentPos += itemStep;
			updateThumb();
		}
		else {
			currentPos = 0;
			thumbOffset = 0;
		}
		return true;
	}
	
	public final boolean scrollDown() {
		if (currentPos == minScroll) {
			return false;
		}
		if (currentPos - itemStep > minScroll) {
			currentPos -= itemStep;
			updateThumb();
		}
		else {
			currentPos = minScroll;
			thumbOffset = barHeight - thumbLength;
		}
		return true;
	}
	
	// Scroll to targetPos; true: success, false: failure
	public final boolean scrollTo(int targetPos) {
		// Targets past the last scrollable index are clamped to it. Negative targets are rejected
		// and the position stays where it was.
		if (targetPos > scrollRange) {
			targetPos = scrollRange;
		}
		if (targetPos < 0) {
			return false;
		}
		
		currentPos = -(targetPos * itemStep);
		updateThumb();
		return true;
	}
	
	// Derives the thumb position from the current scroll position
	private void updateThumb() {
		if (multiplier <= 2) {
			int i = currentPos / itemStep;
			thumbOffset = -(accumulator * i);
		}
		else {
			thumbOffset = divRound(-currentPos, multiplier);
			if (accumulator != 0) {
				int m = currentPos / accumulator;
				thumbOffset -= m;
			}
		}
		
		// This clamp keeps rounding from pushing the thumb past the bar's end, and it pins the
		// thumb flush at the bottom position.
		if (thumbOffset + thumbLength > barHeight || currentPos == minScroll) {
			thumbOffset = barHeight - thumbLength;
		}
	}
	
	private static int divRound(int a, int b) {
		if (b == 0) {
			return 0;
		}
		int q = a / b;
		int r = a % b;
		
		// A remainder above half rounds away from zero. A negative dividend leaves the remainder
		// non-positive, so the result simply truncates. A divisor of 0 returns 0.
		if (r > Math.abs(b) / 2) {
			if (b > 0) {
				q++;
			}
			else {
				q--;
			}
		}
		return q;
	}
}
