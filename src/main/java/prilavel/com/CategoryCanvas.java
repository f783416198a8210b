/*
 * Shows a full-screen menu that walks a tree of levels read by PageDataReader, and feeds each
 * level's names into the shared ListPanel. Each level also has a codes array that runs parallel to
 * its names. Choosing an entry pushes the current level, cursor and first row onto a history
 * stack. It then either loads the child level or, for codes above 1000, opens a page range in the
 * reader screen. While needsLoad is set, paint starts a LoaderRunnable thread and shows the
 * loading animation, and loadContent does the set-up and clears busy and needsLoad. Back pops the
 * stack, or returns to the caller once the stack is empty.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CategoryCanvas extends Canvas {

	private Manasek app;
	private Canvas previous = null;
	private Image buffer = null;
	private PageDataReader dataStore;
	private ListPanel optionMenu;
	private short[] levelCodes = null;
	// triples of level id, cursor and first visible row
	private short[] history;
	/**
	 * Index of the top triple, or -1 when empty; the 300-short array made in loadContent holds 100
	 * triples.
	 */
	private short historyTop = -1;
	private short currentId = 0;
	private short initialState;
	/**
	 * The data reader is created and loaded only on the first load.
	 */
	private boolean firstRun = true;
	private boolean needsLoad = true;
	/**
	 * True while loading runs; keyPressed ignores input and paint only draws the loading frame.
	 */
	private boolean busy = false;
	/**
	 * Set when leaving for the reader screen, so the next load restores the saved level through
	 * goBack instead of starting at the root.
	 */
	private boolean returning = false;

	public CategoryCanvas(Manasek app) {
		this.setFullScreenMode(true);
		
		this.app = app;
		this.optionMenu = this.app.selectOption;
	}

	
	/**
	 * The next paint triggers a load from the root with cursor 0, and leaving the root later shows
	 * caller again.
	 */
	public final void enter(Canvas caller, short initial) {
		this.previous = caller;
		this.initialState = 0;
		this.returning = false;
		this.needsLoad = true;
	}

	public final void paint(Graphics g) {
		if (needsLoad) {
			// Repaints that arrive during loading draw the animation instead of starting a second
			// thread.
			if (busy) {
				app.loading.drawFrame(g);
				return;
			}
			busy = true;
			app.loading.setCanvas(this);
			app.loading.start();
			new Thread(new LoaderRunnable(this)).start();
			return;
		}
		// The list is pre-rendered into buffer by redraw, so paint only blits it.
		g.drawImage(buffer, 0, 0, 0);
		if (optionMenu.isAtEnd()) {
			optionMenu.paintTitle(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (busy) {
			return;
		}
		
		switch(keyCode){
			case -2:
				optionMenu.moveNext();
				redraw();
				repaint();
				break;
			case -1:
				optionMenu.movePrevious();
				redraw();
				repaint();
				break;
			case -6:
			case -5:
				int scrollIdx = optionMenu.getCursor();
				int scrollOffset = optionMenu.getFirstRow();
				// The push happens before the branch, so returning from the reader can pop back to
				// this same level and cursor.
				historyTop++;
				history[historyTop * 3] = currentId;
				history[historyTop * 3 + 1] = (short) scrollIdx;
				history[historyTop * 3 + 2] = (short) scrollOffset;
				
				// codes above 1000 open a page range instead of a sub level
				if (levelCodes[scrollIdx] > 1000) {
					optionMenu.cancelScroll();
					returning = true;
					needsLoad = true;
					// For example, code 1005 opens the page range starting at 5.
					app.review.openPageRange((short) (levelCodes[scrollIdx] - 1000),
							ScreenConfig.pageCount, (short) 1, ScreenConfig.pageNames, this);
					app.setCurrent(app.review);
					break;
				}
				optionMenu.reset();
				currentId = levelCodes[scrollIdx];
				loadLevel(currentId);
				redraw();
				repaint();
				break;
			case -7:
				goBack();
				break;
		}
	}

	protected final void keyReleased(int keyCode) {
	}

	/**
	 * Only the two scroll keys repeat, so holding a key scrolls, but select and back fire once.
	 */
	protected final void keyRepeated(int keyCode) {
		switch (keyCode) {
			case -2:
			case -1:
				keyPressed(keyCode);
				break;
		}
	}

	protected final void pointerDragged(int x, int y) {
		app.pointerManager.drag(x, y);
		// Drag actions 21 to 24 are turned into key codes; keyPressed has no case for -4 or -3, so
		// those two do nothing.
		switch (app.pointerManager.getAction()) {
			case 21:
				keyPressed(-2);
				break;
			case 22:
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

	protected final void pointerPressed(int x, int y) {
		app.pointerManager.press(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		app.pointerManager.release(x, y);
		// Release action 31 or 32 selects the entry and 33 goes back.
		switch (app.pointerManager.getAction()) {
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

	/**
	 * Names and codes come from the same code, so levelCodes[i] belongs to the i-th name shown.
	 */
	private void loadLevel(int code) {
		levelCodes = null;
		byte[][] nameList = dataStore.readPages(code);
		levelCodes = dataStore.readShortPages(code);
		optionMenu.setTextLines(nameList);
	}

	private void redraw() {
		// A new screen-sized image is created on every call.
		buffer = Image.createImage(ScreenConfig.screenWidth,
				ScreenConfig.screenHeight);
		Graphics g = buffer.getGraphics();
		app.mainMenu.drawBackground(g, false);
		app.mainMenu.drawHeader(g, (byte) 0);
		app.mainMenu.drawSoftKeys(g, (byte) 5, (byte) 0, (byte) 3);
		optionMenu.paintList(g);
	}

	private void goBack() {
		if (historyTop >= 0) {
			// Cursor and first row are restored before the level is reloaded, and the list is then
			// scrolled to that first row.
			optionMenu.setCursor(history[historyTop * 3 + 1]);
			optionMenu.setFirstRow(history[historyTop * 3 + 2]);
			currentId = history[historyTop * 3];
			loadLevel(currentId);
			optionMenu.scrollTo(optionMenu.getFirstRow());
			historyTop--;
			redraw();
			repaint();
			return;
		}
		// The stack is empty: the arrays are dropped and needsLoad is set, so the next visit
		// reloads from scratch.
		levelCodes = null;
		history = null;
		optionMenu.cancelScroll();
		needsLoad = true;
		app.setCurrent(previous);
	}

	/**
	 * The list fills the space between the bars; with a 320-pixel screen and bars of 30 and 40,
	 * listH is 250.
	 */
	static void loadContent(CategoryCanvas instance) {
		if (instance.firstRun) {
			instance.dataStore = new PageDataReader(instance.app);
			instance.dataStore.load(ScreenConfig.dataPath);
		}
		short listY = (short) ScreenConfig.topBarHeight;
		short listW = (short) ScreenConfig.screenWidth;
		short listH = (short) (ScreenConfig.screenHeight
				- (ScreenConfig.topBarHeight + ScreenConfig.bottomBarHeight));
		instance.optionMenu.setFillColor(0x9FC7FF);
		instance.optionMenu.setStrokeColor(0x609DF0);
		instance.optionMenu.configure(instance, (short) 0, listY, listW,
				listH, true, false);
		instance.optionMenu.reset();
		if (!instance.returning) {
			instance.history = new short[300];
			instance.currentId = 0;
			instance.historyTop = -1;
			instance.loadLevel(instance.currentId);
			instance.optionMenu.setCursor(instance.initialState);
			instance.redraw();
		} else {
			instance.goBack();
			instance.returning = false;
		}
		// The flags are cleared only after the state is ready; serviceRepaints then paints the
		// result at once.
		instance.needsLoad = false;
		instance.firstRun = false;
		instance.app.loading.cancelPreview();
		instance.busy = false;
		instance.repaint();
		instance.serviceRepaints();
	}
}
