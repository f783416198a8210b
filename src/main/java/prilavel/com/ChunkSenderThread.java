package prilavel.com;

/**
 * Shows long text as a series of Dialogs of at most 420 characters, waiting for wakeUp() between
 * them.
 */
final class ChunkSenderThread extends Thread
{

    public final void run()
    {
        String s = MainCanvas.getText(subScreen);
        int i = s.length();
        // Ceiling division: 1000 characters give 3 chunks (420, 420, 160). Empty text gives 0
        // chunks and skips the loop.
        int j = i / 420;
        if(i % 420 != 0)
            j++;
        // Stops early once the sub screen is no longer active.
        for(int k = 1; k <= j && MainCanvas.isSubScreenActive(subScreen);)
        {
            String s1;
            if(k == j)
            {
                // The last chunk takes whatever remains, at most 420 characters.
                s1 = s;
            } else
            {
                s1 = s.substring(0, 420);
                s = s.substring(420, s.length());
            }
            MainCanvas.setDialog(subScreen, (Dialog)null);
            MainCanvas.setDialog(subScreen, new Dialog(subScreen, s1));
            synchronized(this)
            {
                try
                {
                    MainCanvas.getDialog(subScreen).start();
                    // Blocks until wakeUp() notifies this thread.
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

    /**
     * Must hold this object's lock to call notify().
     */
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
