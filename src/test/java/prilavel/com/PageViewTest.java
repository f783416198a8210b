/*
 * Drives the real MIDlet through Driver to main-menu items 5, 6 and 7 and checks the PageView
 * screens behind them. Each test begins with a fresh start, so no saved option, font or
 * orientation carries over. openPages selects the current menu item, then waits until a PageView
 * is current and its initializing flag is false, so later field reads see a loaded page. The
 * assertions read state shared by the whole MIDlet: the ScreenConfig statics, the midlet's
 * ListPanel and its NormalFont.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PageViewTest {

	private static PageView openPages(MainMenu menu) {
		Driver.press(menu, -5);
		// Driver.loaded polls the flag for up to 15 seconds; reading fields before it clears would
		// see a page still being built.
		return Driver.loaded(Driver.waitFor(PageView.class), "initializing");
	}

	@Test
	public void itemFiveStoresTheChosenRowAndReopensOnIt() {
		MainMenu menu = Driver.toMenuItem(5);
		PageView setting = openPages(menu);
		ListPanel list = Driver.midlet.selectOption;
		assertTrue((Boolean) Driver.field(setting, "optionsVisible"));
		assertEquals(2, list.getRowCount());
		assertEquals(0, list.getCursor());

		// Down moves the cursor from row 0 to row 1 and select stores it. selectedOption becomes
		// 1, and the screen returns to the same MainMenu instance.
		Driver.press(setting, -2, -5);
		assertEquals(1, ScreenConfig.selectedOption);
		assertSame(menu, Driver.waitFor(MainMenu.class));

		setting = openPages(menu);
		// Reopening puts the cursor on the stored row, so it reads 1, not 0.
		assertEquals(1, list.getCursor());
		// Any other key leaves without a change.
		Driver.press(setting, -1, -7);
		assertSame(menu, Driver.waitFor(MainMenu.class));
		assertEquals(1, ScreenConfig.selectedOption);
	}

	@Test
	public void infoPagesTurnScrollChangeFontAndTurnSideways() {
		MainMenu menu = Driver.toMenuItem(6);
		PageView pages = openPages(menu);
		NormalFont text = Driver.midlet.nFont;
		assertEquals(1, Driver.field(pages, "currentPage"));
		assertTrue(text.totalLines > text.visibleLines);

		Driver.press(pages, -2, -2, -2);
		// Three downs scroll three lines. The scroll bar holds the negated pixel offset, so a
		// lineHeight of h gives -3h.
		assertEquals(3, text.scrollPosition);
		assertEquals(-3 * text.lineHeight, Driver.field(Driver.midlet.scrollbar, "currentPos"));
		Driver.press(pages, -1);
		assertEquals(2, text.scrollPosition);

		// '*' changes the font and keeps the first word in view.
		int position = text.getPosition();
		// Kept so the test can check that the font change really altered the line height.
		int lineHeight = text.lineHeight;
		Driver.press(pages, '*');
		assertEquals(1, ScreenConfig.fontIndex);
		assertTrue(text.lineHeight != lineHeight);
		assertEquals(text.lineOf(position), text.scrollPosition);

		// '#' turns the page sideways, where down turns the page; '#' again turns it back.
		Driver.press(pages, '#');
		assertTrue(ScreenConfig.landscape);
		Driver.press(pages, -2);
		assertEquals(2, Driver.field(pages, "currentPage"));
		Driver.press(pages, '#');
		assertFalse(ScreenConfig.landscape);

		Driver.press(pages, -3, -3);
		assertEquals(1, Driver.field(pages, "currentPage"));
		// Eight right presses from page 1 end on page 7, so turning stops at the last info page.
		for (int i = 0; i < 8; i++) {
			Driver.press(pages, -4);
		}
		assertEquals(7, Driver.field(pages, "currentPage"));

		// The popup's second row does what '#' does.
		Driver.press(pages, -5, -2, -5);
		assertTrue(ScreenConfig.landscape);
		Driver.press(pages, -5, -1, -5);
		assertEquals(0, ScreenConfig.fontIndex);
		Driver.press(pages, '#', -7);
		assertSame(menu, Driver.waitFor(MainMenu.class));
	}

	@Test
	public void theSubMenuOpensItsFourPagesAndBackReturnsStepByStep() {
		MainMenu menu = Driver.toMenuItem(7);
		Driver.press(menu, -5);
		MenuCanvas subMenu = Driver.loaded(Driver.waitFor(MenuCanvas.class), "showingSplash");
		Driver.press(subMenu, -1);
		// After one up press the selected index is 3, and selecting it opens page 11.
		assertEquals((byte) 3, Driver.field(subMenu, "selectedIndex"));

		Driver.press(subMenu, -5);
		PageView page = Driver.loaded(Driver.waitFor(PageView.class), "initializing");
		assertEquals(11, Driver.field(page, "currentPage"));
		assertTrue(Driver.midlet.nFont.totalLines > 0);
		Driver.press(page, -7);
		assertSame(subMenu, Driver.waitFor(MenuCanvas.class));
		Driver.press(subMenu, -7);
		assertSame(menu, Driver.waitFor(MainMenu.class));
	}
}
