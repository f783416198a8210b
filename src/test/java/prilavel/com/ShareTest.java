package prilavel.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

import org.junit.Test;

public class ShareTest {

	private static final File OUTBOX = new File(System.getProperty("user.home"), ".microemulator/sms-outbox");
	/**
	 * Root of the emulated file system, where a drive is a folder such as "c:".
	 */
	private static final File FILES = new File(Driver.HOME, "filesystem");

	/**
	 * Opens menu item 2, waits until the reader's splashShowing field clears, then types the page
	 * after '6', one key per character, and confirms with -5.
	 */
	private static ReaderScreen readerOn(String page) {
		Driver.press(Driver.toMenuItem(2), -5);
		ReaderScreen reader = Driver.loaded(Driver.waitFor(ReaderScreen.class), "splashShowing");
		Driver.press(reader, '6');
		for (int i = 0; i < page.length(); i++) {
			Driver.press(reader, page.charAt(i));
		}
		Driver.press(reader, -5);
		return reader;
	}

	private static MainCanvas shareScreen(ReaderScreen reader) {
		Driver.press(reader, '8');
		// The share screen counts as ready only once its needsInit field clears, so later keys
		// aren't lost to initialisation.
		return Driver.loaded(Driver.waitFor(MainCanvas.class), "needsInit");
	}

	private static void type(MainCanvas screen, String digits) {
		for (int i = 0; i < digits.length(); i++) {
			Driver.press(screen, digits.charAt(i));
		}
	}

	/**
	 * Reads every character of the file in the given charset: UTF-8 for outbox messages and UTF-16
	 * for saved pages.
	 */
	private static String read(File file, String charset) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(file), charset);
		StringBuilder text = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			text.append((char) c);
		}
		in.close();
		return text.toString();
	}

	@Test
	public void aPageSentByTextArrivesWholeInTheOutboxInItsParts() throws Exception {
		Driver.delete(OUTBOX);
		ReaderScreen reader = readerOn("20");
		short page = ReaderScreen.getCurrentPage(reader);
		// The current page's record decoded with the flag true; the share text and the saved file
		// must both contain exactly this text.
		String pageText = Driver.midlet.byteUtils.decode(Driver.midlet.dataReader.getRecord(page), true);
		MainCanvas screen = shareScreen(reader);
		String text = MainCanvas.getText(screen);
		// The page sits between blank lines after some leading text, since its index must be above
		// 0. The length check makes sure the text needs more than one 420-character part.
		assertTrue(text.indexOf("\n\n" + pageText + "\n\n") > 0);
		assertTrue(text.length() > 420);

		// Twelve digits are typed, but the field keeps only the first eleven.
		type(screen, "091234567890");
		assertEquals("09123456789", MainCanvas.getMenu(screen).valueAt(0));
		Driver.press(screen, -5);
		assertEquals((byte) 1, Driver.field(screen, "state"));
		// pageCount is the text length over 70, rounded up: 430 characters give (430 + 69) / 70 =
		// 7. The byte is read through & 0xFF, so counts above 127 still compare.
		assertEquals((text.length() + 69) / 70, (Byte) Driver.field(screen, "pageCount") & 0xFF);
		Driver.press(screen, -5);
		// Waits for both state 0 and a finished worker thread, so every file has been written
		// before the outbox is read.
		Driver.until("the sending to end", () -> (Byte) Driver.field(screen, "state") == 0
				&& !MainCanvas.getWorker(screen).isAlive());
		assertFalse(MainCanvas.isSubScreenActive(screen));

		String[] names = OUTBOX.list();
		// Sorted, so the bodies are joined in file name order.
		Arrays.sort(names);
		// One file per 420 characters, rounded up: 430 characters give (430 + 419) / 420 = 2
		// files.
		assertEquals((text.length() + 419) / 420, names.length);
		StringBuilder arrived = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			String message = read(new File(OUTBOX, names[i]), "UTF-8");
			String head = "To: 09123456789\n\n";
			assertTrue(message.startsWith(head));
			assertTrue(message.length() - head.length() <= 420);
			arrived.append(message.substring(head.length()));
		}
		// The bodies joined together must equal the whole text, so no characters are lost or
		// repeated at part boundaries.
		assertEquals(text, arrived.toString());

		// A text of one part is sent at once, without the question.
		Driver.delete(OUTBOX);
		// The old worker is kept because state is already 0; only a different worker that has
		// finished proves the new text was sent.
		ChunkSenderThread parts = MainCanvas.getWorker(screen);
		screen.setContent("short", reader);
		Driver.press(screen, -5);
		Driver.until("the one part to be sent", () -> MainCanvas.getWorker(screen) != parts
				&& !MainCanvas.getWorker(screen).isAlive() && (Byte) Driver.field(screen, "state") == 0);
		assertEquals(1, OUTBOX.list().length);
		assertEquals("To: 09123456789\n\nshort", read(new File(OUTBOX, OUTBOX.list()[0]), "UTF-8"));

		Driver.press(screen, -7);
		assertSame(reader, Driver.waitFor(ReaderScreen.class));
	}

	@Test
	public void onlyElevenDigitsStartingWith09AreANumber() {
		MainCanvas screen = shareScreen(readerOn("3"));
		String[] wrong = {"0912345678", "08123456789"};
		for (int i = 0; i < wrong.length; i++) {
			type(screen, wrong[i]);
			Driver.press(screen, -5);
			// State 2 is the error dialog, and the message names which number failed.
			assertEquals(wrong[i], (byte) 2, Driver.field(screen, "state"));
			// The error dialog takes only OK.
			Driver.press(screen, -7);
			assertEquals((byte) 2, Driver.field(screen, "state"));
			Driver.press(screen, -5);
			assertEquals((byte) 0, Driver.field(screen, "state"));
			// Eleven -8 presses empty the field whatever its length up to eleven digits, ready for
			// the next case.
			for (int d = 0; d < 11; d++) {
				Driver.press(screen, -8);
			}
			assertEquals("", MainCanvas.getMenu(screen).valueAt(0));
		}
		type(screen, "09123456789");
		Driver.press(screen, -5);
		// A valid number reaches state 1, and -7 returns to 0 without sending anything.
		assertEquals((byte) 1, Driver.field(screen, "state"));
		Driver.press(screen, -7);
		assertEquals((byte) 0, Driver.field(screen, "state"));
	}

	@Test
	public void aSavedPageHoldsTheDecodedPageAndNoDriveFailsForGood() throws Exception {
		// Only drive c exists, so the save must pick it.
		Driver.delete(FILES);
		File folder = new File(FILES, "c:/Manasek Haj");
		new File(FILES, "c:").mkdirs();
		ReaderScreen reader = readerOn("3");
		short page = ReaderScreen.getCurrentPage(reader);
		String pageText = Driver.midlet.byteUtils.decode(Driver.midlet.dataReader.getRecord(page), true);

		Driver.press(reader, '9');
		Driver.until("the saved dialog", () -> (Boolean) Driver.field(reader, "dialogOpen"));
		// storageDrive holds the drive found; it becomes 1 here, with c present.
		assertEquals(1, ScreenConfig.storageDrive);
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The file name starts with "Page", the page number and "_", and ends in ".txt".
		assertTrue(saved[0].getName().startsWith("Page" + page + "_"));
		assertTrue(saved[0].getName().endsWith(".txt"));
		// Saved pages are UTF-16, with the page between CRLF blank lines.
		String content = read(saved[0], "UTF-16");
		assertTrue(content.indexOf("\r\n\r\n" + pageText + "\r\n\r\n") > 0);
		Driver.press(reader, -5);
		assertFalse((Boolean) Driver.field(reader, "dialogOpen"));

		// Without drive c or e the save fails, and later saves fail without looking again.
		Driver.delete(FILES);
		FILES.mkdirs();
		// Resetting storageDrive to 0 makes the next save search the drives again; with no drive
		// folder it ends at -1.
		ScreenConfig.storageDrive = 0;
		Driver.press(reader, '9');
		Driver.until("the failure dialog", () -> (Boolean) Driver.field(reader, "dialogOpen"));
		assertEquals(-1, ScreenConfig.storageDrive);
		byte[] failure = (byte[]) Driver.field(Driver.field(reader, "popup"), "message");
		Driver.press(reader, -5);
		// Drive c reappears, but with storageDrive at -1 the save does not search again: it shows
		// the same failure message and writes nothing to c.
		new File(FILES, "c:").mkdirs();
		Driver.press(reader, '9');
		Driver.until("the failure dialog", () -> (Boolean) Driver.field(reader, "dialogOpen"));
		assertArrayEquals(failure, (byte[]) Driver.field(Driver.field(reader, "popup"), "message"));
		// The string "written" is passed only when c holds a file, so it shows up in the failure
		// message.
		assertNull(new File(FILES, "c:").list().length == 0 ? null : "written");
	}
}
