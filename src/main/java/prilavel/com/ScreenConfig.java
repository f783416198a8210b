package prilavel.com;

import javax.microedition.lcdui.Image;

/**
 * The application's shared values: screen metrics published by SlideCanvas and MainMenu, the
 * user's two settings (selectedOption and fontIndex, kept by SettingsRecordStore), resource paths
 * and the key maps of the text entry.
 */
final class ScreenConfig {

	/* Set at run time */
	static int screenWidth;
	static int screenHeight;
	/** Screens at least 240 px wide use the large images. */
	static boolean largeScreen;
	/** The device reports pointer events, so the touch parts are made. */
	static boolean pointerEvents;
	static int topBarHeight;
	static int bottomBarHeight;
	static Image keypadIcon;
	/** Number of book pages, the sum of the chunk counts read by PageReader. */
	static short pageCount;
	/** The id Manasek.setCurrent gives the shown screen. */
	static byte screenId;
	static boolean landscape;
	/** The first setting: the row chosen in the two-row setting of main menu item 5. */
	static byte selectedOption;
	/** 0 searches drive c then e, 1 uses c, 2 uses e, -1 writes nothing. */
	static byte storageDrive;
	/** The second setting: which of the two page fonts NormalFont uses. */
	static byte fontIndex;

	/* Constants */
	static final int sideMargin = 12;
	/** Menus take the screen width minus the margins instead of a fixed 170 px. */
	static final boolean compactLayout = false;
	/** Text rows start at the right edge (right-to-left text). */
	static final boolean mirrored = true;
	static final byte normalFontStyle = 0;
	static final byte defaultTable = 0;
	/** The highest page number the page dialog takes. */
	static final short lastPage = 604;

	/** The book: an "info" file of chunk counts and chunk files 1, 2, ... */
	static final String resourcePath = "/mth.bk/";
	/** The topics, read by PageDataReader, with its "_" twin. */
	static final String dataPath = "/mth.tp/mth.t";
	/** The info pages 1..11, read by PageReader.readRecord. */
	static final String infoPath = "/mth.in/mth.i";
	/** Titles handed to the reader, which does not show them. */
	static final String pageNames = "";
	static final String sectionCount = "";
	static final String reviewMode = "";

	/**
	 * Glyph codes offered by the keys 0..9 in Fa mode. Key 0 gives a space then the digit, key 1
	 * marks then the digit at entry 7, keys 2..9 the letter groups then their digit last.
	 */
	static final byte[][] faKeyMap = {
		{-33, -85},
		{-51, -48, -50, -57, -58, -56, -63, -84},
		{0, 4, 7, 10, -83},
		{12, 20, 23, 26, -82},
		{28, 30, 34, 35, -81},
		{38, 42, 48, 52, -80},
		{56, 59, 61, 63, -79},
		{65, 67, 70, 74, -78},
		{78, 82, 85, 89, 93, -77},
		{96, 100, 104, 108, 115, 116, -76}
	};
	/** The second Persian table shares the first one's rows. */
	static final byte[][] faAltKeyMap = faKeyMap;
	/** Glyph codes offered by the keys 0..9 in En mode: Latin letters, each row ending in its digit. */
	static final byte[][] enKeyMap = {
		{-33, -85},
		{-51, -48, -84},
		{-128, -127, -126, -83},
		{-125, -124, -123, -82},
		{-122, -121, -120, -81},
		{-119, -118, -117, -80},
		{-116, -115, -114, -79},
		{-113, -112, -111, -110, -78},
		{-109, -108, -107, -77},
		{-106, -105, -104, -103, -76}
	};

	private ScreenConfig() {
	}
}
