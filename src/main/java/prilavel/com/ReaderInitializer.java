/*
 * Runnable that ReaderScreen.paint starts on a new thread to run finishLoading for its screen.
 */
package prilavel.com;

final class ReaderInitializer implements Runnable
{

	ReaderInitializer(ReaderScreen owner)
	{
		reader = owner;
	}

	public final void run()
	{
		ReaderScreen.finishLoading(reader);
	}

	private final ReaderScreen reader;
}
