/*
 * Supplies the rows of a file listing table, where each row is either a lazily filled record for
 * one file or a plain message string. All rows sit in one static list that every instance of the
 * model shares. Cell text for name, type, size, last-modified time, first help line and
 * description is computed on first request by the inner record and cached in a six-slot array. The
 * timestamp column is recomputed on every read, so a changed file clears its other cached cells.
 * insertItem, appendItem, appendMessage and removeAllItems change the list without firing table
 * events, while setValueAt and removeRow fire them.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mde.autosave.AutoSaveUtils;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;

/**
 * Table model for FileView.
 */
public class FileViewTableModel extends DefaultTableModel {
    /**
     * Five header strings read from the FileView resources; setColumnName replaces entries in
     * place and getColumnHeaders hands out this same array.
     */
    private String [] fColumnNames = { 
        FileView.sRes.getString("header.Allfiles"),
        FileView.sRes.getString("header.FileType"),                
        FileView.sRes.getString("header.FileSize"),                
        FileView.sRes.getString("header.LastModified"),
        FileView.sRes.getString("header.Description") };
    
    /** Whether help lines are shown. */
    private boolean fShowHelp = true;
    
    /** Data storage */
    private static Vector /*FileInfoItem*/ fData = new Vector();

    /**
     * True when the user.name system property is exactly "batserve"; in that case
     * getFileTypeString skips the JFileChooser lookups for type text.
     */
    private static final boolean IS_BATSERVE = "batserve".equals(System.getProperties().getProperty("user.name"));
    
    /** File type description hashtable.
     *  Maps an upper-case file extension to its type description.
     */
    private static Hashtable sFileTypeDescTable = new Hashtable();
    
    /** Description string for folders. For system independency. */
    private static String sFolderDesc;

    /**
     * Built on first need by initializesChooser and then reused for every later type lookup.
     */
    private static JFileChooser sChooser;
    
    /**
     * Read once at class load from the default locale, so a later locale change does not alter
     * which branch getFileTypeString takes.
     */
    private static boolean sIsEnglish = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());

   //============================================================================
   private class FileInfoItem implements Comparable {
        /**
         * Each field caches something read from the file: fDisplayedData holds cell text by column
         * slot, fFileSize uses -1 and fLastModified uses 0 to mean not yet read, and
         * fIsFolderDetermined records whether fIsFolder has been computed.
         */
        private File            fFileObj        = null;
        private String          [] fDisplayedData  = null;
        private long            fLastModified   = 0;
        private long            fFileSize       = -1;
        private boolean         fIsFolder       = false;
        private Icon            fIcon           = null;
        private boolean         fIsFolderDetermined = false;
        
        public FileInfoItem(File fFileObj) {
            super();
            this.fFileObj = fFileObj;
        }
        
        public Icon getIcon() {
            // The icon depends on folder status, so isFolder is resolved first; the icon is then
            // kept until refreshDisplayedData clears it.
            if (fIcon == null)
                fIcon = MatlabFileIconUtils.getFileIcon(fFileObj, isFolder());
            
            return fIcon;
        }
        
        private boolean isFolder() {
            // A separate flag records that the check ran, since false is both the default and a
            // valid answer; a null file is reported as not a folder.
            if (fFileObj != null && !fIsFolderDetermined) {                         
                fIsFolder = MLFileUtils.isFolderNotMacPackage(fFileObj);
                fIsFolderDetermined = true;
            }
            
            return fIsFolder;
        }

        /**
         * Points the record at a possibly different file and resets every cache to its
         * not-yet-read state, so each getter recomputes on next use.
         */
        public void refreshDisplayedData(File newFileObj) {
            fFileObj        = newFileObj;
            fDisplayedData  = null;
            fLastModified   = 0;
            fFileSize       = -1;
            fIsFolder       = false;
            fIcon           = null;
            fIsFolderDetermined = false;
        }
        
        /**
         * Fills only the requested slot and returns it; slots 0, 1, 2, 4 and 5 are computed once,
         * slot 3 on every call, and an index outside 0 to 5 falls through the switch and fails on
         * the final array read.
         */
        public String getDisplayedData(int columnIndex) {
            initDisplayedData();

            switch(columnIndex) {
                case 0:
                    if (fDisplayedData[0] == null) 
                        fDisplayedData[0] = getFileName(fFileObj);  // Filename
                    break;
                case 1:
                    if (fDisplayedData[1] == null) 
                        fDisplayedData[1] = getFileTypeString(fFileObj, isFolder());  // Type
                    break;                    
                case 2:
                    if (fDisplayedData[2] == null) 
                        fDisplayedData[2] = getFileSize(fFileObj);  // Size
                    break;                
                case 3:
                    // The previous text is kept so the fresh timestamp can be compared with it; on
                    // the first call it is null and nothing else is cleared.
                    String lastMod = fDisplayedData[3];
                    // Last modified is recomputed on every call, unlike the other columns. If it
                    // differs from the cached text, slots 2, 4 and 5, fLastModified and fFileSize
                    // are cleared so they are fetched again the next time they are asked for.
                    fDisplayedData[3] = getDateAndTimeOfFile(fFileObj);  // Last modified

                    // If the timestamp has changed, then force a recalculation of all remaining
                    // fields
                    if (lastMod != null && !lastMod.equals(fDisplayedData[3])) {
                        fLastModified = 0;
                        fFileSize = -1;
                        fDisplayedData[2] = null;
                        fDisplayedData[4] = null;
                        fDisplayedData[5] = null;
                    }
                    break;
                case 4: // H1 line
                    if (columnIndex == 4 && fDisplayedData[4] == null)
                        fDisplayedData[4] = getH1Line();
                    break;
                case 5: // Desc
                    if (columnIndex == 5 && fDisplayedData[5] == null)  
                        fDisplayedData[5] = getDesc();
                    break;
            }

            return fDisplayedData[columnIndex];
        }
        
        /** Called to cache the filename */
        public String getFilename() {
            // Same lazy fill of slot 0 as getDisplayedData(0); compareTo uses this, so sorting
            // fills the name of every record it compares.
            initDisplayedData();
            if (fDisplayedData[0] == null) 
                fDisplayedData[0] = getFileName(fFileObj);  // Filename
                
            return fDisplayedData[0];
        }
        
        public long getFilesize() {
            // File.length returns 0 rather than -1 for a missing file, so -1 here only ever means
            // the size has not been read yet.
            if (fFileObj != null && fFileSize == -1)
                fFileSize = fFileObj.length();
                
            return fFileSize;
        }

        /**
         * Computes only while slot 5 is empty and never writes the slot itself; getDisplayedData
         * stores the result. MDL names are tested before M-files, and a folder's description comes
         * from its Contents.m.
         */
        public String getDesc() {
            initDisplayedData();
            String desc;
            if (fDisplayedData[5] == null) {
                desc = "";
    
                // Get the help description
                if (MLFileUtils.isMdlFile(fFileObj.getName())) {
                    desc = MLFileUtils.getMdlDesc(fFileObj.getName(),true);
                }
                else if (MLFileUtils.isMFile(fFileObj.getName())) {
                    desc = MLFileUtils.getMDesc(fFileObj);
                }
                else if (fFileObj.isDirectory()) {
                    String checkContents = fFileObj.getAbsolutePath() + File.separator + "Contents.m";
                    // A folder without this Contents.m returns the resource text error.NoContents
                    // as its description.
                    File dirContentsFileObj = new File(checkContents);
                    
                    // Check for Contents.m in a directory
                    if (!dirContentsFileObj.exists())
                        return FileView.sRes.getString("error.NoContents");
                    else
                        desc = MLFileUtils.getMDesc(dirContentsFileObj);
                    
                }
            } else {
                // When slot 5 already holds text nothing is recomputed and the empty string is
                // returned.
                desc = "";
            }
            return desc;
        }

        public String getH1Line() {
            initDisplayedData();
            String s = fDisplayedData[4];
            if (s == null) {
                // With help hidden, s stays null and null is stored, so the line is fetched later
                // once help is shown again; a line already computed stays cached even if help is
                // then hidden.
                if (fShowHelp) {
                    if (MLFileUtils.isMdlFile(fFileObj.getName()))
                        s = MLFileUtils.getMdlDesc(fFileObj.getName(), false);                    
                    else
                        s = MLFileUtils.getH1Line(fFileObj);
                }
                fDisplayedData[4] = s;
            }
            return s;
        }
        
        public String getType() {
            initDisplayedData();
            if (fDisplayedData[1] == null) 
                fDisplayedData[1] = getFileTypeString(fFileObj, isFolder());  // Type
                
            return fDisplayedData[1];
        }
        
        public String getLastMod() {
            // Unlike column 3 read through getDisplayedData, this reuses the cached timestamp text
            // once filled and never clears the other slots.
            initDisplayedData();
            if (fDisplayedData[3] == null) 
                fDisplayedData[3] = getDateAndTimeOfFile(fFileObj);  // Last-modified

            return fDisplayedData[3];
        }
        
        public long getLastModified() {
            // A file whose timestamp is 0, which File.lastModified also returns for a missing
            // file, is read again on every call.
            if (fFileObj != null && fLastModified == 0)
                fLastModified = fFileObj.lastModified();
                
            return fLastModified;
        }

        private void setFilename(String newFilename) {
            // Writes the new name straight into slot 0 and touches nothing on disk; a later
            // refreshDisplayedData discards it.
            initDisplayedData();
            fDisplayedData[0] = newFilename;
        }
        
        private void initDisplayedData() {
            // Every slot-reading method calls this first, so the array exists before any index is
            // used.
            if (fDisplayedData == null)
                fDisplayedData = new String[6];
        }

        public int compareTo(Object obj) {
            // Orders records by String.compareTo on their names, which is case-sensitive, so
            // "Zeta.m" sorts before "alpha.m"; the argument must be another FileInfoItem or the
            // cast fails.
            FileInfoItem fileItem = (FileInfoItem)obj;
            return getFilename().compareTo(fileItem.getFilename());
        }
    }

    public boolean isCellEditable( int row, int column ) {
        // Every cell reports editable, but setValueAt always writes the value into the name slot
        // whatever the column.
        return true;
    }
      
    public int getColumnCount() {
        // Five columns, so getValueAt asks for slots 0 to 4; column 4, under the Description
        // header, shows the first help line from slot 4.
        return 5;
    }
    
    public String [] getColumnHeaders() {
        return fColumnNames;
    }
        
    public int getRowCount() {
        // Counts message rows as well as file rows.
        return fData.size();
    }

    public String getColumnName(int column) {
        return fColumnNames[column];
    }

    
     public String getFilename(int viewRow) {
         // These accessors cast the stored element, so the row must hold a file record and not a
         // message string.
         return ((FileInfoItem)fData.elementAt(viewRow)).getFilename();
     }
     
     public FileInfoItem getFileObject(int viewRow) {
         return (FileInfoItem)fData.elementAt(viewRow);
     }

    /** Given a row in the view, returns the icon
     *
     */
    public Icon getIconAt(int viewRow) {
        // Rows past the end and message rows get no icon rather than an exception.
        if (viewRow >= fData.size())
            return null;
        
        Object file = fData.elementAt(viewRow);
        if (file instanceof FileInfoItem)
            return ((FileInfoItem)file).getIcon();
        
        return null;
    }

    /** Given a row in the view, returns the information needed to display in 
     *  a table.  Column dependent.
     */
    
    public Object getValueAt(int viewRow, int column) {
        // Rows past the end give empty text; a message row shows its string in column 0 and empty
        // text in every other column.
        if (viewRow >= fData.size())
            return "";
        
        Object file = fData.elementAt(viewRow);
        if (file instanceof FileInfoItem)
            return ((FileInfoItem)file).getDisplayedData(column);
        else if (column == 0)
            return file;
            
        return "";
    }
    
     public void refreshDisplayedData(int viewRow, File newFileObj) {
        ((FileInfoItem)fData.elementAt(viewRow)).refreshDisplayedData(newFileObj);
     }
    
    public synchronized void setValueAt(Object value, int row, int column) {    
        // Only allow the filename to be changed.
        FileInfoItem fileItem = (FileInfoItem)fData.elementAt(row);
        // Casts value to String and replaces only the cached name; the element is written back at
        // the same index and listeners are told that this one cell changed.
        fileItem.setFilename((String)value);
        fData.setElementAt(fileItem, row);        
        fireTableCellUpdated(row, column);
    }
    
    public boolean isFolder(int viewRow) {
        // Rows beyond the end count as not folders; a message row fails the cast.
        if (viewRow >= fData.size())
            return false;
            
        FileInfoItem fileItem = (FileInfoItem)fData.elementAt(viewRow);
        return fileItem.isFolder();
    }

    public long getModForRow(int rowIndex) {
        // This and the row accessors below return values from the record, each cached on first
        // read, and all require the row to hold a file record.
        return ((FileInfoItem) fData.elementAt(rowIndex)).getLastModified();
    }
    
    public long getSizeForRow(int rowIndex) {
        return ((FileInfoItem) fData.elementAt(rowIndex)).getFilesize();
    }
    
    public String getNameForRows(int rowIndex) {
        return ((FileInfoItem) fData.elementAt(rowIndex)).getFilename();
    }

    public String getH1ForRow(int rowIndex) {
        return ((FileInfoItem) fData.elementAt(rowIndex)).getH1Line();
    }

    public String getDescForRow(int rowIndex) {
        return ((FileInfoItem) fData.elementAt(rowIndex)).getDesc();
    }

    public String getTypeForRow(int rowIndex) {
        return ((FileInfoItem) fData.elementAt(rowIndex)).getType();
    }
    
    /** 
     * Insert a file into the file View.
     */
    public synchronized void insertItem( File f, int position ) {
        FileInfoItem info = new FileInfoItem(f);
        // Inserting shifts later rows down one index; no table event is fired, unlike removeRow.
        fData.insertElementAt(info, position);
    }
    
     /**
     * appendMessage: append message onto the file List.
     */
    public synchronized void appendMessage( String message ) {
        // Stores the bare string as a row; getValueAt shows it in column 0, and the per-record
        // accessors cannot be used on it.
        fData.addElement(message);
    }
    
    /** 
     * Add a file into the file View.
     */
    public synchronized void appendItem( File f ) {
        FileInfoItem info = new FileInfoItem(f);
        fData.addElement(info);
    }
    
    /**
     * Sets the name of one column and updates the column identifiers of this model.
     */
    void setColumnName( int columnNum, String name ) {
        fColumnNames[columnNum] = name;
        // DefaultTableModel.setColumnIdentifiers resets the parent's column identifiers from this
        // array and notifies listeners that the table structure changed.
        super.setColumnIdentifiers(fColumnNames);
    }

    /**
     * removeAllItems: removes all items from the list.
     */
    public synchronized void removeAllItems() {        
        // Empties the static list, so every model instance loses its rows; no event is fired.
        fData.removeAllElements();
    }   

    public synchronized void removeRow( int modelRow ) {    
        // An index past the end is ignored instead of throwing, and only an actual removal fires
        // the deletion event.
        if (modelRow < fData.size()) {
            fData.removeElementAt(modelRow);
            fireTableRowsDeleted(modelRow, modelRow);
        }
    }
    
    
    /**
     * getDateAndTimeOfFile: return the last modified date and time of the File
     * as a String.
     * param ft - File
     */
    
    String getDateAndTimeOfFile(File ft) {
        long compensatedDate = NativeJava.compensateForTimeZoneProblem(ft.lastModified());
        Date d1 = new Date(compensatedDate);
        Locale locale = Locale.getDefault();
        // Date and time are formatted separately in the default locale's SHORT styles and then
        // joined with a single space.
        String s1 = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(d1);
        String s2 = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(d1);
        return s1 + ' ' + s2;
    }
    
     /**
     * getFileName: takes a java.io.File and returns its name.
     */
     
    private String getFileName(File ft ) {
        String filename = ft.getName();
        return filename;
    }
    
    
    
    /**
     * setShowHelp: sets whether help is shown in the lister.
     */
     
    void setShowHelp(boolean b){
        fShowHelp = b;
    }

    /** Returns true if showing the help lines in the lister
     *
     */
    boolean getShowHelp() {
        return fShowHelp;
    }
        
    /**
     * getFileSize: takes a java.io.File and returns the file
     * size as a string in KB, or an empty string for a directory
     */
     
    private static String getFileSize(File f) {
        String s;
        int i;
        if (f.isDirectory()){
            s = "";
        } else {
            BigDecimal div = new BigDecimal(f.length());
            i = div.intValue();
            // Only a zero-length file shows 0 KB; any other length becomes at least 1 KB after
            // rounding up below.
            if (i == 0) {
                s = "0 KB";
            } else {
                // Rounding mode 0 is BigDecimal.ROUND_UP and the scale stays 0, so the quotient
                // rounds up to whole kilobytes: 1500 bytes is about 1.46 and shows as 2 KB, 1 byte
                // as 1 KB.
                div = div.divide(new BigDecimal(1024), 0);
                s = div.toString() + " KB";
            }
                
        }
        return s;
    }
    
    /** Initializes the FileChooser if necessary */
    private static void initializesChooser() {
        // Get the file type description from the FileChooser.  It does a good job at inferring types.
        if (sChooser == null) {
            // Turn off shell folder use for this chooser.
            sChooser = new JFileChooser() {
                public void updateUI() {
                    // JFileChooser calls updateUI from its constructor, so setting the property
                    // before super.updateUI makes it apply when the look-and-feel UI is first
                    // installed and after any later UI change.
                    putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
                    super.updateUI();
                }
            };
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: folders, then MATLAB and related
     * extensions, MEX, report-generator and autosave names, then the chooser lookup, and only then
     * the C and header tests, so on English Windows an existing .c or .h file takes the chooser's
     * text instead.
     */
    private static String getFileTypeString(File f, boolean isFolder) { 
        String fileName = f.getName();

        if (isFolder) {
            // Get the system-dependent type of the directory.            
            if (sFolderDesc == null) {
                // sFolderDesc is static and never reset, so the first folder looked up decides the
                // text shown for all folders from then on.
                if (PlatformInfo.isWindows() && sIsEnglish && !IS_BATSERVE) {
                    initializesChooser();
                    sFolderDesc = sChooser.getTypeDescription(f);
                } else {
                    sFolderDesc = FileView.sRes.getString("ftype.Folder");
                }
            }

            return sFolderDesc;
        }
        // M-files
        else if (MLFileUtils.isMFile(fileName))
            return FileView.sRes.getString("ftype.Mfile");

        // MAT-files
        else if (MLFileUtils.isMatFile(fileName))
            return FileView.sRes.getString("ftype.MATfile");

        // MDL-files
        else if (MLFileUtils.isMdlFile(fileName))
            return FileView.sRes.getString("ftype.SimulinkModel");

        // FIG-files
        else if (MLFileUtils.isFigFile(fileName))
            return FileView.sRes.getString("ftype.Figurefile");

        // P-Files
        else if (MLFileUtils.isPFile(fileName))
            return FileView.sRes.getString("ftype.Pfile");
        // RTW-files
        else if (MLFileUtils.isRtwFile(fileName))
            return FileView.sRes.getString("ftype.RTWfile");

        // CGT-files
        else if (MLFileUtils.isCgtFile(fileName))
            return FileView.sRes.getString("ftype.CGTfile");

        // TMF-files
        else if (MLFileUtils.isTmfFile(fileName))
            return FileView.sRes.getString("ftype.TMFfile");

        // TLC-files
        else if (MLFileUtils.isTlcFile(fileName))
            return FileView.sRes.getString("ftype.TLCfile");

        // ADB-files
        else if (FileUtils.isAdbFile(fileName))
            return FileView.sRes.getString("ftype.ADBfile");
            
        // ADS-files
        else if (FileUtils.isAdsFile(fileName))
            return FileView.sRes.getString("ftype.ADSfile");

        // MEX-files
        else if (MLFileUtils.isMexFile(fileName)) {
            return getMexFileTypeString(fileName);

        } else if (MLFileUtils.isReportGenFile(fileName)) {
            return getGenericFileDescription(fileName);

        } else if (AutoSaveUtils.isAutoSaveFilename(fileName)) {
            // Autosave files
            return FileView.sRes.getString("ftype.ASVfile");
            
        } else if (PlatformInfo.isWindows() && sIsEnglish && !IS_BATSERVE && f.exists()) {
            // For other file types, get the file type description from the FileChooser.  
            // It does a good job at inferring types.  Only do this for English environments.

            // First check the hashtable to see if we've determined this before.
            String result = (String) sFileTypeDescTable.get(getFileExtension(fileName));
            // The cache key is the upper-case extension, so "a.TXT" and "b.txt" share one entry
            // and the chooser is consulted once for both.
            if (result == null) {
                // Use JFileChooser to determine type
                initializesChooser();
                result = sChooser.getTypeDescription(f);
                
                // Cache away the result.
                sFileTypeDescTable.put(getFileExtension(fileName), result);
                return result;
            }
            return result;
            
        } else if (FileUtils.isCFile(fileName))
            return FileView.sRes.getString("ftype.Cfile");            
        else if (FileUtils.isHFile(fileName))
            return FileView.sRes.getString("ftype.Hfile");            

        // Default case:  display based on type
        else
            return getGenericFileDescription(fileName);
    }
    
    private static String getGenericFileDescription(String fileName) {
        String ext = getFileExtension(fileName);
        // Empty?
        if (ext.equals("")) {
            // A name without an extension gets the bare file label; otherwise the upper-case
            // extension is prefixed, so "notes.txt" gives "TXT " followed by that label.
            return FileView.sRes.getString("ftype.file");
        }
        return ext + " " + FileView.sRes.getString("ftype.file");
    }
    
    private static String getFileExtension(String fileName) {
        String ext = "";
        // Takes the text after the last period and upper-cases it: "data.tar.gz" gives "GZ", while
        // "README" and "name." both give an empty string.
        int lastPeriod = fileName.lastIndexOf('.');
        if (lastPeriod != -1 && lastPeriod < fileName.length())
            ext = fileName.substring(lastPeriod + 1).toUpperCase();
            
        return ext;
    }
    
    private static String getMexFileTypeString(String fileName) {
        // Native MEX files get the plain label; the others have the architecture from
        // MLFileUtils.getMexArch appended in parentheses.
        if (MLFileUtils.isNativeMexFile(fileName))
            return FileView.sRes.getString("ftype.MEXfile");
        else
            return FileView.sRes.getString("ftype.MEXfile") + " (" + MLFileUtils.getMexArch(fileName) + ")";
    }
}
