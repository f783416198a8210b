/*
 * Starts the app and checks that slide keys lead to the main menu with the expected screen
 * settings, page count and cursor. It then checks that a platform pause followed by startApp keeps
 * the same menu and starts no extra GcThread.
 */
package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

	/**
	 * Counts the live GcThread instances among all threads the JVM reports.
	 */
	private static int collectors() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof GcThread) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void keysLeadThroughTheSlidesToTheMainMenu() throws Exception {
		Manasek midlet = Driver.start(true);
		SlideCanvas slides = (SlideCanvas) Driver.current();
		Driver.until("the first slide ready", () -> (Boolean) Driver.field(slides, "inputReady"));
		// A 240 px wide screen with pointer events is the setup the touch tests' coordinates
		// assume.
		assertEquals(240, ScreenConfig.screenWidth);
		assertTrue(ScreenConfig.pointerEvents);

		// The second slide's effect runs on RepaintThread and keys wait until it ends.
		Driver.press(slides, -5);
		// The first -5 starts effect 0 and turns inputReady off; the slide index only becomes 1
		// after the second press, once the effect has ended.
		assertEquals(0, SlideCanvas.getEffect(slides));
		assertFalse((Boolean) Driver.field(slides, "inputReady"));
		Driver.press(slides, -5);
		assertEquals((short) 1, Driver.field(slides, "slideIndex"));
		assertFalse((Boolean) Driver.field(slides, "loadingStarted"));

		MainMenu menu = Driver.toMainMenu();
		// screenId is set asynchronously, so it is polled.
		Driver.until("the menu's screen id", () -> ScreenConfig.screenId == 1);
		assertNotNull(midlet.review);
		// The page count, 610, is known once the menu is reached.
		assertEquals((short) 610, ScreenConfig.pageCount);
		assertEquals((byte) 1, Driver.field(menu, "selectedItem"));
		assertEquals(1, Driver.field(menu, "cursorRow"));
		assertEquals(1, Driver.field(menu, "cursorColumn"));

		// A pause and a resume keep the menu and start no second collector.
		int collectors = collectors();
		MIDletAccess platform = MIDletBridge.getMIDletAccess(midlet);
		platform.pauseApp();
		platform.startApp();
		// The pause gives a second collector time to start before threads are counted.
		Driver.pause(300);
		assertSame(menu, Driver.current());
		assertEquals(collectors, collectors());
	}
}
