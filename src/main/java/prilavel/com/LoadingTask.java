package prilavel.com;

/**
 * Runs MenuCanvas.initScreen for its menu on the thread that executes it.
 */
final class LoadingTask implements Runnable {

	private final MenuCanvas menu;

	LoadingTask(MenuCanvas menu) {
		this.menu = menu;
	}

	public final void run() {
		MenuCanvas.initScreen(menu);
	}
}
