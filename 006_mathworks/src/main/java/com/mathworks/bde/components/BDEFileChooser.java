package com.mathworks.bde.components;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJFileChooser;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * The JFileChooser that remembers user's choice of directory for each usage specified with a key (unique for each usage).
 */
public class BDEFileChooser extends MJFileChooser
{
    /*A hashtable that saves the last selected path for each context (specified by the key).*/
    private static Hashtable directories = new Hashtable();

    /**
     * The map is static, so every chooser built with the same key shares one remembered location.
     * The key must not be null, because Hashtable rejects null keys on both get and put.
     */
    private String currentKey;

    public BDEFileChooser(String startingDirectoryKey)
    {
        currentKey = startingDirectoryKey;
        // The stored value is the selected file's path, not its folder; JFileChooser walks up from
        // a non-directory to its nearest traversable parent.
        this.setCurrentDirectory(new File(getLastDirectory() ));     
    }


    /**
     * Constructs a JFileChooser that will start at the specified directory.
     * The starting directory is not retrieved from the map of saved directories.
     */
    public BDEFileChooser(String startingDirectoryKey, File startingDir)
    {
        // This skips the saved lookup, but an approved dialog still records its selection under
        // this key.
        super(startingDir);
        currentKey = startingDirectoryKey;
    }


    /**
     * Overrides the base class's method to update the current directory
     * @see JFileChooser
     */
    public int showSaveDialog(Component parent) throws HeadlessException
    {
        return saveDirectoryFileName(super.showSaveDialog(parent));
    }


    /**
     * Overrides the base class's method to update the current directory
     * @see JFileChooser
     */
    public int showOpenDialog(Component parent) throws HeadlessException
    {
        return saveDirectoryFileName(super.showOpenDialog(parent));
    }


    /**
     * Overrides the base class's method to update the current directory
     * @see JFileChooser
     */
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException
    {
        return saveDirectoryFileName(super.showDialog(parent, approveButtonText));
    }


    /**
     * Remember the selected path in the registry if OK was hit
     * @return the dialog's return value
     */
    private int saveDirectoryFileName(int retVal)
    {
        // Cancel and error results leave any earlier entry for this key untouched.
        if (retVal == JFileChooser.APPROVE_OPTION)
        {
            directories.put(currentKey, this.getSelectedFile().getPath());
        }
        return retVal;
    }


    /**
     * Retrieve the last directory saved for this directoryKey from the registry
     */
    private String getLastDirectory()
    {
        String filename = null;
        
        // find the saved path for this key
        filename = (String) directories.get(currentKey);
        if (filename == null)
        {
            // use the MATLAB current directory if nothing was saved
            filename = MatlabPath.getCWD();
        }
        else
        {
            File lastDir = new File(filename);
            if (!lastDir.exists ())
            {
                // if the saved path doesn't exist, fall back to the MATLAB current directory
                filename = MatlabPath.getCWD();
            }
        }
        return filename;
    }
}
