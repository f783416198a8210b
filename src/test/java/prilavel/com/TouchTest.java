/*
 * Feeds pointer events to the screens, assuming a 240x320 display, to check swipes, soft-key bar
 * taps and the on-screen keypad. Swipes are checked on the menu and the reader, and
 * PointerManager's thresholds and action codes are checked directly. The keypad helper derives
 * each key's position from the keypad's key count and the bottom bar height. The keypad test types
 * a page number in the reader, a phone number on the share screen and letters in the text entry
 * screen in the Fa, En and Num layouts, following the app's key order.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TouchTest {

	/**
	 * One Dragged event carries the whole move, so a single threshold step is tested.
	 */
	private static void drag(Canvas screen, int x, int y, int toX, int toY) {
		Driver.pointer(screen, "Pressed", x, y);
		Driver.pointer(screen, "Dragged", toX, toY);
		Driver.pointer(screen, "Released", toX, toY);
	}

	private static void tap(Canvas screen, int x, int y) {
		Driver.pointer(screen, "Pressed", x, y);
		Driver.pointer(screen, "Released", x, y);
	}

	/** Taps the keypad's key of that index, in rows of 8 keys 30x26 px over the soft-key bar. */
	private static void tapKey(Canvas screen, int index) {
		// Rows are the key count over 8, rounded up; with 30 keys, (30 + 7) / 8 = 4 rows, 104 px
		// high, above the bar. Index 9 is in column 1 and row 1, so the tap lands at x 45, y top +
		// 31.
		int keys = ((byte[][]) Driver.field(Driver.midlet.virtualKeypad, "keys")).length;
		int top = 320 - ScreenConfig.bottomBarHeight - (keys + 7) / 8 * 26;
		tap(screen, index % 8 * 30 + 15, top + index / 8 * 26 + 5);
	}

	private static byte item(MainMenu menu) {
		return (Byte) Driver.field(menu, "selectedItem");
	}

	@Test
	public void swipesAndSoftKeyTapsWorkTheScreens() {
		Driver.start(true);
		SlideCanvas slides = (SlideCanvas) Driver.current();
		Driver.until("the first slide ready", () -> (Boolean) Driver.field(slides, "inputReady"));
		// A press on the first slide advances to slide 1.
		Driver.pointer(slides, "Pressed", 120, 160);
		assertEquals((short) 1, Driver.field(slides, "slideIndex"));
		MainMenu menu = Driver.toMainMenu();

		// A swipe down acts as the down key and a swipe right as the right key.
		drag(menu, 120, 100, 120, 106);
		assertEquals(3, item(menu));
		drag(menu, 100, 100, 110, 102);
		assertEquals(4, item(menu));
		// A long swipe steps again each button height, or each threshold in the scroll area.
		Driver.pointer(menu, "Pressed", 120, 60);
		Driver.pointer(menu, "Dragged", 120, 54);
		Driver.pointer(menu, "Dragged", 120, 30);
		assertEquals(2, item(menu));
		Driver.pointer(menu, "Released", 120, 30);
		Driver.pointer(menu, "Pressed", 5, 100);
		Driver.pointer(menu, "Dragged", 5, 105);
		Driver.pointer(menu, "Dragged", 5, 110);
		Driver.pointer(menu, "Released", 5, 110);
		assertEquals(6, item(menu));

		// Item 2 through a tap in the middle of the soft-key bar.
		Driver.press(menu, -1, -1);
		drag(menu, 120, 100, 100, 100);
		assertEquals(1, item(menu));
		drag(menu, 100, 100, 110, 100);
		assertEquals(2, item(menu));
		// A tap in the middle of the bar opens item 2, the reader.
		tap(menu, 120, 310);
		ReaderScreen reader = Driver.loaded(Driver.waitFor(ReaderScreen.class), "splashShowing");
		// A swipe right moves to page 2, and a 10 px swipe down sets the font's scroll position to
		// 1.
		drag(reader, 100, 150, 120, 150);
		assertEquals(2, ReaderScreen.getCurrentPage(reader));
		drag(reader, 100, 150, 100, 160);
		assertEquals(1, Driver.midlet.nFont.scrollPosition);
		// The left bar tap opens the reader menu. The right tap first closes it, and a second
		// right tap leaves for the main menu.
		tap(reader, 10, 310);
		assertTrue((Boolean) Driver.field(reader, "menuOpen"));
		tap(reader, 230, 310);
		assertFalse((Boolean) Driver.field(reader, "menuOpen"));
		tap(reader, 230, 310);
		assertSame(menu, Driver.waitFor(MainMenu.class));
	}

	@Test
	public void theDragThresholdAndTheThreeSoftKeyButtons() {
		Driver.start(true);
		Driver.toMainMenu();
		PointerManager pointer = Driver.midlet.pointerManager;
		// A 3 px move stays under the threshold, giving action 0. Measured from the press point,
		// (123, 96) gives 23, a move back to (200, 96) gives 0 and (30, 96) gives 24. A release
		// after a drag gives 0, even on the bar.
		pointer.press(120, 100);
		pointer.drag(120, 103);
		assertEquals(0, pointer.getAction());
		pointer.drag(123, 96);
		assertEquals(23, pointer.getAction());
		pointer.drag(200, 96);
		assertEquals(0, pointer.getAction());
		pointer.drag(30, 96);
		assertEquals(24, pointer.getAction());
		pointer.release(30, 310);
		assertEquals(0, pointer.getAction());

		// The bar splits 240 px into thirds: x 0 to 79 gives 31, x 80 to 159 gives 32, and x 160
		// to 239 gives 33; each pair tests one edge.
		int[][] taps = {{0, 31}, {79, 31}, {80, 32}, {159, 32}, {160, 33}, {239, 33}};
		for (int i = 0; i < taps.length; i++) {
			pointer.press(taps[i][0], 300);
			pointer.release(taps[i][0], 300);
			assertEquals(taps[i][1], pointer.getAction());
		}
		int barTop = 320 - ScreenConfig.bottomBarHeight;
		// One pixel above the bar is no button, but a release 2 px from the press inside the bar
		// still counts as a tap.
		pointer.press(120, barTop - 1);
		pointer.release(120, barTop - 1);
		assertEquals(0, pointer.getAction());
		pointer.press(120, barTop);
		pointer.release(122, barTop + 2);
		assertEquals(32, pointer.getAction());
	}

	@Test
	public void theKeypadTypesAPageNumberAPhoneNumberAndASearchWord() {
		Driver.press(Driver.toMenuItem(2), -5);
		ReaderScreen reader = Driver.loaded(Driver.waitFor(ReaderScreen.class), "splashShowing");
		Driver.press(reader, '6');
		tap(reader, 130, 195);
		assertTrue((Boolean) Driver.field(reader, "keypadShown"));
		// Digits 1..9, 0, then delete.
		tapKey(reader, 2);
		tapKey(reader, 9);
		BlinkScreen field = (BlinkScreen) Driver.field(reader, "numberInput");
		assertEquals("30", field.valueAt(0));
		tapKey(reader, 10);
		assertEquals("3", field.valueAt(0));
		// The left bar tap confirms the entry, and the reader lands on page 7.
		tap(reader, 10, 310);
		assertEquals(7, ReaderScreen.getCurrentPage(reader));

		Driver.press(reader, '8');
		MainCanvas share = Driver.loaded(Driver.waitFor(MainCanvas.class), "needsInit");
		tap(share, 155, 158);
		assertTrue((Boolean) Driver.field(share, "keypadVisible"));
		// Index 0 is '1', so the share keypad types "10".
		tapKey(share, 0);
		tapKey(share, 9);
		assertEquals("10", MainCanvas.getMenu(share).valueAt(0));
		Driver.press(share, -7);
		assertSame(reader, Driver.waitFor(ReaderScreen.class));
		Driver.press(reader, -7);

		// -4 and then -5 from the menu open the text entry screen.
		Driver.press(Driver.waitFor(MainMenu.class), -4, -5);
		TextEntryCanvas entry = Driver.loaded(Driver.waitFor(TextEntryCanvas.class), "loading");
		tap(entry, 10, 10);
		assertTrue((Boolean) Driver.field(entry, "keypadVisible"));
		// The Fa layout: the 16 letters of keys 2..5, space, delete, '#', Num, page.
		tapKey(entry, 0);
		tapKey(entry, 1);
		StringBuffer typed = (StringBuffer) Driver.field(entry, "typedText");
		assertEquals(2, typed.length());
		assertEquals(ScreenConfig.faKeyMap[2][0], (byte) typed.charAt(0));
		assertEquals(ScreenConfig.faKeyMap[2][1], (byte) typed.charAt(1));
		// The page key shows the letters of keys 6..9 and 1; a letter goes back to the first page.
		tapKey(entry, 20);
		tapKey(entry, 0);
		assertEquals(ScreenConfig.faKeyMap[6][0], (byte) typed.charAt(2));
		tapKey(entry, 16);
		assertEquals(-33, (byte) typed.charAt(3));
		// '#' switches to En, where the letters a..z come first; then delete.
		tapKey(entry, 18);
		// keyType 0 is the En layout, where index 0 gives enKeyMap[2][0] and index 27 deletes.
		assertEquals((byte) 0, Driver.field(entry, "keyType"));
		tapKey(entry, 0);
		assertEquals(ScreenConfig.enKeyMap[2][0], (byte) typed.charAt(4));
		tapKey(entry, 27);
		assertEquals(4, typed.length());
		// The Num switch puts digits on the keys, and switches back.
		tapKey(entry, 29);
		assertEquals((byte) 1, Driver.field(entry, "keyType"));
		// In the Num layout, keyType 1, index 7 types a character whose low byte is -78. Index 12
		// returns keyType to 0.
		tapKey(entry, 7);
		assertEquals(-78, (byte) typed.charAt(4));
		tapKey(entry, 12);
		assertEquals((byte) 0, Driver.field(entry, "keyType"));
	}
}
