/*
 * A Runnable that passes its PageView to PageView.finishLoading when run.
 */
package prilavel.com;

final class PageViewInitializer implements Runnable {

	private final PageView target;

	PageViewInitializer(PageView target) {
		this.target = target;
	}

	public final void run() {
		
		PageView.finishLoading(target);
		
	}
}
