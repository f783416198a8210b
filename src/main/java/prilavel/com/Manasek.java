package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Manasek extends MIDlet {
	private Display display;

	public ReaderScreen review;
	public MainMenu mainMenu;
	public PageReader dataReader;
	public NormalFont nFont;
	public TitleRenderer titleFont;
	public VirtualKeypad virtualKeypad;
	public ByteUtils byteUtils;
	public PointerManager pointerManager;
	public LoadingAnimation loading;
	public ListPanel selectOption;
	public NumberRenderer numFont;
	public CategoryCanvas category;
	public ScrollBar scrollbar;

	@Override
	public void startApp() {
		// A resume after pauseApp calls startApp again; the screen shown before the pause stays.
		if (display != null) {
			return;
		}
		// display must be set before setCurrent or getDisplay is used.
		display = Display.getDisplay(this);

		// Created before any screen, since components such as NumberRenderer load images through
		// app.byteUtils.
		byteUtils = new ByteUtils(Manasek.this);
		new GcThread().start();
		// show the slide canvas first
		
		int[] effects = {SlideCanvas.EFFECT_UNSET, SlideCanvas.EFFECT_SPLIT_H};
		
		SlideCanvas slideCanvas = new SlideCanvas(this,
				new String[]{"/mth.sp/mth.sm", "/mth.sp/mth.sr" },
				10, 60,effects);
		
		slideCanvas.setBackgroundColors(new int[]{0x2C589A, 0x152839});
		
		display.setCurrent(slideCanvas);
		

	}

	public Display getDisplay() {
		return display;
	}

	@Override
	public void pauseApp() {
	
	}

	
	/**
	 * Shows the canvas, then records a screen id by its type; unlisted canvas types get 0.
	 */
	public void setCurrent(Canvas current){
		//when you want change screen 
		
		display.setCurrent(current);
		
		if (current instanceof MainMenu) {
			ScreenConfig.screenId = 1;
		} else if (current instanceof ReaderScreen) {
			ScreenConfig.screenId = 8;
		} else if (current instanceof PageView) {
			ScreenConfig.screenId = 2;
		} else if (current instanceof TextEntryCanvas) {
			ScreenConfig.screenId = 3;
		} else if (current instanceof CategoryCanvas) {
			ScreenConfig.screenId = 4;
		} else if (current instanceof MainCanvas) {
			ScreenConfig.screenId = 9;
		} else {
			ScreenConfig.screenId = 0;
		}
		
		//Check if the device uses the virtual keypad
		if (ScreenConfig.pointerEvents) {
			virtualKeypad.show(current,ScreenConfig.screenId);
		}
	}

	@Override
	public void destroyApp(boolean flag) {
		this.notifyDestroyed();
		// Cleared after notifyDestroyed, so getDisplay returns null from here on.
		display = null;
	}

	/**
	 * Settings are saved and the store closed before the MIDlet is destroyed.
	 */
	public void finalExit(){
		//when user want fully exit 
		//creat settingDB obj
		SettingsRecordStore settingsStore=new SettingsRecordStore(Manasek.this);
		//save data
		settingsStore.saveSettings();
		//close
		settingsStore.close();
		//call destroyApp method
		destroyApp(true);
	}
	

}
