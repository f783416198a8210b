/*
 * Writes one page of text to a UTF-16 .txt file in a folder on drive c or e of the device file
 * system. setPageData must be called first. saveToDevice picks the drive from
 * ScreenConfig.storageDrive and makes sure the folder exists. writePageFile then names the file by
 * page number and timestamp and returns 1 for drive c, 2 for drive e, or -1 on failure. The drive
 * that worked is stored in storageDrive so that later saves go to it directly.
 */
package prilavel.com;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class PageFileWriter
{

    public final void setPageData(String s, int i)
    {
        content = s;
        pageNumber = i;
    }

    public final byte saveToDevice()
    {
        // Value 0 means no drive has been chosen yet, so both drives are probed.
        if(ScreenConfig.storageDrive == 0)
            return saveToPreferredDrive();
        // Value -1 means an earlier probe failed on both drives, and no new attempt is made.
        if(ScreenConfig.storageDrive != -1)
        {
            String s = "";
            if(ScreenConfig.storageDrive == 1)
                s = "c";
            else
            if(ScreenConfig.storageDrive == 2)
                s = "e";
            FileConnection fileconnection = null;
            try
            {
                // mkdir and create require READ_WRITE.
                fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).append(":/").append("Manasek Haj").append("/").toString(), Connector.READ_WRITE);
                if(!fileconnection.exists())
                    fileconnection.mkdir();
                // The folder connection is closed before writePageFile opens a separate connection
                // for the file.
                fileconnection.close();
                return writePageFile(s);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                try
                {
                    fileconnection.close();
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                return -1;
            }
        } else
        {
            return -1;
        }
    }

    /**
     * Tries drive c and, after any exception there, drive e. On success storageDrive is set to 1
     * or 2; when both fail it is set to -1 so later saves stop trying.
     */
    private byte saveToPreferredDrive()
    {
        FileConnection fileconnection = null;
        byte result = -1;
        String s = "c";
        try
        {
            fileconnection = (FileConnection)Connector.open("file:///c:/Manasek Haj/", Connector.READ_WRITE);
            if(!fileconnection.exists())
                fileconnection.mkdir();
            fileconnection.close();
            result = writePageFile(s);
            ScreenConfig.storageDrive = 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try
            {
                // The connection is still null if Connector.open itself threw.
                if(fileconnection != null)
                    fileconnection.close();
                s = "e";
                fileconnection = (FileConnection)Connector.open("file:///e:/Manasek Haj/", Connector.READ_WRITE);
                if(!fileconnection.exists())
                    fileconnection.mkdir();
                fileconnection.close();
                result = writePageFile(s);
                ScreenConfig.storageDrive = 2;
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
                ScreenConfig.storageDrive = -1;
                return -1;
            }
        }
        return result;
    }

    /**
     * Left-pads with zeros to two characters: 7 becomes "07", while 12 is left as "12".
     */
    private static String padToTwoDigits(int i, int j)
    {
        String s = Integer.toString(i);
        for(int k = s.length(); k < 2; k++)
            s = (new StringBuffer()).append("0").append(s).toString();
        return s;
    }

    private byte writePageFile(String s)
    {
        byte result;
        // The returned code follows the drive letter: "c" gives 1 and any other letter gives 2.
        if(s.compareTo("c") == 0)
            result = 1;
        else
            result = 2;
        try
        {
            // The timestamp is taken in the GMT+3:30 time zone, not the device's default zone.
            TimeZone timezone = TimeZone.getTimeZone("GMT+3:30");
            int i = 2;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(timezone);
            calendar.setTime(new Date());
            
            int y = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DATE);
            int h = calendar.get(Calendar.HOUR);
            int min = calendar.get(Calendar.MINUTE);
            int s2 = calendar.get(Calendar.SECOND);
            int ampm = calendar.get(Calendar.AM_PM);

            // Calendar.HOUR is the 12-hour value from 0 to 11, so PM adds 12: 3 PM gives 3 + 12 =
            // 15.
            if (ampm == Calendar.PM) {
                h += 12;
            }

            if (min >= 60) {
                min -= 60;
                h += 1;
            }

            if (h >= 24) {
                h -= 24;
            }

            // Builds year, month, day, a hyphen, then hour, minute and second: month 3, day 9 and
            // 15:04:05 give "0309-150405" after the year.
            String timeStamp = new StringBuffer()
                .append(y)
                .append(PageFileWriter.padToTwoDigits(m, i))
                .append(PageFileWriter.padToTwoDigits(d, i))
                .append("-")
                .append(PageFileWriter.padToTwoDigits(h, i))
                .append(PageFileWriter.padToTwoDigits(min, i))
                .append(PageFileWriter.padToTwoDigits(s2, i))
                .toString();
            FileConnection fileconnection;
            fileconnection = (FileConnection)Connector.open((new StringBuffer()).append("file:///").append(s).append(":/").append("Manasek Haj").append("/").append("Page").append(pageNumber).append("_").append(timeStamp).append(".txt").toString(), Connector.READ_WRITE);
            // FileConnection.create throws if the file already exists, so an older file with the
            // same name is deleted first.
            if(fileconnection.exists())
                fileconnection.delete();
            fileconnection.create();
            // UTF-16 byte order mark (0xFEFF)
            int byteOrderMark = -257;
            DataOutputStream dataoutputstream;
            
            dataoutputstream = fileconnection.openDataOutputStream();
            // DataOutputStream writes the mark and then each char as two big-endian bytes, which
            // makes the file UTF-16 big-endian.
            dataoutputstream.writeShort(byteOrderMark);
            dataoutputstream.writeChars(content);
            dataoutputstream.close();
            fileconnection.close();
            return result;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Any exception while opening or writing the file gives -1.
        return -1;
    }

    /**
     * Text to write, set by setPageData; writeChars needs it to be non-null.
     */
    private String content;
    /**
     * Page number used in the file name, set by setPageData.
     */
    private int pageNumber;
}
