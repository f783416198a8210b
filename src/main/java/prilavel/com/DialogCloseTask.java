/*
 * When the timer fires, this task tells the dialog's owner that the dialog is closing, choosing
 * the owner's method by its type code (9, 3 or 8), and then closes the modal dialog.
 */
package prilavel.com;

import java.util.TimerTask;

final class DialogCloseTask extends TimerTask
{
    public final void run()
    {
        switch(ModalDialog.getOwnerType(modalDialog))
        {
        case 9:
            ((MainCanvas)ModalDialog.getOwner(modalDialog)).resetState();
            break;

        case 3:
            ((TextEntryCanvas)ModalDialog.getOwner(modalDialog)).resetDialog();
            break;

        case 8:
            ((ReaderScreen)ModalDialog.getOwner(modalDialog)).closeDialog();
            break;
        }
        // Runs for every owner type, including codes with no case above.
        modalDialog.close();
    }

    public DialogCloseTask(ModalDialog modalDialog)
    {
        this.modalDialog = modalDialog;
    }

    private final ModalDialog modalDialog;
}
