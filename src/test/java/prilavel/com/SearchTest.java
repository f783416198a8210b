package prilavel.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SearchTest {

	/** Known words of the shipped book: A on pages 3, 12, 250 and 600, B on 12 and 40, C nowhere. */
	private static final String WORD_A = "2236";
	private static final String WORD_B = "99222";
	private static final String WORD_C = "69922";

	private static TextEntryCanvas openSearch() {
		Driver.press(Driver.toMenuItem(3), -5);
		return Driver.loaded(Driver.waitFor(TextEntryCanvas.class), "loading");
	}

	/** Multi-tap keys, then the wait that commits the last one. */
	private static void type(TextEntryCanvas entry, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			Driver.press(entry, keys.charAt(i));
		}
		Driver.until("the last key to be committed", () -> !(Boolean) Driver.field(entry, "candidatesShown"));
	}

	private static String typed(TextEntryCanvas entry) {
		return Driver.field(entry, "typedText").toString();
	}

	private static ListPanel list() {
		return Driver.midlet.selectOption;
	}

	/** Opens the menu and chooses a row; returns the rows it had. */
	private static int choose(TextEntryCanvas entry, int row) {
		Driver.press(entry, -5);
		int rows = list().getRowCount();
		for (int i = 0; i < row; i++) {
			Driver.press(entry, -2);
		}
		Driver.press(entry, -5);
		return rows;
	}

	/** Runs the search of the chosen row and returns the pages found; the count dialog is closed. */
	private static int[] search(TextEntryCanvas entry, int row) {
		choose(entry, row);
		Driver.until("the search to end", () -> (Byte) Driver.field(entry, "msgType") > 1);
		short[][] found = TextEntryCanvas.getSuggestions(entry);
		Driver.press(entry, -5);
		assertFalse((Boolean) Driver.field(entry, "isDialogShowing"));
		int[] pages = new int[found.length];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = found[i][0];
		}
		assertEquals(pages.length, list().getRowCount());
		return pages;
	}

	private static void clear(TextEntryCanvas entry) {
		while (typed(entry).length() > 0) {
			Driver.press(entry, -8);
		}
	}

	@Test
	public void keysTypeMultiTapCharactersInEachMode() {
		TextEntryCanvas entry = openSearch();
		// A key let go before a search screen has loaded leaves the cursor blink to the loading.
		TextEntryCanvas unloaded = new TextEntryCanvas(Driver.midlet);
		Driver.call(unloaded, "keyReleased", new Class[] {int.class}, (int) '5');
		assertNull(Driver.field(unloaded, "cursorBlinkTask"));

		assertEquals((byte) 2, Driver.field(entry, "keyType"));
		boolean line = TextEntryCanvas.isCursorLine(entry);
		Driver.until("the cursor to blink", () -> TextEntryCanvas.isCursorLine(entry) != line);

		// The same key steps through its characters; another key commits the pending one.
		Driver.press(entry, '2', '2');
		assertTrue((Boolean) Driver.field(entry, "candidatesShown"));
		assertEquals("", typed(entry));
		Driver.press(entry, '3');
		assertEquals(1, typed(entry).length());
		assertEquals(ScreenConfig.faKeyMap[2][1], (byte) typed(entry).charAt(0));
		// A second without a key commits it too.
		Driver.until("the pending key to be committed", () -> typed(entry).length() == 2);
		assertEquals(ScreenConfig.faKeyMap[3][0], (byte) typed(entry).charAt(1));

		// '#' cycles Fa, En, Num; Num puts digits in at once.
		Driver.press(entry, '#');
		assertEquals((byte) 0, Driver.field(entry, "keyType"));
		type(entry, "222");
		assertEquals(ScreenConfig.enKeyMap[2][2], (byte) typed(entry).charAt(2));
		Driver.press(entry, '#', '7');
		assertEquals((byte) 1, Driver.field(entry, "keyType"));
		assertEquals(-78, (byte) typed(entry).charAt(3));
		Driver.press(entry, '#');
		assertEquals((byte) 2, Driver.field(entry, "keyType"));

		Driver.press(entry, -8);
		assertEquals(3, typed(entry).length());

		// Text wider than the header shows its tail.
		assertEquals(0, Driver.field(entry, "startIndex"));
		for (int i = 0; i < 40; i++) {
			Driver.press(entry, '5', '0');
		}
		type(entry, "5");
		assertTrue((Integer) Driver.field(entry, "startIndex") > 0);

		Driver.press(entry, -7);
		assertSame(MainMenu.class, Driver.waitFor(MainMenu.class).getClass());
	}

	@Test
	public void searchFindsTheTermEveryWordOrAnyWordAndSaysWhenNothingIsFound() {
		TextEntryCanvas entry = openSearch();
		type(entry, WORD_A);
		// The term, Fa, En, Num.
		assertEquals(4, choose(entry, 2));
		assertEquals((byte) 0, Driver.field(entry, "keyType"));
		Driver.press(entry, '#', '#');

		assertArrayEquals(new int[] {3, 12, 250, 600}, search(entry, 0));
		assertEquals((byte) 0, TextEntryCanvas.getMatchMode(entry));

		// Two words: every word, then any word.
		type(entry, "0" + WORD_B);
		assertArrayEquals(new int[] {12}, search(entry, 1));
		assertEquals((byte) 1, TextEntryCanvas.getMatchMode(entry));
		assertArrayEquals(new int[] {3, 12, 40, 250, 600}, search(entry, 2));
		assertEquals((byte) 2, TextEntryCanvas.getMatchMode(entry));

		clear(entry);
		type(entry, WORD_C);
		choose(entry, 1);
		Driver.until("the search to end", () -> (Byte) Driver.field(entry, "msgType") > 1);
		assertEquals((byte) 3, Driver.field(entry, "msgType"));
		assertEquals(0, TextEntryCanvas.getSuggestions(entry).length);
	}

	@Test
	public void theResultsOpenInTheReaderWithTheHitsMarked() {
		TextEntryCanvas entry = openSearch();
		type(entry, WORD_A);
		search(entry, 0);
		Driver.press(entry, -2);

		// The first row of the menu opens the selected result.
		assertEquals(5, choose(entry, 0));
		ReaderScreen reader = Driver.loaded(Driver.waitFor(ReaderScreen.class), "splashShowing");
		assertHitShown(reader, 12);
		// The chapter-mode options lack the page dialog row.
		assertEquals(4, Driver.midlet.selectOption.getRowCount());
		// Pages past the first 8 KB of their chunk file hold the word too.
		Driver.press(reader, -4);
		assertHitShown(reader, 250);
		Driver.press(reader, -3, -3, -3);
		assertHitShown(reader, 600);

		Driver.press(reader, -7);
		assertSame(entry, Driver.waitFor(TextEntryCanvas.class));
		Driver.until("the list back", () -> !(Boolean) Driver.field(entry, "restoreAfterReview"));
		assertEquals(3, list().getCursor());
	}

	/** The reader shows the page with one mark on the word, in view. */
	private static void assertHitShown(ReaderScreen reader, int page) {
		assertEquals(page, ReaderScreen.getCurrentPage(reader));
		NormalFont text = Driver.midlet.nFont;
		assertEquals(1, Driver.field(text, "markCount"));
		int hit = ((int[]) Driver.field(text, "marks"))[0];
		int line = text.lineOf(hit);
		assertTrue(line >= text.scrollPosition && line < text.scrollPosition + text.visibleLines);
	}

	@Test
	public void theShaperAndTheMatcherStayInsideTheirArrays() {
		// Two letters fill the array: the first takes its initial form, the last its final form.
		byte[] two = {4, 4};
		new CharShaper().shape(two, two.length);
		assertArrayEquals(new byte[] {5, 41}, two);
		// A code past the shaping table keeps its code between joining letters.
		byte[] beyond = {4, 120, 4};
		new CharShaper().shape(beyond, beyond.length);
		assertArrayEquals(new byte[] {4, 120, 4}, beyond);

		// A term of 130 codes is found once, and the next find ends inside the text.
		byte[] term = new byte[130];
		byte[] text = new byte[140];
		Arrays.fill(term, (byte) 4);
		Arrays.fill(text, (byte) 4);
		PatternMatcher matcher = new PatternMatcher();
		matcher.setText(text, 0, text.length);
		matcher.setPattern(term);
		matcher.reset();
		assertEquals(0, matcher.find());
		assertEquals(-1, matcher.find());
	}

	@Test
	public void pagesReadWholeLeaveTheInOrderReadsOfTheSearchAlone() {
		PageReader pages = new PageReader(null);
		byte[] page6 = pages.getRecord(6);
		byte[] page121 = pages.getRecord(121);
		PageReader search = new PageReader(null);
		search.getRecord(5);
		assertArrayEquals(page6, search.getCachedRecord(6));
		search.getRecord(120);
		assertArrayEquals(page121, search.getCachedRecord(121));
	}

	@Test
	public void splitWordsCountsARunOfSpacesOnceAndSkipsTheTerminator() {
		byte[][] words = TextEntryCanvas.splitWords(null, new byte[] {-33, 4, 5, -33, -33, 7, 0});
		assertEquals(2, words.length);
		assertArrayEquals(new byte[] {4, 5}, words[0]);
		assertArrayEquals(new byte[] {7}, words[1]);
		assertEquals(0, TextEntryCanvas.splitWords(null, new byte[] {9}).length);
	}

	@Test
	public void theMenuRowsFollowTheTextAndTheResults() {
		TextEntryCanvas entry = openSearch();
		// Nothing typed: Fa, En, Num.
		assertEquals(3, choose(entry, 1));
		assertEquals((byte) 0, Driver.field(entry, "keyType"));
		Driver.press(entry, '#', '#');

		// Two words and results: result, every word, any word, Fa, En, Num.
		type(entry, WORD_A + "0" + WORD_B);
		search(entry, 1);
		assertEquals(6, choose(entry, 5));
		assertEquals((byte) 1, Driver.field(entry, "keyType"));
		Driver.press(entry, '#');

		// One word and results: result, the term, Fa, En, Num.
		while (typed(entry).length() > 3) {
			Driver.press(entry, -8);
		}
		assertEquals(5, choose(entry, 3));
		assertEquals((byte) 0, Driver.field(entry, "keyType"));
	}
}
