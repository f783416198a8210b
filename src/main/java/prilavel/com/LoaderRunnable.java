/*
 * Runnable wrapper that calls CategoryCanvas.loadContent on the canvas it was given.
 */
package prilavel.com;

final class LoaderRunnable implements Runnable {
    private final CategoryCanvas loader;

    LoaderRunnable(CategoryCanvas instance) {
        loader = instance;
    }

    public final void run() {
        CategoryCanvas.loadContent(loader);
    }
}
