package prilavel.com;

/**
 * Background work behind a loading animation. After the last slide it builds the main menu and
 * everything it opens, reads the saved settings and shows the menu; for the SMS screen it runs
 * MainCanvas.layout.
 */
final class LoadTask implements Runnable {

	private final SlideCanvas slides;
	private final MainCanvas shareScreen;

	LoadTask(SlideCanvas slides) {
		this.slides = slides;
		this.shareScreen = null;
	}

	LoadTask(MainCanvas shareScreen) {
		this.slides = null;
		this.shareScreen = shareScreen;
	}

	public final void run() {
		if (shareScreen != null) {
			MainCanvas.layout(shareScreen);
			return;
		}
		Manasek midlet = SlideCanvas.getOwner(slides);
		midlet.mainMenu = new MainMenu(midlet);
		midlet.mainMenu.loadResources();
		SettingsRecordStore settings = new SettingsRecordStore(midlet);
		settings.loadSettings();
		settings.close();
		SlideCanvas.showMainMenu(slides);
	}
}
