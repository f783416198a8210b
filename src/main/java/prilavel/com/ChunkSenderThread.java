/*
 * Splits the text held by the MainCanvas into chunks of up to 420 characters and shows each one in
 * a new Dialog. After starting each dialog it waits until wakeUp is called, and stops early once
 * the sub-screen is no longer active. It then closes the sub-screen and resets the canvas state.
 */
package prilavel.com;

final class ChunkSenderThread extends Thread
{

    public final void run()
    {
        String remaining = MainCanvas.getText(subScreen);
        int length = remaining.length();
        // Rounds up: 900 characters gives 900/420 = 2 with remainder 60, so 3 chunks of 420, 420
        // and 60; empty text gives 0 chunks, so the thread goes straight to closing.
        int chunkCount = length / 420;
        if(length % 420 != 0)
            chunkCount++;
        for(int k = 1; k <= chunkCount && MainCanvas.isSubScreenActive(subScreen);)
        {
            String chunk;
            if(k == chunkCount)
            {
                // The last chunk takes whatever is left, which is between 1 and 420 characters.
                chunk = remaining;
            } else
            {
                chunk = remaining.substring(0, 420);
                remaining = remaining.substring(420, remaining.length());
            }
            MainCanvas.setDialog(subScreen, (Dialog)null);
            MainCanvas.setDialog(subScreen, new Dialog(subScreen, chunk));
            synchronized(this)
            {
                try
                {
                    // Starting the dialog and waiting under the same monitor means the
                    // synchronized wakeUp cannot run in between, so its notify cannot be lost
                    // before wait begins.
                    MainCanvas.getDialog(subScreen).start();
                    wait();
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    MainCanvas.getSubScreen(subScreen).close();
                    subScreen.resetState();
                }
            }
            k++;
        }

        MainCanvas.getSubScreen(subScreen).close();
        subScreen.resetState();
    }

    public final synchronized void wakeUp()
    {
        notify();
    }

    public ChunkSenderThread(MainCanvas mainCanvas)
    {
        subScreen = mainCanvas;
    }

    private final MainCanvas subScreen;
}
