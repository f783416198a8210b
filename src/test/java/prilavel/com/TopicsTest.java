/*
 * Walks the topic levels of CategoryCanvas by key presses and checks the rows and cursor of the
 * single list panel the app shares across levels. Opening a row either goes one level deeper or
 * opens the reader on a page; -7 climbs back up to the main menu. Each level must be restored with
 * the cursor and first visible row it was left with, and every drawn row must stay inside the
 * list's clip.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TopicsTest {

	/**
	 * The topics screen is reused only after its needsLoad field clears.
	 */
	private static CategoryCanvas openTopics(MainMenu menu) {
		Driver.press(menu, -5);
		CategoryCanvas topics = Driver.waitFor(CategoryCanvas.class);
		return Driver.loaded(topics, "needsLoad");
	}

	/**
	 * One ListPanel holds whichever level is shown, so it is read again after each key.
	 */
	private static ListPanel list() {
		return Driver.midlet.selectOption;
	}

	@Test
	public void levelsOpenPagesAndBackWalksUpToTheMenu() {
		Driver.start(true);
		MainMenu menu = Driver.toMainMenu();
		CategoryCanvas topics = openTopics(menu);
		// The root level has 4 rows: -1 on row 0 wraps to row 3, and -2 on row 3 wraps to row 0.
		assertEquals(4, list().getRowCount());

		// Up and down wrap around the root level.
		Driver.press(topics, -1);
		assertEquals(3, list().getCursor());
		Driver.press(topics, -2);
		assertEquals(0, list().getCursor());

		// The first row opens a sub-level whose long first row scrolls its text.
		Driver.press(topics, -5);
		assertEquals(12, list().getRowCount());
		// Polled because the scroll position only advances on the ScrollTask's own schedule.
		Driver.until("the long row to scroll",
				() -> ScrollTask.getScrollPos((ScrollTask) Driver.field(list(), "scrollTask")) > 0);

		// Its second row, code 1020, opens the reader on page 20.
		Driver.press(topics, -2, -5);
		ReaderScreen reader = Driver.loaded(Driver.waitFor(ReaderScreen.class), "splashShowing");
		assertEquals(20, ReaderScreen.getCurrentPage(reader));

		Driver.press(reader, -7);
		// Back from the reader returns to the same topics screen, which loads again, and level 1
		// keeps its 12 rows and cursor 1.
		assertSame(topics, Driver.waitFor(CategoryCanvas.class));
		Driver.loaded(topics, "needsLoad");
		assertEquals(12, list().getRowCount());
		assertEquals(1, list().getCursor());

		// Going up restores the root with the cursor on row 0, the row that was opened.
		Driver.press(topics, -7);
		assertEquals(4, list().getRowCount());
		assertEquals(0, list().getCursor());
		Driver.press(topics, -7);
		assertSame(menu, Driver.waitFor(MainMenu.class));
	}

	@Test
	public void aLevelComesBackWithTheCursorAndFirstRowItWasLeftWith() {
		Driver.start(true);
		CategoryCanvas topics = openTopics(Driver.toMainMenu());
		Driver.press(topics, -5);
		// One step past the visible rows forces the list to scroll, so the first row becomes
		// greater than 0.
		int visible = list().getVisibleRows();
		for (int i = 0; i < visible + 1; i++) {
			Driver.press(topics, -2);
		}
		short cursor = list().getCursor();
		short firstRow = list().getFirstRow();
		assertEquals(visible + 1, cursor);
		assertTrue(firstRow > 0);

		// Row 0 of level 1 goes one level deeper, to level 3; back restores level 1 as it was.
		Driver.press(topics, -2, -2);
		assertEquals(0, list().getCursor());
		Driver.press(topics, -5);
		assertEquals(3, list().getRowCount());
		Driver.press(topics, -7);
		assertEquals(12, list().getRowCount());
		assertEquals(0, list().getCursor());

		// Returns the cursor to the saved row and opens it; after the round trip through the
		// reader, both cursor and first row must match what was saved.
		for (int i = 0; i < cursor; i++) {
			Driver.press(topics, -2);
		}
		Driver.press(topics, -5);
		assertNotNull(Driver.waitFor(ReaderScreen.class));
		// midlet.review is the reader instance the app holds; -7 on it leads back to the topics.
		Driver.press(Driver.loaded(Driver.midlet.review, "splashShowing"), -7);
		Driver.loaded(Driver.waitFor(CategoryCanvas.class), "needsLoad");
		assertEquals(cursor, list().getCursor());
		assertEquals(firstRow, list().getFirstRow());
	}

	@Test
	public void everyRowEndsInsideTheClipOfTheList() {
		Driver.start(true);
		CategoryCanvas topics = openTopics(Driver.toMainMenu());
		// The level whose long first row is wider than the list.
		Driver.press(topics, -5);
		RecordingGraphics g = new RecordingGraphics();
		list().paintList(g);
		// The long first row records more regions than there are visible rows.
		assertTrue(g.regions.size() > list().getVisibleRows());
		for (int[] region : g.regions) {
			// For each recorded region, the sum of elements 1 and 2 may not exceed element 3.
			assertTrue(region[1] + region[2] <= region[3]);
		}
	}
}
