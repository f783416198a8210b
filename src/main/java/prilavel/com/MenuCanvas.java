/*
 * Shows a four-entry menu over a prebuilt background, with a loading animation until that
 * background is ready. The first paint starts the animation and a background thread, and
 * initScreen later fills the images and clears showingSplash. Pointer gestures are turned into the
 * key codes that keyPressed handles.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
	private Manasek midlet;
	private boolean showingSplash = true;
	private boolean loadingStarted = false;
	private Image backImage = null;
	private Image selectorImage = null;
	private short logoX, logoY, selectorX, selectorY;
	private byte selectedIndex = 0;
	
	public MenuCanvas(Manasek midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
	}
	
	// Shows the loading animation until the screen images are built in the background
	public final void paint(Graphics g) {
		if (showingSplash) {
			// The first paint only starts loading and draws nothing. loadingStarted stops later
			// paints from starting a second thread.
			if (loadingStarted) {
				midlet.loading.drawFrame(g);
			}
			else {
				loadingStarted = true;
				midlet.loading.setCanvas(this);
				midlet.loading.start();
				(new Thread(new LoadingTask(this))).start();
			}
		}
		else {
			g.drawImage(backImage, 0, 0, 0);
			// Entries are 31 pixels apart, so index 2 is drawn 62 pixels below selectorY.
			g.drawImage(selectorImage, selectorX, selectorY + (selectedIndex * 31), 0);
		}
	}
	
	protected final void keyPressed(int keyCode) {
		// Input is ignored until initScreen has cleared the splash state.
		if (showingSplash) {
			return;
		}
		switch (keyCode) {
			case -1:
				// Up and down wrap over indexes 0 to 3: up from 0 goes to 3, and down from 3 goes
				// to 0.
				selectedIndex = (byte) (selectedIndex > 0 ? selectedIndex - 1 : 3);
				repaint();
				break;
				
			case -2:
				selectedIndex = (byte) (selectedIndex < 3 ? selectedIndex + 1 : 0);
				repaint();
				break;
				
			case -5:
			case -6:
				// The four entries open pages 8 to 11, and the same id is passed for all three
				// page arguments.
				int pageId = 8 + selectedIndex;
				PageView pageView = new PageView(midlet, this, (byte) 6);
				pageView.open(pageId, pageId, pageId, ScreenConfig.infoPath);
				midlet.setCurrent(pageView);
				break;
				
			case -7:
				midlet.setCurrent(midlet.mainMenu);
				break;
		}
	}
	
	protected final void keyReleased(int keyCode) {
	}
	
	/**
	 * Only the two selector keys repeat, so holding select or back does not reopen a page.
	 */
	protected final void keyRepeated(int keyCode) {
		switch (keyCode) {
			case -1:
			case -2:
				keyPressed(keyCode);
				break;
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		midlet.pointerManager.press(x, y);
	}
	
	protected final void pointerReleased(int x, int y) {
		midlet.pointerManager.release(x, y);
		switch (midlet.pointerManager.getAction()) {
			case 31:
				keyPressed(-6);
				break;

			case 32:
				keyPressed(-5);
				break;

			case 33:
				keyPressed(-7);
				break;
		}
	}

	protected final void pointerDragged(int x, int y) {
		midlet.pointerManager.drag(x, y);
		switch (midlet.pointerManager.getAction()) {
			case 21:
				keyPressed(-2);
				break;

			case 22:
				// keyPressed has no case for -4 or -3, so these two drag directions do nothing
				// here.
				keyPressed(-4);
				break;

			case 23:
				keyPressed(-1);
				break;

			case 24:
				keyPressed(-3);
				break;
		}
	}
	
	// Builds the background and selector images, then leaves the loading state
	static void initScreen(MenuCanvas menu) {
		menu.selectorImage = menu.midlet.byteUtils.loadImage("/mth.cn/mth.abs");
		Image logo = menu.midlet.byteUtils.loadImage("/mth.cn/mth.abm");
		// Everything except the selector is drawn once into this image, so paint only has to blit
		// two images.
		menu.backImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		Graphics g = menu.backImage.getGraphics();
		menu.midlet.mainMenu.drawBackground(g, false);
		menu.logoX = (short) ((ScreenConfig.screenWidth - logo.getWidth()) / 2);
		menu.logoY = (short) ((ScreenConfig.screenHeight - logo.getHeight()) / 2);
		// The selector starts two selector widths in from the logo's right edge.
		menu.selectorX = (short) (menu.logoX + logo.getWidth() - (menu.selectorImage.getWidth() << 1));
		menu.selectorY = (short) (menu.logoY + 40);
		g.drawImage(logo, menu.logoX, menu.logoY, 0);
		menu.midlet.mainMenu.drawHeader(g, (byte) 6);
		menu.midlet.mainMenu.drawSoftKeys(g, (byte) 5, (byte) 0, (byte) 3);
		menu.midlet.loading.cancelPreview();
		menu.showingSplash = false;
		menu.loadingStarted = false;
		menu.repaint();
		// serviceRepaints makes the first real frame paint before this method returns.
		menu.serviceRepaints();
	}
}
