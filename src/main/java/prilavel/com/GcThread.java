/*
 * Runs an endless loop that requests garbage collection every four seconds until the thread is
 * interrupted.
 */
package prilavel.com;

final class GcThread extends Thread
{
    public final void run()
    {
        try
        {
            while (true)
            {
                Runtime.getRuntime().gc();
                sleep(4000L);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
