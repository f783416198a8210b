/*
 * Keeps ScreenConfig.selectedOption and fontIndex in record 1 of an RMS record store that the
 * constructor opens. loadSettings creates the record from the current values on first run, or else
 * reads it back, and then copies the bytes into ScreenConfig. saveSettings writes the current
 * values over record 1, and close releases the store.
 */
package prilavel.com;

import javax.microedition.rms.RecordStore;

public final class SettingsRecordStore  {

    private RecordStore recordStore;
    private byte    settings[];

    public SettingsRecordStore(Manasek app)
    {
        settings = new byte[3];
        settings[0] = settings[1] = settings[2] = 0;
        try
        {
            // Passing true creates the record store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("SettingDbManasek88", true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private boolean saveRecord(byte data[], int i)
    {
        try
        {
            // Overwrites record 1, the ID RMS gives the first record that loadSettings adds to an
            // empty store.
            recordStore.setRecord(1, data, 0, data.length);
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    private byte[] loadRecord(int i)
    {
        // A failed read returns the array as it is, so loadSettings keeps its values.
        byte record[] = settings;
        try
        {
            record = recordStore.getRecord(1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return record;
    }

    public final void loadSettings()
    {
        try
        {
            int i = recordStore.getNumRecords();
            // No records means first run, so the current ScreenConfig values are stored as the
            // first record.
            if(i == 0)
            {
                settings[0] = ScreenConfig.selectedOption;
                settings[1] = ScreenConfig.fontIndex;
                recordStore.addRecord(settings, 0, settings.length);
            } else
            {
                settings = loadRecord(1);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Runs even after an exception, so ScreenConfig receives whatever the array holds at that
        // point.
        ScreenConfig.selectedOption = settings[0];
        ScreenConfig.fontIndex = settings[1];
    }

    public final void saveSettings()
    {
        // Only bytes 0 and 1 are refreshed; byte 2 is written back as it stands.
        settings[0] = ScreenConfig.selectedOption;
        settings[1] = ScreenConfig.fontIndex;
        saveRecord(settings, 1);
    }

    public final void close()
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
