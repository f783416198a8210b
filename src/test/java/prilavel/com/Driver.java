package prilavel.com;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator, headless and in this JVM, on the 240x320 device with
 * record stores kept as files under the test home (user.home, set by the build), and works its
 * screens the way a user does: key presses and pointer events.
 */
final class Driver {

	static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
	static Manasek midlet;

	private Driver() {
	}

	/**
	 * Starts the MIDlet as a new process would and waits for its first slide. fresh drops the
	 * settings saved before.
	 */
	static Manasek start(boolean fresh) {
		if (fresh) {
			delete(new File(HOME, "suite-null"));
		}
		ScreenConfig.landscape = false;
		ScreenConfig.selectedOption = 0;
		ScreenConfig.fontIndex = 0;
		ScreenConfig.storageDrive = 0;
		Headless.main(new String[] {"--rms", "file", "--device", "org/microemu/device/large/device.xml",
				"--appclassloader", "system", "prilavel.com.Manasek"});
		until("the first slide", () -> MIDletBridge.getCurrentMIDlet() instanceof Manasek
				&& current((Manasek) MIDletBridge.getCurrentMIDlet()) instanceof SlideCanvas);
		midlet = (Manasek) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/**
	 * From the first slide, a key per slide until the main menu shows.
	 */
	static MainMenu toMainMenu() {
		SlideCanvas slides = (SlideCanvas) current();
		until("the main menu", () -> {
			if ((Boolean) field(slides, "inputReady") && !(Boolean) field(slides, "loadingStarted")) {
				press(slides, -5);
			}
			return current() instanceof MainMenu;
		});
		return (MainMenu) current();
	}

	/**
	 * A new start, then right-key presses in the main menu until the item is selected.
	 */
	static MainMenu toMenuItem(int item) {
		start(true);
		MainMenu menu = toMainMenu();
		while ((Byte) field(menu, "selectedItem") != item) {
			press(menu, -4);
		}
		return menu;
	}

	static Displayable current() {
		return current(midlet);
	}

	private static Displayable current(Manasek m) {
		return Display.getDisplay(m).getCurrent();
	}

	static <T> T waitFor(Class<T> type) {
		until("a " + type.getSimpleName(), () -> type.isInstance(current()));
		return type.cast(current());
	}

	/**
	 * Waits until the screen's boolean field (its loading flag) is false.
	 */
	static <T> T loaded(T screen, String flag) {
		until(flag + " cleared", () -> !(Boolean) field(screen, flag));
		return screen;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void until(String what, Condition condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Presses keys on a screen one after the other, each once the screen has painted what the
	 * key before asked for, as the phone's event loop does.
	 */
	static void press(Canvas screen, int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			call(screen, "keyPressed", new Class[] {int.class}, keyCodes[i]);
			screen.serviceRepaints();
		}
	}

	/** event is "Pressed", "Dragged" or "Released". */
	static void pointer(Canvas screen, String event, int x, int y) {
		call(screen, "pointer" + event, new Class[] {int.class, int.class}, x, y);
		screen.serviceRepaints();
	}

	static Object call(Object target, String name, Class<?>[] types, Object... args) {
		try {
			Method method = target.getClass().getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new AssertionError(name + " threw", e.getCause());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object field(Object target, String name) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
