/*
 * Draws a spinning loading indicator: a disc, a 222-degree band of 37 shaded six-degree slices, an
 * inner disc and a centred logo. start schedules a CycleTask on the Timer every 50 ms. The static
 * helpers let that task read the canvas and move the shared startAngle, which drawFrame adds to
 * every slice, so advanceAngle turns the band 6 degrees per call. cancelPreview stops the task so
 * that a later start can schedule a new one.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingAnimation extends Thread {
	private Canvas canvas;
	private CycleTask task = null;
	private Timer timer;
	private int centerX;
	private int centerY;
	private int outerDiameter;
	private int innerDiameter;
	private short startAngle = 360;
	private Image logo;
	private int red, green, blue;

	public LoadingAnimation(Canvas canvas, int centerX, int centerY, int outerDiameter, int innerDiameter) {
		this.canvas = canvas;
		this.centerX = centerX;
		this.centerY = centerY;
		this.outerDiameter = outerDiameter;
		this.innerDiameter = innerDiameter;

		this.timer = new Timer();
	}

	public final void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public final void setLogo(Image img, int x, int y, int diameter) {
		this.logo = img;
		this.red = 104;
		this.green = 150;
		this.blue = 223;
	}

	/**
	 * setLogo must run first, because the logo's size is read to centre it and the colour fields
	 * stay zero until then.
	 */
	public final void drawFrame(Graphics g) {
		g.setColor(red, green, blue);
		g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

		g.setColor(red, green, blue);
		g.fillArc(this.centerX - this.outerDiameter / 2, this.centerY - this.outerDiameter / 2,
				this.outerDiameter, this.outerDiameter, 0, 360);

		int startAngle = 0;
		// Slices fade up to the base colour: with 104,150,223 the first slice is 68,114,187 and
		// the 37th is 104,150,223.
		int a = red - 36;
		int b = green - 36;
		int c = blue - 36;
		// The local startAngle runs 0, 6, ..., 216 and shadows the field, which is read as
		// this.startAngle.
		while (startAngle <= 216) {
			a = a > 255 ? a - 255 : a;
			b = b > 255 ? b - 255 : b;
			c = c > 255 ? c - 255 : c;
			g.setColor(a, b, c);

			g.fillArc(this.centerX - this.outerDiameter / 2, this.centerY - this.outerDiameter / 2,
					this.outerDiameter, this.outerDiameter, this.startAngle + startAngle, 6);

			startAngle = startAngle + 6;
			a = a + 1;
			b = b + 1;
			c = c + 1;
		}

		g.setColor(red, green, blue);
		g.fillArc(this.centerX - this.innerDiameter / 2, this.centerY - this.innerDiameter / 2,
				this.innerDiameter, this.innerDiameter, 0, 360);

		g.drawImage(logo, this.centerX - this.logo.getWidth() / 2,
				this.centerY - this.logo.getHeight() / 2, 0);
	}

	public final void start() {
		if (this.task == null) {
			this.task = new CycleTask(this);
			// The first run comes after 10 ms. The null check keeps only one task scheduled at a
			// time.
			this.timer.schedule(this.task, 10, 50);
		}
	}

	public final void cancelPreview() {
		if (this.task != null) {
			this.task.cancel();
			// Clearing the task lets a later start schedule again on the same Timer.
			this.task = null;

			System.out.println("preview task canceled");
		}
	}

	static short getStartAngle(LoadingAnimation animation) {
		return animation.startAngle;
	}

	static short resetStartAngle(LoadingAnimation animation, short angle) {
		return animation.startAngle = 360;
	}

	/**
	 * Steps the spinner 6 degrees back per tick, and step is ignored.
	 */
	static short advanceAngle(LoadingAnimation animation, int step) {
		return animation.startAngle = (short) (animation.startAngle - 6);
	}

	static Canvas getCanvas(LoadingAnimation animation) {
		return animation.canvas;
	}
}
