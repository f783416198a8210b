/*
 * Runnable that passes its TextEntryCanvas to the static TextEntryCanvas.initialize.
 */
package prilavel.com;

final class ChapterLoader implements Runnable
{

	ChapterLoader(TextEntryCanvas owner)
	{
		reader = owner;
	}

	public final void run()
	{
		TextEntryCanvas.initialize(reader);
	}

	private final TextEntryCanvas reader;
}
