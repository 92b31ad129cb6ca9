package com.mathworks.bde.components.export;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.util.BDEUtil;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JComponent;

/**
 * Base for file exporters. Each subclass names its extensions, a description and a preferred
 * extension, and writes the diagram itself.
 */
public abstract class Exporter {

    /**
     * Reference to the parent frame.
     */
    protected JComponent parentFrame;

    public static final String EXPORT_ERROR_MESSAGE = "There was an error exporting this diagram.";
    public static final String FILE_ERROR_MESSAGE = "The specified file was not found.";
    public static final String EXPORT_ERROR_TITLE = "Export Error";

    /**
     * Class constructor.
     *
     * @param parentFrame reference to the parent frame
     */
    public Exporter(JComponent parentFrame) {
        this.parentFrame = parentFrame;
    }

    /**
     * The file name extensions this class supports.
     */
    public abstract String[] getExtensions();

    /**
     * The description of this file type
     */
    public abstract String getDescription();

    /**
     * Returns the string representation of a class instance. This is used
     * by the export GUI to describe the export formats.
     */
    public String toString() {
        return getDescription();
    }

    /**
     * Returns the file name extension that this program prefers. The preferred file-type extension
     * should be a valid extension for this filter.
     */
    public abstract String getPreferredExtension();

    /**
     * Exports the image to a file
     *
     * @param view     the DiagramView that contains the diagram to export
     * @param filename the name of the file to write the image to
     * @param bounds   the bounds to export
     * @return true if the file was exported successfully
     */
    public abstract boolean exportToFile(DiagramView view, String filename, double scaleFactorX, double scaleFactorY, Rectangle bounds);

    /**
     * Get name of temporary file.
     *
     * @return a temporary file name
     */
    public static String getTempFileName() {
        return BDEUtil.getTempName();
    }

    public int getScreenResolution() {
        // Dots per inch of the default screen. AWT throws HeadlessException when there is no
        // display.
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * Checks to see if the given file has a valid extension (determined by
     * Exporter.getExtensions()).
     *
     * @param file the file name
     * @return true - if the file name has a valid extension<br>
     * false - otherwhise
     */
    public boolean fileHasValidExtension(File file) {
        boolean found = false;
        // A null file or a null extension list counts as not valid.
        if (file != null && getExtensions() != null) {
            String fileName = file.getName();
            String ext = "";
            int index = fileName.lastIndexOf('.');
            // A dot at the start or end yields no extension: "a.jpg" gives "jpg", but ".jpg" and
            // "a." give "".
            if (index > 0 && index < fileName.length() - 1) {
                ext = fileName.substring(index + 1);
            }
            for (int i = 0; i < getExtensions().length; i++) {
                // Matching is case-sensitive, so "A.JPG" does not match "jpg".
                if (getExtensions()[i].equals(ext)) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Appends the default extension to the end of the given file name if the given file name does
     * not have one of the valid extensions for this exporter.
     *
     * @return the new file name
     */
    public File adjustExtension(File file) {
        // A null file is returned as is.
        File newFile = file;
        if (file != null) {
            String path = file.getParent();
            String fileName = file.getName();
            String fullFileName = "";
            String ext = "";

            if (path != null) {
                // With no parent directory, the new name is just the file name.
                fullFileName = path + File.separator;
            }
            String noExtFileName = "";
            int index = fileName.lastIndexOf('.');
            // An unknown extension is replaced, not kept. With JPEG, "dir/a.png" becomes
            // "dir/a.jpg", "a" becomes "a.jpg" and ".a" becomes ".a.jpg".
            if (index > 0 && index < fileName.length() - 1) {
                noExtFileName = fullFileName + fileName.substring(0, index);
                ext = fileName.substring(index + 1);
            } else {
                noExtFileName = fullFileName + fileName;
            }

            boolean foundValidExtension = false;
            if (getExtensions() != null) {
                for (int i = 0; i < getExtensions().length; i++) {
                    if (getExtensions()[i].equals(ext)) {
                        foundValidExtension = true;
                    }
                }
            }
            if (!foundValidExtension) {
                // The preferred extension should itself be in getExtensions(), so that the result
                // passes fileHasValidExtension.
                String newFullFileName = noExtFileName + '.' + getPreferredExtension();
                newFile = new File(newFullFileName);
            }
        }
        return newFile;
    }
}
