package prilavel.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

	private static byte item(MainMenu menu) {
		return (Byte) Driver.field(menu, "selectedItem");
	}

	@Test
	public void arrowsMoveOverTheSevenItemsAndScrollTheRowsThatDoNotFit() {
		Driver.start(true);
		MainMenu menu = Driver.toMainMenu();
		Image[] icons = (Image[]) Driver.field(menu, "iconImages");
		Image[] cells = (Image[]) Driver.field(menu, "cellImages");

		// Right at the end of a row goes on to the next row; left comes back.
		Driver.press(menu, -4);
		assertEquals(2, item(menu));
		Driver.press(menu, -4);
		assertEquals(3, item(menu));
		Driver.press(menu, -3);
		assertEquals(2, item(menu));

		// 3 of the 4 rows fit: down from the third row scrolls the fourth in, with item 7 alone.
		Driver.press(menu, -3, -2, -2);
		assertEquals(5, item(menu));
		assertEquals(0, Driver.field(menu, "scrollOffset"));
		Driver.press(menu, -2);
		assertEquals(7, item(menu));
		assertEquals(1, Driver.field(menu, "scrollOffset"));
		assertSame(icons[6], cells[4]);
		assertSame(icons[2], cells[0]);
		Driver.press(menu, -4, -2);
		assertEquals(7, item(menu));

		Driver.press(menu, -1, -1, -1);
		assertEquals(1, item(menu));
		assertEquals(0, Driver.field(menu, "scrollOffset"));
		assertSame(icons[0], cells[0]);
		Driver.press(menu, -1, -3);
		assertEquals(1, item(menu));
	}

	@Test
	public void exitSavesTheTwoSettingsAndTheNextStartReadsThemBack() throws Exception {
		Driver.start(true);
		MainMenu menu = Driver.toMainMenu();
		ScreenConfig.selectedOption = 1;
		ScreenConfig.fontIndex = 1;
		Driver.press(menu, -7);
		Driver.until("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Manasek));

		Driver.start(false);
		MainMenu again = Driver.toMainMenu();
		assertEquals(1, ScreenConfig.selectedOption);
		assertEquals(1, ScreenConfig.fontIndex);

		// A store whose record 1 cannot be read still lets the next start reach the menu.
		RecordStore store = RecordStore.openRecordStore("SettingDbManasek88", false);
		store.addRecord(new byte[3], 0, 3);
		store.deleteRecord(1);
		store.closeRecordStore();
		Driver.press(again, -7);
		Driver.until("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Manasek));
		Driver.start(false);
		ScreenConfig.fontIndex = 1;
		Driver.toMainMenu();
		assertEquals(0, ScreenConfig.fontIndex);
	}
}
