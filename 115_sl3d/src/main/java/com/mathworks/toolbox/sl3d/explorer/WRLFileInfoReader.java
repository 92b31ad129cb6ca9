/*
 * Scans a VRML file's text once, in the constructor, for a replay control marker and for the title
 * string inside a WorldInfo block, within a time limit. Results are read back through canRun and
 * getDescription. An I/O failure leaves whatever values were found before it.
 */
package com.mathworks.toolbox.sl3d.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

public class WRLFileInfoReader {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.sl3d.explorer.resources.RES_explorer");

    private FileSystemEntry fWRLFile;
    private String fDesc = null;
    private boolean canRun = false;

    /**
     * Also used by WRLFileInfoProvider to cut the description at its first line break.
     */
    static final String lineSeparator = System.getProperty("line.separator");

    public WRLFileInfoReader(final FileSystemEntry cWRLFile) {
        fWRLFile = cWRLFile;
        parse();
    }

    private void parse() {
        InputStreamReader cInput = null;

        try {
            cInput = new InputStreamReader(fWRLFile.getSystem().getInputStream(fWRLFile.getLocation()));
            BufferedReader cReader = new BufferedReader(cInput);

            // Parsing gives up after this many milliseconds
            long lStartTime = System.currentTimeMillis();
            long lTimeOutDuration = 700;
            String sCurrentLine = null;

            boolean bTitleFound = false;
            StringBuilder cText = new StringBuilder();

            // Stops once both the title block and the marker have been seen, at end of file, or
            // after 700 ms, so a large file is not read in full.
            while (!(bTitleFound && canRun) && ((sCurrentLine = cReader.readLine()) != null) && ((System.currentTimeMillis()-lStartTime) < lTimeOutDuration)) {
                if (sCurrentLine.indexOf("Replay_control") != -1)
                    canRun = true;
                int iIndex = sCurrentLine.indexOf("WorldInfo");
                if (iIndex != -1) {
                    bTitleFound = true;
                    sCurrentLine = sCurrentLine.substring(iIndex);
                    // Gathers lines from WorldInfo up to the first closing brace; for WorldInfo {
                    // title "My World" } the text between the quotes after "title" becomes fDesc,
                    // here My World.
                    while (sCurrentLine != null && ((iIndex = sCurrentLine.indexOf("}")) == -1) && ((System.currentTimeMillis()-lStartTime) < lTimeOutDuration)) { 
                        cText.append(sCurrentLine);
                        sCurrentLine = cReader.readLine();
                    } 
                    if (iIndex != -1)
                        cText.append(sCurrentLine.substring(0, iIndex));
                    iIndex = cText.indexOf("title");
                    // A block with no title or an unterminated quote ends the whole scan, so a
                    // replay marker further down the file is not seen.
                    if (iIndex == -1) break;
                    iIndex = cText.indexOf("\"", iIndex+5);
                    if (iIndex == -1) break;
                    int iIndex1 = cText.indexOf("\"", iIndex+1);
                    if (iIndex1 == -1) break; 
                    // Empty quotes leave fDesc null.
                    if ((iIndex + 1) < iIndex1 && iIndex1 < cText.length())
                        fDesc = cText.substring(iIndex+1, iIndex1);
                }
            }

        } catch (IOException exc) {
        } finally {
        	// Appends the animated label after a blank line only when a title was found; the
        	// provider shows it in the detail panel but cuts it from the one-line description.
        	if (canRun && fDesc != null) 
                fDesc = fDesc + lineSeparator + lineSeparator + " " + sRes.getString("wrl.Animated");
            try {
                if (cInput != null)
                    cInput.close();
            } catch (IOException exc) {
            }
        }
    }

    public boolean canRun() {
        return canRun;
    }

    public String getDescription() {
        return fDesc;
    }

    public FileSystemEntry getFile() {
        return fWRLFile;
    }
}
