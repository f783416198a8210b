/*
 * Drives the reader screen through Driver from menu items 2 and 4, and also calls drawGlyphs,
 * ScrollBar and NormalFont directly on hand-built data. Screen tests start fresh and wait for
 * splashShowing to clear, then read fields after each key press. Together they cover scrolling and
 * its end stops, font and orientation changes, and the page dialog with its clamping and the
 * offset from typed to reader pages. They also cover line breaking at spaces and at -32,
 * right-to-left drawing with digit runs, and scroll-bar layout.
 */
package prilavel.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ReaderTest {

	/** Opens menu item 2 (the reader) or 4 (the page dialog) of a new start. */
	private static ReaderScreen openReader(int item) {
		// toMenuItem starts fresh, so every reader opens with the default font, portrait
		// orientation and page 1.
		Driver.press(Driver.toMenuItem(item), -5);
		return Driver.loaded(Driver.waitFor(ReaderScreen.class), "splashShowing");
	}

	private static short page(ReaderScreen reader) {
		return ReaderScreen.getCurrentPage(reader);
	}

	@Test
	public void readingTurnsPagesScrollsChangesTheFontAndTurnsSideways() {
		ReaderScreen reader = openReader(2);
		NormalFont text = Driver.midlet.nFont;
		assertEquals(1, page(reader));
		assertEquals((short) 610, Driver.field(reader, "maxPage"));
		assertTrue(text.totalLines > text.visibleLines);

		// Down scrolls while there is more, and the scroll bar follows.
		int steps = 0;
		// The loop ends once atEnd is set, which happens when the last line is in view. For
		// example, 40 lines with 12 visible take 28 downs.
		while (!text.atEnd) {
			Driver.press(reader, -2);
			steps++;
		}
		assertEquals(text.totalLines - text.visibleLines, steps);
		assertEquals(steps, text.scrollPosition);
		assertEquals(Driver.field(Driver.midlet.scrollbar, "minScroll"), Driver.field(Driver.midlet.scrollbar, "currentPos"));
		// At the end, one more down leaves the scroll position unchanged.
		Driver.press(reader, -2);
		assertEquals(steps, text.scrollPosition);
		Driver.press(reader, -1);
		assertEquals(steps - 1, text.scrollPosition);

		// '*' changes the font and keeps the reading position.
		int position = text.getPosition();
		Driver.press(reader, '*');
		assertEquals(1, ScreenConfig.fontIndex);
		assertEquals(text.lineOf(position), text.scrollPosition);

		Driver.press(reader, -4);
		assertEquals(2, page(reader));
		// Turning the page resets the scroll position to 0.
		assertEquals(0, text.scrollPosition);
		Driver.press(reader, -3, -3);
		assertEquals(1, page(reader));

		// '#' turns sideways: the buffer is drawn rotated and down turns the page.
		Driver.press(reader, '#');
		assertTrue(ScreenConfig.landscape);
		Image buffer = (Image) Driver.field(reader, "backBuffer");
		// Sideways, the back buffer is 240 wide, the short side of the 240x320 device. The view
		// height is that side less two side margins.
		assertEquals(240, buffer.getWidth());
		assertEquals(240 - 2 * ScreenConfig.sideMargin, Driver.field(reader, "viewHeight"));
		Driver.press(reader, -2);
		assertEquals(2, page(reader));

		// The options menu: its third row does what '#' does.
		Driver.press(reader, -5);
		assertTrue((Boolean) Driver.field(reader, "menuOpen"));
		assertEquals(5, Driver.midlet.selectOption.getRowCount());
		// Two downs reach the third row, and choosing it turns the view back to portrait and
		// closes the menu.
		Driver.press(reader, -2, -2, -5);
		assertFalse(ScreenConfig.landscape);
		assertFalse((Boolean) Driver.field(reader, "menuOpen"));

		Driver.press(reader, -7);
		assertSame(Driver.midlet.mainMenu, Driver.waitFor(MainMenu.class));
	}

	@Test
	public void thePageDialogClampsTypesAndOpensTheRecordOfThePage() {
		ReaderScreen reader = openReader(2);
		Driver.press(reader, '6');
		assertTrue((Boolean) Driver.field(reader, "dialogOpen"));
		BlinkScreen field = (BlinkScreen) Driver.field(reader, "numberInput");
		boolean shown = BlinkScreen.isVisible(field);
		Driver.until("the cursor to blink", () -> BlinkScreen.isVisible(field) != shown);

		// A leading 0 is cleared, a number above lastPage becomes lastPage, -8 deletes.
		Driver.press(reader, '0');
		assertEquals("", field.valueAt(0));
		Driver.press(reader, '7', '0', '0');
		assertEquals("604", field.valueAt(0));
		Driver.press(reader, -8, -8, -8);
		assertEquals("", field.valueAt(0));
		Driver.press(reader, -5);
		assertTrue((Boolean) Driver.field(reader, "dialogOpen"));

		// Typed 300 opens reader page 305. The typed number is shifted by an offset that grows
		// with the page, as the range cases below trace.
		Driver.press(reader, '3', '0', '0', -5);
		assertFalse((Boolean) Driver.field(reader, "dialogOpen"));
		assertEquals(305, page(reader));

		// Cancel clears and closes, and the reader stays.
		Driver.press(reader, '6', '5', -7);
		assertFalse((Boolean) Driver.field(reader, "dialogOpen"));
		assertEquals("", field.valueAt(0));
		assertSame(reader, Driver.current());
	}

	@Test
	public void menuItemFourOpensTheDialogAtOnceAndCancelGoesBack() {
		ReaderScreen reader = openReader(4);
		assertTrue((Boolean) Driver.field(reader, "dialogOpen"));
		// Typed 1 opens reader page 5, an offset of 4.
		Driver.press(reader, '1', -5);
		assertEquals(5, page(reader));

		Driver.press(reader, '6', -7);
		assertSame(Driver.midlet.mainMenu, Driver.waitFor(MainMenu.class));
	}

	@Test
	public void pagesFromEachRangeGetTheirOffset() {
		ReaderScreen reader = openReader(4);
		// Each pair is {typed, reader page}. The offset is 4 up to 226, 5 from 227 to 571, and 6
		// from 572, so the last typed page, 604, opens 610.
		int[][] cases = {{226, 230}, {227, 232}, {571, 576}, {572, 578}, {604, 610}};
		for (int i = 0; i < cases.length; i++) {
			String typed = Integer.toString(cases[i][0]);
			for (int c = 0; c < typed.length(); c++) {
				Driver.press(reader, typed.charAt(c));
			}
			Driver.press(reader, -5);
			assertEquals(typed, cases[i][1], page(reader));
			// '6' reopens the page dialog for the next case.
			Driver.press(reader, '6');
		}
		assertTrue(Driver.midlet.nFont.totalLines > 0);
	}

	@Test
	public void linesWrapAtSpacesBreakAtMinus32AndScrollingStopsAtBothEnds() {
		Driver.start(true);
		Driver.toMainMenu();
		NormalFont font = Driver.midlet.nFont;
		// A glyph's width is the difference of neighbouring entries in the first font's 257-entry
		// table. -33 is unsigned code 223, the space.
		short[] widths = (short[]) ((short[][]) Driver.field(font, "offsets"))[0];
		int letter = widths[1] - widths[0];
		int space = widths[256 - 33 + 1] - widths[256 - 33];
		assertEquals(letter, widths[5] - widths[4]);

		// Words of two letter-0 glyphs; a line holds two words and a space.
		byte[] text = {0, 0, -33, 0, 0, -33, 0, 0, -32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		font.setScrollPosition(-1);
		font.setLineWidth(4 * letter + space);
		font.setViewHeight(2 * font.lineHeight);
		font.setText(text, 0, text.length);
		// "00 00 " | "00" (break) | a word wider than the line is cut: 4 + 4 + 2 letters.
		assertEquals(5, font.totalLines);
		assertEquals(1, font.lineOf(6));
		assertEquals(0, font.lineOf(5));
		assertEquals(2, font.lineOf(9));
		assertEquals(3, font.lineOf(13));

		// With 5 lines and 2 visible, scrolling stops at 3 = 5 - 2, where atEnd turns true. An up
		// at 0 stays at 0.
		font.setScrollPosition(0);
		assertFalse(font.atEnd);
		font.lineUp();
		assertEquals(0, font.scrollPosition);
		for (int i = 0; i < 10; i++) {
			font.lineDown();
		}
		assertEquals(3, font.scrollPosition);
		assertTrue(font.atEnd);
	}

	@Test
	public void aRunOfDigitsReadsLeftToRightInRightToLeftText() {
		// Every glyph is 2 px wide and lies in the strip at twice its unsigned code.
		short[] offsets = new short[257];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = (short) (2 * i);
		}
		// A letter, the digits 6 0 4, a space, a letter.
		byte[] text = {7, -79, -85, -81, -33, 8};
		RecordingGraphics g = new RecordingGraphics();
		// The right edge is 100 and six 2 px glyphs are drawn leftwards, so they fill x 88 to 99.
		TitleRenderer.drawGlyphs(g, null, offsets, 10, text, 0, text.length, 100, 0);

		byte[] leftToRight = new byte[text.length];
		for (int[] region : g.regions) {
			// (x - 88) / 2 gives each glyph's left-to-right slot, and the source x / 2 gives back
			// its code.
			leftToRight[(region[1] - 88) / 2] = (byte) (region[0] / 2);
		}
		// The first code, 7, lands rightmost. The digit run -79, -85, -81 keeps its order, because
		// drawGlyphs draws a run from its last digit.
		assertArrayEquals(new byte[] {8, -33, -79, -85, -81, 7}, leftToRight);
	}

	@Test
	public void theScrollBarDrawsItsBorderAndFitsItsThumbToANewSize() {
		ScrollBar bar = new ScrollBar(null);
		bar.hideBorder(false);
		bar.setLocation(4, 30);
		bar.setContent(20, 10, 20);
		bar.setSize(4, 200);
		RecordingGraphics g = new RecordingGraphics();
		bar.paint(g);
		assertEquals(1, g.outlines.size());
		// The outline uses the location for x, y and the size for width and height, so exactly one
		// drawRect of {4, 30, 4, 200} is recorded.
		assertArrayEquals(new int[] {4, 30, 4, 200}, g.outlines.get(0));

		// Sized after its content, the bar has the thumb of a bar sized first.
		ScrollBar sizedFirst = new ScrollBar(null);
		sizedFirst.setSize(4, 200);
		sizedFirst.setContent(20, 10, 20);
		assertEquals(Driver.field(sizedFirst, "thumbLength"), Driver.field(bar, "thumbLength"));
		assertEquals(Driver.field(sizedFirst, "accumulator"), Driver.field(bar, "accumulator"));
	}
}
