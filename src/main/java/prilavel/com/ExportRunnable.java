/*
 * Saves the reader's pending text as a page file through PageFileWriter and then clears the
 * pending text. It then opens a text dialog with one of three prepared messages, chosen by the
 * save result.
 */
package prilavel.com;

final class ExportRunnable implements Runnable
{

    public final void run()
    {
        PageFileWriter pageFileWriter;
        pageFileWriter = new PageFileWriter();
        // saveToDevice reads both the text and the page number, so they must be set before it
        // runs.
        pageFileWriter.setPageData(ReaderScreen.getPendingText(readerScreen), ReaderScreen.getCurrentPage(readerScreen));
        byte result = pageFileWriter.saveToDevice();
        // The pending text is cleared whatever the result, including a failed save.
        ReaderScreen.clearPendingText(readerScreen, null);
        // Row 0 is shown on failure (-1), row 1 for a save on drive c (1) and row 2 for a save on
        // drive e (2).
        byte messages[][] = {
            {        59,         9, 33, 13, 28,        -33,         15, 1, 61, 30,
        -33,         2, 13,        -33, 12, 26, 30,        -33,         54, 1, 18, 17,
        113,        -33, 21, 33,         66, 13,        -33,         24, 22, 31,        -33,         2,
         1, 68,        11,        -33,        -51},
            {        59,         9, 33, 13, 28,        -33,         15, 1, 61, 30,
        -33,         2, 13,        -33, 12, 26, 30,        -33,         54, 1, 18, 17,
       113,        -33,  5,        110, 95, 112,        -33,         29, 22, 13,  0,
        28,        -33,  2,         1,        -33, 21, 27, 18,         99, 33, 41,        -33,
         2, 113,        -33,   0,          5, 22,  1, 20,        -33,         12, 15,        33,
        11,        -33,        -51},
            {        59,         9, 33, 13, 28,        -33,         15, 1, 61, 30,
        -33,         2, 13,        -33, 12, 26, 30,        -33,        102, 1, 12,  4,
        -33,        54, 1, 18, 17,       113,        -33,  2,         1,        -33, 21,
        27, 18, 99,  33, 41,        -33,  2,       113,        -33,  0,          5, 22,
         1, 20,        -33, 12, 15, 33, 11,        -33,        -51}
        };
        // saveToDevice only returns -1, 1 or 2, so these cases cover every outcome.
        switch(result)
        {
        case -1: 
            ReaderScreen.openTextDialog(readerScreen, (byte)1, messages[0]);
            break;

        case 1:
            ReaderScreen.openTextDialog(readerScreen, (byte)1, messages[1]);
            break;

        case 2:
            ReaderScreen.openTextDialog(readerScreen, (byte)1, messages[2]);
            break;
        }
    }

    ExportRunnable(ReaderScreen readerScreen)
    {
        this.readerScreen = readerScreen;
    }

    private final ReaderScreen readerScreen;
}
