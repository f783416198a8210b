/*
 * Shows one text page at a time on a full-screen canvas, with a scrollbar, a page counter and an
 * optional two-entry option list. open sets the page range and sizes. The first paint then starts
 * the loading animation and a PageViewInitializer thread, and finishLoading lays out and renders
 * the first page. Later changes follow one chain: computeLayout sizes the text area and image for
 * the orientation in ScreenConfig.landscape, layoutPage feeds the page's record to the pager and
 * scrollbar, and renderPage draws everything into pageImage for paint to copy. Key, repeat and
 * pointer events all end in keyPressed.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PageView extends Canvas {
	private String resourceName;

	/* State flags */
	private boolean initializing = true;
	/**
	 * While true, the list is painted over the page and the arrow and select keys drive the list
	 * instead of the page.
	 */
	private boolean optionsVisible = false;
	private boolean loadingStarted = false;

	/* UI */
	private NormalFont pager;
	private ListPanel optionMenu;
	private Manasek app;
	private Object returnScreen;

	/* Page rendering */
	private Image pageImage = null;
	/**
	 * Modes 5 and 6 pick which screen -7 returns to. Mode 7 opens with the list shown, and a
	 * selection there returns to the main menu.
	 */
	private byte returnType;
	private int topMargin = 0;
	private int bottomMargin = 0;
	private int viewHeight;
	private int lineWidth;
	private int contentHeight;

	/* Page numbers */
	private int currentPage;
	private int lastPage;
	private int firstPage;

	public PageView(Manasek mainApp, Object returnScreen, byte mode) {
		this.setFullScreenMode(true);
		this.app = mainApp;
		this.returnScreen = returnScreen;
		this.pager = this.app.nFont;
		this.returnType = mode;
		this.optionMenu = this.app.selectOption;
	}

	/**
	 * While initializing, the first call starts the loading animation and a PageViewInitializer
	 * thread, and loadingStarted keeps that to once; later calls only draw animation frames until
	 * finishLoading clears both flags.
	 */
	public final void paint(Graphics g) {
		if (this.initializing) {
			if (this.loadingStarted) {
				this.app.loading.drawFrame(g);
			} else {
				this.loadingStarted = true;
				this.app.loading.setCanvas(this);
				this.app.loading.start();
				Thread loader = new Thread(new PageViewInitializer(this));
				loader.start();
			}
			return;
		}

		if (this.optionMenu.isAtEnd()) {
			this.optionMenu.paintTitle(g);
			return;
		}

		// paint only copies pageImage, so every state change must call renderPage before repaint.
		g.drawImage(this.pageImage, 0, 0, 0);
		if (this.optionsVisible) {
			this.optionMenu.paintList(g);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (this.initializing)
			return;

		// The range '#'..'9' includes '*' and the digits, but only '#' and '*' act. This check
		// runs before the list check, so these two keys also close an open list.
		if(keyCode>='#'&&keyCode<='9'){
			switch(keyCode){
			// Toggle orientation
			case '#':
				this.optionsVisible = false;
				this.toggleOrientation();
				break;
			// Refresh view
			case '*':
				this.optionsVisible = false;
				this.refreshView();
				break;
			}
		}
		
		if (this.optionsVisible) {
			switch (keyCode) {
			// In the list, -1 and -2 move the cursor and -5 and -6 pick an entry. Any other key
			// closes the list, or in mode 7 returns to the main menu.
			case -1:
				this.optionMenu.movePrevious();
				this.repaint();
				break;

			case -2:
				this.optionMenu.moveNext();
				this.repaint();
				break;

			case -5:
			case -6:
				short selectedIndex = this.optionMenu.getCursor();
				this.optionMenu.cancelScroll();
				this.optionsVisible = false;

				// Entry 0 refreshes and entry 1 toggles orientation. In mode 7 the index is kept
				// in ScreenConfig.selectedOption for the main menu instead.
				if (this.returnType != 7) {
					switch (selectedIndex) {
					// Refresh view
					case 0:
						this.refreshView();
						break;
					// Toggle orientation
					case 1:
						this.toggleOrientation();
						break;
					}
				} else {
					ScreenConfig.selectedOption = (byte) selectedIndex;
					this.app.setCurrent((MainMenu) this.returnScreen);
				}
				break;

			default:
				this.optionMenu.cancelScroll();

				if (this.returnType == 7) {
					this.app.setCurrent((MainMenu) this.returnScreen);
				} else {
					this.optionsVisible = false;
					this.renderPage();
					this.repaint();
				}
			}
		} else {
			switch (keyCode) {
			// -7 returns to the caller's screen only for modes 5 and 6. Mode 7 has no case here.
			case -7:
				if (!this.optionsVisible) {
					this.optionMenu.cancelScroll();

					switch (this.returnType) {
					case 5:
						this.app.setCurrent((MainMenu) this.returnScreen);
						break;
					case 6:
						this.app.setCurrent((MenuCanvas) this.returnScreen);
						break;
					}
				} else {
					this.optionsVisible = false;
					this.repaint();
				}
				break;

			case -6:
			case -5:
				// Rendering again is needed because renderPage picks the soft-key set from
				// optionsVisible.
				if (!this.optionsVisible) {
					this.optionsVisible = true;
					this.renderPage();
					this.repaint();
				}
				break;

			// The page is rotated in landscape, so the arrows swap roles: in portrait -4 and -3
			// turn pages and -1 and -2 scroll, and in landscape it is the reverse.
			case -4:
				if (ScreenConfig.landscape) {
					this.scrollUp();
				} else {
					this.nextPage();
				}
				break;

			case -3:
				if (ScreenConfig.landscape) {
					this.scrollDown();
				} else {
					this.previousPage();
				}
				break;

			case -2:
				if (ScreenConfig.landscape) {
					this.nextPage();
				} else {
					this.scrollDown();
				}
				break;

			case -1:
				if (ScreenConfig.landscape) {
					this.previousPage();
				} else {
					this.scrollUp();
				}
				break;
			}
		}
	}

	private void refreshView() {
		// The pager position is read before toggleMode and the relayout. It is then passed to
		// restorePosition, and the scrollbar is synced to pager.scrollPosition.
		int scrollPos = this.pager.getPosition();
		this.pager.toggleMode();
		this.layoutPage();
		this.app.byteUtils.restorePosition(scrollPos);
		this.app.scrollbar.scrollTo(this.pager.scrollPosition);
		this.renderPage();
		this.repaint();
	}

	/**
	 * Must run after computeLayout, since it uses lineWidth and viewHeight; viewHeight is the text
	 * extent along the scrolling direction in either orientation.
	 */
	private void layoutPage() {
		this.pager.setLineWidth(this.lineWidth);
		this.pager.setViewHeight(this.viewHeight);

		byte[] pageData = this.app.dataReader.readRecord(this.currentPage, this.resourceName);

		this.pager.setText(pageData, 0, pageData.length);

		this.pager.layout();
		this.pager.setScrollPosition(this.pager.startLine);
		this.app.scrollbar.scrollTo(0);

		if (ScreenConfig.landscape) {
			this.app.scrollbar.setBarColor(0xA2D6FF);
			this.app.scrollbar.hideBorder(false);
			this.app.scrollbar.setLocation(0, ScreenConfig.sideMargin);
			this.app.scrollbar.setSize(4, ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1));
			// Visible lines = viewHeight / lineHeight, e.g. 200 / 20 = 10; lineHeight must not be
			// zero.
			this.app.scrollbar.setContent(this.pager.totalLines, this.viewHeight / this.pager.lineHeight, this.pager.lineHeight);
			this.app.scrollbar.scrollTo(this.pager.scrollPosition);
		} else {
			this.app.scrollbar.setBarColor(0xA2D6FF);
			this.app.scrollbar.hideBorder(false);

			this.app.scrollbar.setLocation((ScreenConfig.sideMargin - 4) / 2, ScreenConfig.topBarHeight);
			this.app.scrollbar.setSize(4, this.contentHeight);
			this.app.scrollbar.setContent(this.pager.totalLines, this.viewHeight / this.pager.lineHeight, this.pager.lineHeight);
			this.app.scrollbar.scrollTo(this.pager.scrollPosition);
		}
	}

	private void toggleOrientation() {
		int scrollPos = this.pager.getPosition();
		// The flag flips first because computeLayout, layoutPage and renderPage all read
		// ScreenConfig.landscape.
		ScreenConfig.landscape = !ScreenConfig.landscape;
		this.computeLayout();
		this.layoutPage();
		this.app.byteUtils.restorePosition(scrollPos);
		this.app.scrollbar.scrollTo(this.pager.scrollPosition);
		this.renderPage();
		this.repaint();
	}

	private void computeLayout() {
		if (ScreenConfig.landscape) {
			// In landscape, lines run along the screen height. The 4 matches the scrollbar width
			// and the 5 the text x origin set in renderPage: contentHeight 260 with topMargin 30
			// gives a line width of 281.
			this.lineWidth = this.contentHeight + this.topMargin - 4 - 5;
			this.viewHeight = ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1);
		} else {
			this.lineWidth = ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1) - 4;
			this.viewHeight = this.contentHeight;
		}
		this.pageImage = null;
		if (ScreenConfig.landscape) {
			// The landscape image is height by width and is rotated only at the end of renderPage.
			this.pageImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
		} else {
			this.pageImage = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
		}
	}

	private void renderPage() {
		int verticalOffset = 0;
		if (!this.pager.isEmpty()) {
			int lineHeight = this.pager.lineHeights[ScreenConfig.fontIndex];
			int textHeight = this.pager.textHeights[ScreenConfig.fontIndex];
			// The origin is moved up by half the gap between line and text height: 20 and 14 give
			// an offset of 3.
			verticalOffset = (lineHeight - textHeight) / 2;
		}

		if (ScreenConfig.landscape) {
			// Landscape needs a fresh unrotated image, since the last render replaced pageImage
			// with its rotated copy. Portrait draws over the same image.
			this.pageImage = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
		}
		Graphics g = this.pageImage.getGraphics();

		this.app.mainMenu.drawBackground(g, ScreenConfig.landscape);

		if (ScreenConfig.landscape) {
			int totalOffset = ScreenConfig.sideMargin - verticalOffset;
			this.pager.setOrigin(5, totalOffset);
		} else {
			int totalOffset = this.topMargin - verticalOffset;
			this.pager.setOrigin(ScreenConfig.sideMargin, totalOffset);
		}
		// The scrollbar is painted before the text, so the rotation turns both of them together.
		this.app.scrollbar.paint(g);
		this.pager.draw(g);
		this.pager.finishDraw();

		// Header, soft keys and page number are drawn after the rotation, so they keep screen
		// orientation. The header is drawn only in portrait.
		if (ScreenConfig.landscape) {
			this.pageImage = ByteUtils.rotate(this.pageImage, Sprite.TRANS_ROT90);
		}
		// Fresh graphics for the (possibly rotated) page image
		g = this.pageImage.getGraphics();

		if (!ScreenConfig.landscape) {
			switch (this.returnType) {
			case 5:
				this.app.mainMenu.drawHeader(g, (byte) 5);
				break;
			case 6:
				this.app.mainMenu.drawHeader(g, (byte) 6);
				break;
			case 7:
				// Mode 7 draws header 4 rather than a header matching its own number.
				this.app.mainMenu.drawHeader(g, (byte) 4);
				break;
			}
		}

		if ((this.returnType == 7) || this.optionsVisible) {
			this.app.mainMenu.drawSoftKeys(g, (byte) 5, (byte) 0, (byte) 3);
		} else {
			this.app.mainMenu.drawSoftKeys(g, (byte) 4, (byte) 0, (byte) 3);
		}

		// Draw page number
		if (this.firstPage != this.lastPage) {
			// The counter is relative to firstPage: page 12 in the range 10..14 prints 3/5, and a
			// one-page range prints nothing.
			String pageText = String.valueOf(this.currentPage - this.firstPage + 1)
					+ "/" + String.valueOf(this.lastPage - this.firstPage + 1);
			int xPos = (ScreenConfig.screenWidth - NumberRenderer.textWidth(pageText)) / 2;
			// With bottomBarHeight 31, yPos is screenHeight - 10 - 11, that is screenHeight - 21.
			int yPos = ScreenConfig.screenHeight
					- (ScreenConfig.bottomBarHeight - 11) / 2 - 11;
			this.app.numFont.drawText(g, pageText, xPos, yPos, (byte) 1, (byte) 0);
		}
	}

	private void previousPage() {
		// At either end of firstPage..lastPage the key does nothing, and no relayout happens.
		if (this.currentPage > this.firstPage) {
			this.currentPage--;
			this.layoutPage();
			this.renderPage();
			this.repaint();
		}
	}

	private void nextPage() {
		if (this.currentPage < this.lastPage) {
			this.currentPage++;
			this.layoutPage();
			this.renderPage();
			this.repaint();
		}
	}

	private void scrollUp() {
		// The pager and the scrollbar step together, so the bar tracks the top line.
		this.pager.lineUp();
		this.app.scrollbar.scrollUp();
		this.renderPage();
		this.repaint();
	}

	private void scrollDown() {
		this.pager.lineDown();
		this.app.scrollbar.scrollDown();
		this.renderPage();
		this.repaint();
	}

	protected final void keyRepeated(int keyCode) {
		// A held key repeats its action, so holding an arrow keeps scrolling or turning pages.
		this.keyPressed(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		this.app.pointerManager.press(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		this.app.pointerManager.release(x, y);
		// Release gestures reuse keyPressed: 31 and 32 act as the select soft keys -6 and -5, and
		// 33 as the back key -7.
		byte gesture = this.app.pointerManager.getAction();

		switch (gesture) {
		case 31:
			this.keyPressed(-6);
			break;

		case 32:
			this.keyPressed(-5);
			break;

		case 33:
			this.keyPressed(-7);
			break;
		}
	}

	protected final void pointerDragged(int x, int y) {
		this.app.pointerManager.drag(x, y);
		// Drag directions are sent as arrow key codes, so the landscape remapping in keyPressed
		// applies to swipes as well.
		byte direction = this.app.pointerManager.getAction();

		switch (direction) {
		case 21:
			this.keyPressed(-2);
			break;

		case 22:
			this.keyPressed(-4);
			break;

		case 23:
			this.keyPressed(-1);
			break;

		case 24:
			this.keyPressed(-3);
			break;
		}
	}

	/**
	 * Static so PageViewInitializer can call it. The page is rendered before initializing is
	 * cleared so paint never blits a null image; serviceRepaints makes the first page appear at once.
	 */
	static void finishLoading(PageView view) {
		view.layoutPage();
		view.renderPage();
		view.app.loading.cancelPreview();
		view.initializing = false;
		view.loadingStarted = false;
		view.repaint();
		view.serviceRepaints();
	}

	public final void open(int currentPage, int lastPage, int firstPage, String resourceName) {
		this.currentPage = currentPage;
		this.lastPage = lastPage;
		this.firstPage = firstPage;
		this.resourceName = resourceName;

		// The margins and contentHeight must be set before computeLayout, which reads both.
		this.topMargin = ScreenConfig.topBarHeight;
		this.bottomMargin = ScreenConfig.bottomBarHeight;
		this.contentHeight = ScreenConfig.screenHeight - this.topMargin
				- this.bottomMargin;
		this.computeLayout();

		this.optionMenu.setFillColor(0x9FC7FF);
		this.optionMenu.setStrokeColor(0x609DF0);

		short menuWidth;
		if (ScreenConfig.largeScreen) {
			menuWidth = 160;
		} else {
			// The list is 80 high and centred. On a 240x320 screen with side margin 10 it is 220
			// wide and spans x 10..230 and y 120..200.
			menuWidth = (short) (ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1));
		}

		this.optionMenu.configure(this, (short) ((ScreenConfig.screenWidth - menuWidth) / 2),
				(short) ((ScreenConfig.screenHeight - 80) / 2), menuWidth, (short) 80, false, true);

		this.optionMenu.reset();
		
		byte[][] selectList;

		if (this.returnType == 7) {
			// Each inner array is one list label. In mode 7 the cursor is restored from
			// ScreenConfig.selectedOption. In other modes entries 0 and 1 map to refreshView and
			// toggleOrientation in keyPressed.
			selectList = new byte[][] { { 24, 27, 102, 33, 1 },
					{ 15, 27, 24, 31, -33, 0, 12, 32, 103, 66, 27, 23 } };
			this.optionMenu.setTextLines(selectList);
			this.optionMenu.setCursor(ScreenConfig.selectedOption);
			this.optionMenu.updateOffset();
		} else {
			selectList = new byte[][] { { 5, 92, 33, 33, 13, -33, 18, 27, 24, 41, -33, -57, -56, -58 },
					{ 50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58 } };
			this.optionMenu.setTextLines(selectList);
		}

		if (this.returnType == 7) {
			// Mode 7 opens with the list already visible, so keys go to it from the start.
			this.optionsVisible = true;
		}
	}
}
