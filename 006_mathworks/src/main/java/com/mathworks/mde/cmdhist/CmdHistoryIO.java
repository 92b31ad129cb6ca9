package com.mathworks.mde.cmdhist;

import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * CmdHistoryIO is used for saving/loading the command history.
 */
class CmdHistoryIO
{
    /**
     * Only the last 20000 bytes of the history file are read. Example: for a 25000-byte file,
     * reading starts at byte 5000.
     */
    private static final int HISTORY_SIZE = 20000;
    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String HISTORY_FILE_NAME = "history.m";
    private static final String HISTORY_FILE_BACKUP_NAME = "history.temp";
    private static CmdHistory sCmdHistory = CmdHistory.getInstance();

    // Cache the date and time strings to optimize multiple calls in the
    // same minute/day.
    private static String sDateStr = null;
    private static String sTimeStr = null;

    private static File getHistoryFile()
    {
        return (new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME));
    }

    private static File getTempHistoryFile() {
        return (new File(Prefs.getPropertyDirectory(), HISTORY_FILE_BACKUP_NAME));
    }

    /*******************************************************************************
     * Load the command history from disk, and add an end tag mark with the
     * current time/date.
     ******************************************************************************/
    static void loadHistory() {
        File historyFile = getHistoryFile();
        if (historyFile.exists()) {
            RandomAccessFile x = null;
            try {
                // Read history file into _buf_
                x = new RandomAccessFile(historyFile, "r");

                int i = 0;
                long fileLength = x.length();    
                boolean dateNeeded = false;
                if (fileLength > HISTORY_SIZE) {
                    x.seek(fileLength - HISTORY_SIZE);
                    fileLength = HISTORY_SIZE;
                    dateNeeded = true;
                }

                byte[] buf = new byte[(int) fileLength];
                x.read(buf);
                x.close();

                // If the history file was not loaded to the top,
                // move to after the first line in order to find a beginning 
                // whole command.
                if (dateNeeded) {
                    for (; i < buf.length; i++) {
                        if (buf[i]=='\n' || buf[i]=='\r') // Find the first newline
                            break;
                    }
                    for (; i < buf.length; i++) {
                        if (buf[i]=='\n' || buf[i]=='\r')
                            continue;
                        else
                            break;
                    }
                }

                // Split the byte array on newline boundaries and add each found
                // String to the history.

                // Offset to beginning of new command
                int iCmdStart = i;    
    
                // Read in all commands from history file and add to the
                // command history object.
                boolean isFirstCommand = true;

                // Lines end at either '\n' or '\r', and runs of them are skipped, so CRLF and
                // blank lines produce no entries. The bytes are decoded with the platform default
                // charset.
                while (i < buf.length) {
                    // Search for the next newline, starting from
                    // just after the prior position.
                    for (; i < buf.length; i++) {
                        if (buf[i]=='\n' || buf[i]=='\r')
                            break; // Found end of command
                    }

                    String w = new String(buf, iCmdStart, i - iCmdStart);

                    // Add a tag line if the file does not start with one.
                    if (isFirstCommand && !w.startsWith("%--"))
                    {
                        // Makes sure a session boundary precedes the loaded commands.
                        sCmdHistory.add("%-- Unknown date --%");
                    }

                    // Loaded lines pass through add(), so they are trimmed and filtered for
                    // duplicates and exit/quit like typed ones.
                    sCmdHistory.add((Object) w);

                    // Skip ahead to next non-newline char (ignoring
                    // empty lines)
                    for (;i < buf.length; i++) {
                        if (buf[i]=='\n' || buf[i]=='\r')
                            continue;
                        else
                            break;
                    }
                    iCmdStart = i;
                    isFirstCommand = false;
                }
            } catch (Exception e) {
                // Lines added before a read error are kept, and the session tag line is still
                // appended below.
                e.printStackTrace();
            } finally {
                if (x != null) {
                    try {
                        x.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // add a mark with the time/date
        addStartingTagLine();
    }

    /*******************************************************************************
     * Save the command history to disk.
     ******************************************************************************/
    static void saveHistory() {
        // Writes to a temporary file first, so a failed write leaves the existing history file as
        // it was.
        File fTempHistoryFile =  getTempHistoryFile();

        FileWriter writer = null;
        try {	    
            writer = new FileWriter(fTempHistoryFile);

            // hasNext() turns false once the last index has been returned, so the loop writes each
            // entry exactly once, oldest first.
            sCmdHistory.resetAtTop();

            while (sCmdHistory.hasNext()) {
                String command = (String)sCmdHistory.next();
                writer.write(command, 0, command.length());
                writer.write(NEWLINE);
            }
            writer.close();
        } catch (Exception ex) {
            fTempHistoryFile.delete();
            return;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } 
                catch (IOException e) { 
                }
            }
        }

        // overwrite the history file on disk by deleting the file
        // and then renaming the temporary file
        File fHistoryFile = getHistoryFile();

        try {
            // File.renameTo may fail when the destination exists, so the target is deleted and
            // the rename retried only if the first attempt fails.
            if (!fTempHistoryFile.renameTo(getHistoryFile())) {
                if (fHistoryFile.exists()) {
                    fHistoryFile.delete();
                }

                if (!fTempHistoryFile.renameTo(getHistoryFile())) {
                    System.err.println("Unable to save command history to " + fHistoryFile);
                }
            }
        } catch (Exception ex) {
        }
    }

    /*******************************************************************************
     * Add a line with the date and time to the current command history.
     ******************************************************************************/
    static void addStartingTagLine()
    {
        // Once set, these strings are never recomputed, so every tag line in this run carries the
        // first date and time.
        if (sDateStr == null || sTimeStr == null) {
            Date currentDate =
                new Date(NativeJava.compensateForTimeZoneProblem(System.currentTimeMillis()));

            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            df.setTimeZone(TimeZone.getDefault());
            sDateStr = df.format(currentDate);

            df = DateFormat.getTimeInstance(DateFormat.SHORT);
            df.setTimeZone(TimeZone.getDefault());
            sTimeStr = df.format(currentDate);
            // Example: "9:05 AM" (7 chars) becomes " 9:05 AM", which lines up with "10:05 AM".
            if (sTimeStr.length() == 7)
                // Pad to help column alignment of time:minutes
                sTimeStr = " " + sTimeStr;
        }

        sCmdHistory.add(
            "%-- "+
            sDateStr +
            " " +
            sTimeStr +
            " --%" );
    }
}
