package prilavel.com;

final class TaskRunner implements Runnable {

	private final PageView target;

	TaskRunner(PageView target) {
		this.target = target;
	}

	/**
	 * Lets PageView.finishLoading run as a Runnable for the given view.
	 */
	public final void run() {
		
		PageView.finishLoading(target);
		
	}
}
