/*
 * Reads an MLDATX file as a zip archive and keeps what it finds there: a CorePropertiesReader for
 * the "metadata/coreProperties.xml" entry and an ImageIcon for the first entry whose name starts
 * with "metadata/thumbnail". The constructor runs the scan once, and the getters only read the
 * stored fields afterwards. When no properties were read, the friendly name falls back to a
 * catalog string and the description to an empty string. The static lookups for the extension and
 * the filter text, like every other catalog string, go through one lazily loaded message bundle.
 */
package com.mathworks.toolbox.shared.mldatx;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.slsf_desktop_integration.CorePropertiesReader;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;

public class MLDATXFileInfo {

    /**
     * Stays null when the archive has no core properties entry or reading failed, and each getter
     * checks it before use.
     */
    private CorePropertiesReader mReader;
    private FileSystemEntry mFile;
    private ImageIcon mIcon;

    /**
     * Constructs a MLDATXFileInfo object for a given MLDATX file.
     * @param pFileEntry - MLDATX FileSystemEntry
     */
    
    public MLDATXFileInfo(FileSystemEntry pFileEntry) {                
        // An IOException does not stop construction: the reader and icon are left null so that the
        // getters fall back to their defaults. mFile is assigned before anything is read, so
        // getLongDescription still has a file entry.
        try {
            init(pFileEntry);
        } catch (IOException pIOException) {
            mReader = null;
            mIcon = null;
        }
    }

    public String getFriendlyName() {
        String result = null;
        if (mReader != null) {
            // Underscores in the category become spaces, e.g. a category "Test_Results" gives
            // "Test Results File".
            result = mReader.getCategory().replace("_"," ")+" File";
        } else {
            result = getCatalogString("FriendlyName");
        }
        return result;
    }

    public static String getFilterString() {
        return getCatalogString("FileFilterString");
    }

    public static String getExtension() {
        return getCatalogString("Extension");
    }

    public ImageIcon getThumbnail() {
        return mIcon;
    }
    
    public String getDescription() {
        // Returns an empty string rather than null when no properties were read.
        String desc = "";
        if (mReader != null) {
            desc = mReader.getDescription();
        } 
        return desc;
    }
    
    public String getLongDescription() {                                            
        // MessageFormat places the arguments by index: {0} is the description, {1} the friendly
        // name and {2} the modification date.
        return MessageFormat.format(getCatalogString("LongDescPattern"), 
                getDescription(), 
                getFriendlyName(),
                mFile.getDateModified());
    }
        
    private void init(FileSystemEntry pFile) throws IOException {
        mFile = pFile;

        InputStream inStream = pFile.getSystem().getInputStream(pFile.getLocation());
        // ZipInputStream reads entries in order; after getNextEntry, reads from the stream return
        // only that entry's bytes.
        ZipInputStream stream = new ZipInputStream(inStream);
        try {
        ZipEntry entry = stream.getNextEntry();
    
        // Scan the archive until both the core properties and the thumbnail are found
        while (entry != null) {
            
            if (entry.getName().equals("metadata/coreProperties.xml")) {
                mReader = new CorePropertiesReader(stream);
            } else if (entry.getName().length() >= 18 &&
                       entry.getName().substring(0, 18).equals("metadata/thumbnail")) {                        
                // A read to end of stream stops at the end of the current zip entry, so only the
                // thumbnail bytes are collected. The length check guards the substring, and 18 is
                // the length of "metadata/thumbnail", so any suffix such as an image extension
                // matches.
                byte[] data = IOUtils.toByteArray(stream);
                mIcon = new ImageIcon(data);
            }
                                            
            // Stops early once both pieces are found, so later entries are never read.
            if (mReader != null && mIcon != null) {
                break;
            }

            // An error while moving to the next entry ends the scan but keeps whatever was already
            // found, instead of failing the whole init.
            try {
                entry = stream.getNextEntry();
            } catch (IOException pIO_Exception) {
                break;
            }            
        }       
        } finally {
            // Closing the ZipInputStream also closes the underlying file input stream, even when
            // reading throws.
            stream.close();
        }
    }        
    
    /**
     * Loaded on the first lookup and then shared by all instances and by the static getters.
     */
    private static ResourceBundle sCatalogue = null;
    private static String getCatalogString(String pString) {
        
        if (sCatalogue == null) {
            //Get the bundle
            sCatalogue = XMLMessageSystem.getBundle("mldatx:general");
        }

        String result = null;
        try {
            result = sCatalogue.getString(pString);
        } catch(MissingResourceException mre) {
            // A missing key gives visible placeholder text instead of an exception, so the callers
            // never get null.
            result = "<missing string in XML catalogue: " + pString + ">";
        }
        
        return result;
    }        
}
