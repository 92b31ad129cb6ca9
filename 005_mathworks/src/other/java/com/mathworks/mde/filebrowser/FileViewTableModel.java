package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class FileViewTableModel extends DefaultTableModel {
    private ImageIcon[] fFilePic;

    private String fColumnNames[] = { FileView.sRes.getString("header.Allfiles"),
            FileView.sRes.getString("header.FileType"), FileView.sRes.getString("header.FileSize"),
            FileView.sRes.getString("header.LastModified"), FileView.sRes.getString("header.Description") };

    private boolean fisCellEditable = false;

    private String fSeparator = System.getProperty("file.separator");

    private boolean fShowHelp = true;

    private static final int SIZE = 6;

    private static final int ALL_FILES = 0;
    private static final int FILE_TYPE = 1;
    private static final int FILE_SIZE = 2;
    private static final int LAST_MODIFIED = 3;
    private static final int DESCRIPTION = 4;
    private static final int FULL_DESCRIPTION = 5;

    /**
     * Static, so every instance of this model shares one row list. Each element is either a
     * FileInfoItem or a plain String message from appendMessage; the row accessors that cast
     * assume a FileInfoItem at that row.
     */
    private static Vector fData = new Vector();

    public FileViewTableModel() {
        // Load the images
        loadResources();
    }

    public boolean isCellEditable(int row, int col) {
        return fisCellEditable && col == ALL_FILES;
    }

    void setCellEditable(boolean b) {
        fisCellEditable = b;
    }

    public int getColumnCount() {
        // Five visible columns, while SIZE is 6: the FULL_DESCRIPTION slot only caches text for
        // getDesc and is never shown as a column.
        return 5;
    }

    public String[] getColumnHeaders() {
        return fColumnNames;
    }

    public int getRowCount() {
        return fData.size();
    }

    public String getColumnName(int col) {
        return fColumnNames[col];
    }

    public String getFilename(int row) {
        return ((FileInfoItem) fData.elementAt(row)).getFilename();
    }

    public FileInfoItem getFileObject(int row) {
        return (FileInfoItem) fData.elementAt(row);
    }

    public Icon getIconAt(int row) {
        if (row >= fData.size())
            return null;

        Object obj = fData.elementAt(row);
        if (obj instanceof FileInfoItem)
            return ((FileInfoItem) obj).getIcon();

        return null;
    }

    public Object getValueAt(int row, int col) {
        if (row >= fData.size())
            return "";

        // A String message row shows its text in the first column and "" in every other column.
        Object obj = fData.elementAt(row);
        if (obj instanceof FileInfoItem)
            return ((FileInfoItem) obj).getDisplayedData(col);
        else if (col == ALL_FILES)
            return obj;

        return "";
    }

    public void refreshDisplayedData(int row, File fileObj) {
        FileInfoItem item = ((FileInfoItem) fData.elementAt(row));
        item.refreshDisplayedData(fileObj);
    }

    /**
     * Only the displayed name in the cache changes; nothing on disk is renamed. The value is
     * always stored as the name, whatever the column.
     */
    public synchronized void setValueAt(Object value, int row, int col) {
        FileInfoItem obj = (FileInfoItem) fData.elementAt(row);
        obj.setFilename((String) value);
        fData.setElementAt(obj, row);
        fireTableCellUpdated(row, col);
    }

    public boolean isFolder(int row) {
        if (row >= fData.size())
            return false;
        else
            return ((FileInfoItem) fData.elementAt(row)).isFolder();
    }

    public long getModForRow(int row) {
        return ((FileInfoItem) fData.elementAt(row)).getLastModified();
    }

    public long getSizeForRow(int row) {
        return ((FileInfoItem) fData.elementAt(row)).getFilesize();
    }

    public String getDescForRow(int row) {
        return ((FileInfoItem) fData.elementAt(row)).getDesc();
    }

    /**
     * No table event is fired here. The caller must notify listeners after changing rows.
     */
    public synchronized void insertItem(File fileObj, int index) {
        FileInfoItem item = new FileInfoItem(fileObj);
        fData.insertElementAt(item, index);
    }

    public synchronized void appendMessage(String message) {
        fData.addElement(message);
    }

    public synchronized void appendItem(File fileObj) {
        FileInfoItem item = new FileInfoItem(fileObj);
        fData.addElement(item);
    }

    void setColumnName(int col, String colName) {
        // Pushes the updated names to the superclass so the header reflects the change.
        fColumnNames[col] = colName;
        super.setColumnIdentifiers(fColumnNames);
    }

    /**
     * Clears the shared list without firing an event.
     */
    public synchronized void removeAllItems() {
        fData.removeAllElements();
    }

    public synchronized void removeRow(int row) {
        // An out-of-range row is silently ignored; otherwise a delete event is fired for that
        // single row.
        if (row < fData.size()) {
            fData.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }
    }

    private class FileInfoItem implements Comparable {
        private File fFileObj = null;

        private String[] fDisplayedData = null;

        private long fLastModified = 0;

        private long fFileSize = -1;

        private boolean fIsFolder = false;

        private Icon fIcon = null;

        private boolean fIsFolderDetermined = false;

        public FileInfoItem(File fileObj) {
            fFileObj = fileObj;
        }

        public Icon getIcon() {
            // Looked up on first use and kept until refreshDisplayedData runs.
            if (fIcon == null) {
                fIcon = MLFileIconUtils.getFileIcon(fFileObj, isFolder());
            }
            return fIcon;
        }

        public boolean isFolder() {
            if (fFileObj != null && !fIsFolderDetermined) {
                // A native Mac package is a directory on disk but is listed as a file. The answer
                // is cached until refreshDisplayedData runs.
                if (FileUtils.isANativeMacPackage(fFileObj)) {
                    fIsFolder = false;
                } else {
                    fIsFolder = fFileObj.isDirectory();
                }
                fIsFolderDetermined = true;
            }
            return fIsFolder;
        }

        public void refreshDisplayedData(File fileObj) {
            // Resets every cache to its "not yet read" state: 0 for the time, -1 for the size,
            // null for the text and icon.
            fFileObj = fileObj;
            fDisplayedData = null;
            fLastModified = 0;
            fFileSize = -1;
            fIsFolder = false;
            fIcon = null;
            fIsFolderDetermined = false;
        }

        public String getDisplayedData(int col) {
            initDisplayedData();
            String oldLastMod;

            switch (col) {
            case ALL_FILES:
                // Each slot is filled on first request and reused afterwards.
                if (fDisplayedData[0] == null)
                    fDisplayedData[0] = getFileName(fFileObj);
                break;
            case FILE_TYPE:
                if (fDisplayedData[1] == null)
                    fDisplayedData[1] = getFileTypeString(fFileObj, isFolder());
                break;
            case FILE_SIZE:
                if (fDisplayedData[FILE_SIZE] == null)
                    fDisplayedData[FILE_SIZE] = getFileSize(fFileObj);
                break;
            case LAST_MODIFIED:
                // The date is always read again from disk. If it differs from the cached one, the
                // size and description slots and the size behind getFilesize are cleared so they
                // are rebuilt on their next request. The long field behind getLastModified is not
                // reset here.
                oldLastMod = fDisplayedData[LAST_MODIFIED];
                fDisplayedData[LAST_MODIFIED] = getDateAndTimeOfFile(fFileObj);
                if ((oldLastMod != null) && (!oldLastMod.equals(fDisplayedData[LAST_MODIFIED]))) {
                    fFileSize = -1;
                    fDisplayedData[FILE_SIZE] = null;
                    fDisplayedData[DESCRIPTION] = null;
                    fDisplayedData[FULL_DESCRIPTION] = null;
                }
                break;
            case DESCRIPTION:
                if ((col == DESCRIPTION) && (fDisplayedData[DESCRIPTION] == null))
                    fDisplayedData[DESCRIPTION] = getH1Line();
                break;
            case FULL_DESCRIPTION:
                if ((col == FULL_DESCRIPTION) && (fDisplayedData[FULL_DESCRIPTION] == null))
                    fDisplayedData[FULL_DESCRIPTION] = getDesc();
                break;
            }
            return fDisplayedData[col];
        }

        public String getFilename() {
            initDisplayedData();
            if (fDisplayedData[ALL_FILES] == null) {
                fDisplayedData[ALL_FILES] = getFileName(fFileObj);
            }
            return fDisplayedData[ALL_FILES];
        }

        public long getFilesize() {
            // -1 is the "not read" marker. File.length gives 0 for a missing file, and that 0 is
            // then kept.
            if (fFileObj != null && fFileSize == -1) {
                fFileSize = fFileObj.length();
            }
            return fFileSize;
        }

        public String getDesc() {
            initDisplayedData();
            if (fDisplayedData[FULL_DESCRIPTION] == null) {
                // Only model, M and folder entries get a description; every other file gets "". A
                // folder without Contents.m gets a resource message instead.
                String desc = "";
                if (MLFileUtils.isMdlFile(fFileObj.getName()))
                    desc = FileUtils.getMdlDesc(fFileObj.getName(), true); // long desc
                else if (MLFileUtils.isMFile(fFileObj.getName())) {
                    desc = getMDesc(fFileObj);
                } else if (fFileObj.isDirectory()) {
                    String currentFolder = fFileObj.getAbsolutePath();
                    currentFolder = currentFolder.concat(File.separator.concat("Contents.m"));
                    File file = new File(currentFolder);
                    if (!file.exists()) {
                        return FileView.sRes.getString("error.NoContents");
                    } else
                        desc = getMDesc(file);
                }
                return desc;
            }
            return "";
        }

        public String getH1Line() {
            // When help is turned off, the short description is always "".
            if (fShowHelp) {
                if (MLFileUtils.isMdlFile(fFileObj.getName()))
                    return FileUtils.getMdlDesc(fFileObj.getName(), false); // short desc
                else
                    return getH1Line(fFileObj, isFolder());
            } else
                return "";
        }

        public String getType() {
            initDisplayedData();
            if (fDisplayedData[1] == null) {
                fDisplayedData[1] = getFileTypeString(fFileObj, isFolder());
            }
            return fDisplayedData[1];
        }

        public String getLastMod() {
            initDisplayedData();
            if (fDisplayedData[LAST_MODIFIED] == null) {
                fDisplayedData[LAST_MODIFIED] = getDateAndTimeOfFile(fFileObj);
            }
            return fDisplayedData[LAST_MODIFIED];
        }

        public long getLastModified() {
            // 0 is the "not read" marker, so a file whose reported time is 0 (for example a
            // missing one) is queried again on every call.
            if (fFileObj != null && fLastModified == 0) {
                fLastModified = fFileObj.lastModified();
            }
            return fLastModified;
        }

        private void setFilename(String name) {
            initDisplayedData();
            fDisplayedData[ALL_FILES] = name;
        }

        private void initDisplayedData() {
            if (fDisplayedData == null)
                fDisplayedData = new String[SIZE];
        }

        public int compareTo(Object obj) {
            FileInfoItem fileInfoItem = (FileInfoItem) obj;
            // Orders by displayed name using plain String comparison, which is case-sensitive.
            int result = getFilename().compareTo(fileInfoItem.getFilename());

            return result;
        }

        /**
         * Utility method to return the description and help information for a M Code file. Note - if the
         * file has no H1Line or the H1Line has no description then an empty string "" is returned. If
         * the file cannot be opened then null is returned.
         * 
         * @param file
         *            the Mcode file to look for the H1Line
         * @return the comment lines of the file's first comment block
         */
        private String getMDesc(File file) {
            BufferedReader in = null;
            String line = null;
            String filename = file.getAbsolutePath();
            if (filename == null)
                return null;
            try {
                FileReader reader = new FileReader(filename);
                in = new BufferedReader(reader);
            } catch (FileNotFoundException ex) {
            }
            if (in != null) {
                try {
                    do {
                        // Skips lines until end of file or the first line whose first character is
                        // '%'. Blank lines are skipped as well.
                        line = in.readLine();
                    } while (line != null && (line.length() == 0 || line.charAt(0) != '%')
                            && (line != null || line.length() != 0 || line.charAt(0) != '%'));

                    // Continue to read lines till we find a line which does not start with "%".
                    StringBuffer sb = new StringBuffer();
                    // Gathers the consecutive comment lines, dropping one or two leading '%' and
                    // trimming each line. For example, "%% Foo" then "% bar" gives "Foo\nbar\n".
                    // If the file has no comment lines, "" is returned.
                    while (line != null && line.length() != 0 && line.charAt(0) == '%') {
                        // Check for %% and remove it from the line.
                        if (line.startsWith("%%")) {
                            sb.append(line.substring(2).trim());
                        } else {
                            sb.append(line.substring(1).trim());
                        }
                        sb.append("\n");
                        line = in.readLine();
                    }
                    in.close();
                    return sb.toString();
                } catch (IOException ex) {
                }
            }
            // Only reached when the file could not be opened (null) or a read failed; in the
            // latter case the last line read is returned without its first character.
            if (line == null)
                return null;
            else if (line.length() == 0)
                return line;
            else
                return line.substring(1, line.length()).trim();
        }

        /**
         * Utility method to return the H1-line information for a M Code file or contents directory. If
         * given appropriate file returns the H1Line if available. Note - if the file does not exist, has
         * no H1Line, or is not a M Code file, or the directory has no Contents.m, an empty string "" is
         * returned. If the file cannot be opened, then null is returned.
         * 
         * @param file
         *            The M Code file or a directory to look for the H1Line information.
         * @param flag
         *            whether the given file is a folder.
         * @return The H1Line information for the given file or directory.
         */
        private String getH1Line(File file, boolean flag) {
            if (!file.exists())
                return "";
            String languageName = Locale.getDefault().getLanguage();

            if (flag) {
                // For a non-English locale, a subfolder named after the language code (for example
                // "ja") is preferred when it exists. Contents.m is then looked for there.
                if (!languageName.equals("en")) {
                    File tmpFile = new File(file.getAbsolutePath(), languageName);
                    if (tmpFile.exists())
                        file = tmpFile;
                }
                file = new File(file.getAbsolutePath().concat(fSeparator).concat("Contents.m"));
                if (!file.exists())
                    return "";
            } else if (file.getName().equals("Contents.m")) {
                return FileView.sRes.getString("DirectoryDescription");
            } else if (!MLFileUtils.isMFile(file.getName())) {
                return "";
            }

            BufferedReader in = null;
            String line = null;
            try {
                FileReader reader = new FileReader(file);
                in = new BufferedReader(reader);
            } catch (FileNotFoundException ex) {
            }

            if (in != null) {
                try {
                    do {
                        line = in.readLine();
                    } while (line != null && (line.length() == 0 || line.charAt(0) != '%')
                            && (line != null || line.length() != 0 || line.charAt(0) != '%'));
                    in.close();
                    // Only the first comment line counts. A file with no comment line gives "".
                    if (line == null || line.length() == 0 || line.charAt(0) != '%')
                        return "";
                } catch (IOException ex) {
                }
            }
            if (line == null)
                return null;
            else if (line.length() == 0)
                return line;
            else {
                String parsedString;
                // Either one or two leading '%' are removed before trimming.
                if (line.startsWith("%%"))
                    parsedString = line.substring(2, line.length());
                else
                    parsedString = line.substring(1, line.length());
                return parsedString.trim();
            }
        }
    }

    /**
     * Utility method to return the last modified date and time for the file. Returns the date and time
     * in the user's local format. If the file is null the it throws an exception.
     * 
     * @param file
     * @return the last modified date and time of the file.
     */
    String getDateAndTimeOfFile(File file) {
        // Medium date and medium time in the default locale, joined by a space. A missing file
        // reports 0, which formats as the epoch.
        long tempLong = file.lastModified();
        Date date = new Date(tempLong);
        Locale locale = Locale.getDefault();
        DateFormat forDate = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        DateFormat forTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        String dateString = forDate.format(date);
        String timeString = forTime.format(date);
        return dateString + " " + timeString;
    }

    /**
     * Utility method to determine the filename of the file. Returns the filename or a blank string if
     * there is no name, ie the root directory.
     * 
     * @param file
     * @return the filename of the file.
     */
    private String getFileName(File file) {
        // File.getName gives "" for a root directory.
        return file.getName();
    }

    void setShowHelp(boolean showHelp) {
        fShowHelp = showHelp;
    }

    boolean getShowHelp() {
        return fShowHelp;
    }

    /**
     * Utility method to return the size of the file in KB or "" if the given file is a directory. If
     * the size of the file is between 0 and 1KB then the size will be 1KB. The size of the file returns
     * in KB, ie rounded up to the next KB. If the file is null then the methond throws an exception.
     * 
     * @param file
     * @return the size of the file in KB or "" if it is a directory.
     */
    private String getFileSize(File file) {
        String result;
        if (file.isDirectory())
            result = "";
        else {
            long size = file.length();
            // A BigDecimal built from a whole-number double has scale 0, so the division below
            // also rounds up to a whole number. For example, 1 byte gives 1 KB, 1024 gives 1 KB,
            // and 1500 gives 2 KB. Only an empty file shows "0 KB".
            BigDecimal tempSizeBD = new BigDecimal((double) size);
            if (tempSizeBD.intValue() == 0)
                result = "0 KB";
            else {
                // Convert the size of the file in bytes to KB, rounding up.
                BigDecimal tempSize;
                BigDecimal divisor = new BigDecimal(1024.0);
                tempSize = tempSizeBD.divide(divisor, BigDecimal.ROUND_UP);
                result = tempSize.toString() + " KB";
            }
        }
        return result;
    }

    /***************************************************************************
     * Utility method to return the type of file, ie which file extension is associated with the file. If
     * the file type is not available or understood then the type is listed as a FILE. If the file is
     * null, it throws an exception.
     * 
     * @param file
     * @return the file type based upon the extension
     */
    private String getFileTypeString(File file, boolean isFolder) {
        String fType;
        String result = file.getName();
        fType = FileView.sRes.getString("ftype.file");

        // The first matching test wins, so the order of these checks decides the label for names
        // that more than one test would accept.
        if (isFolder)
            fType = FileView.sRes.getString("ftype.Folder");
        else if (MLFileUtils.isMFile(result))
            fType = FileView.sRes.getString("ftype.Mfile");
        else if (MLFileUtils.isMatFile(result))
            fType = FileView.sRes.getString("ftype.MATfile");
        else if (MLFileUtils.isMdlFile(result))
            fType = FileView.sRes.getString("ftype.SimulinkModel");
        else if (MLFileUtils.isFigFile(result))
            fType = FileView.sRes.getString("ftype.Figurefile");
        else if (MLFileUtils.isPFile(result))
            fType = FileView.sRes.getString("ftype.Pfile");
        else if (MLFileUtils.isStateflowFile(result))
            fType = FileView.sRes.getString("ftype.CDRfile");
        else if (MLFileUtils.isRtwFile(result))
            fType = FileView.sRes.getString("ftype.RTWfile");
        else if (MLFileUtils.isTmfFile(result))
            fType = FileView.sRes.getString("ftype.TMFfile");
        else if (MLFileUtils.isTlcFile(result))
            fType = FileView.sRes.getString("ftype.TLCfile");
        else if (MLFileUtils.isCFile(result))
            fType = FileView.sRes.getString("ftype.Cfile");
        else if (MLFileUtils.isHFile(result))
            fType = FileView.sRes.getString("ftype.Hfile");
        else if (MLFileUtils.isAdbFile(result))
            fType = FileView.sRes.getString("ftype.ADBfile");
        else if (MLFileUtils.isAdsFile(result))
            fType = FileView.sRes.getString("ftype.ADSfile");
        else if (MLFileUtils.isAMexFile(result))
            fType = getMexFileTypeString(result);
        else if (EditorOptions.isAutoSaveFilename(result))
            fType = FileView.sRes.getString("ftype.ASVfile");
        else {
            // Unknown types use the upper-cased extension followed by the generic label, for
            // example "notes.txt" gives "TXT" plus that label. Names without a dot keep the
            // generic label alone.
            int extensionIndex = result.lastIndexOf('.');
            if ((extensionIndex != -1) && (extensionIndex < result.length())) {
                fType = result.substring(extensionIndex + 1).toUpperCase() + " " + FileView.sRes.getString("ftype.file");
            }
        }
        return fType;
    }

    /**
     * Loads the resouces (ie images) for the file browser.
     * 
     */

    private void loadResources() {
        String basePath = "/com/mathworks/mwswing/resources/";
        Class myClass = this.getClass();

        // Load all the image files into one array of ImageIcons.
        fFilePic = new ImageIcon[12];
        // The array index of each icon is fixed by the order of these lines.
        fFilePic[0] = new ImageIcon(myClass.getResource(basePath + "folder.gif"));
        fFilePic[1] = new ImageIcon(myClass.getResource(basePath + "m.gif"));
        fFilePic[2] = new ImageIcon(myClass.getResource(basePath + "mat.gif"));
        fFilePic[3] = new ImageIcon(myClass.getResource(basePath + "p.gif"));
        fFilePic[4] = new ImageIcon(myClass.getResource(basePath + "mdl.gif"));
        fFilePic[5] = new ImageIcon(myClass.getResource(basePath + "tlc.gif"));
        fFilePic[6] = new ImageIcon(myClass.getResource(basePath + "html.gif"));
        fFilePic[7] = new ImageIcon(myClass.getResource(basePath + "mex.gif"));
        fFilePic[8] = new ImageIcon(myClass.getResource(basePath + "pdf.gif"));
        fFilePic[9] = new ImageIcon(myClass.getResource(basePath + "data.gif"));
        fFilePic[10] = new ImageIcon(myClass.getResource(basePath + "document.gif"));
        fFilePic[11] = new ImageIcon(myClass.getResource(basePath + "matlabicon16.gif"));
    }

    private static String getMexFileTypeString(String name) {
        String fType;
        if (MLFileUtils.isANativeMexFile(name)) {
            fType = FileView.sRes.getString("ftype.MEXfile");
        } else {
            // A MEX file built for another platform shows its architecture in parentheses after
            // the label.
            fType = FileView.sRes.getString("ftype.MEXfile") + " (" + MLFileUtils.getMexArch(name) + ")";
        }
        return fType;
    }

}
