/*
 * Backs a file chooser with plain java.io.File objects instead of the platform's shell folders.
 * Roots come from File.listRoots and icons from the look-and-feel. Every file counts as part of
 * the file system, and drives, floppies and computer nodes are never reported. Root detection in
 * isRoot feeds isFileSystemRoot, which makes createFileObject and getParentDirectory wrap roots in
 * FileSystemRoot so they show as directories named by their path. The default directory is either
 * the one given to the constructor or, found lazily, the directory that holds a new temporary
 * file.
 */
package com.mathworks.mwswing;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * <p/>Description: Utility class to generate files for use in file choosers.
 * This class uses File instead of ShellFolder objects.<p/>
 */

class RestrictedFileSystemView
    extends FileSystemView
{
    /**
     * Pattern for new folder names; createNewFolder first uses it as is, then passes the numbers 2
     * to 99 through MessageFormat.
     */
    private final static String newFolderString =
        UIManager.getString("FileChooser.other.newFolder");
    /**
     * Null until a caller supplies it or getDefaultDirectory finds one, and it stays null if that
     * lookup fails.
     */
    private File _defaultDirectory;

    /**
     * Default constructor
     */
    public RestrictedFileSystemView()
    {
        this(null);
    }

    /**
     * sets the default directory to be supplied by this file system view
     * @param defaultDirectory directory to use as the default
     */
    public RestrictedFileSystemView(final File defaultDirectory)
    {
        _defaultDirectory = defaultDirectory;

    }

    public boolean isRoot(final File f)
    {
        if (f == null || !f.isAbsolute()) {
            return false;
        }
        File[] roots = getRoots();
        for (int i = 0; i < roots.length; i++) {
            if (roots[i].equals(f)) {
                return true;
            }
        }
        return false;
    }

    public Boolean isTraversable(final File f)
    {
        return Boolean.valueOf(f.isDirectory());
    }

    public String getSystemDisplayName(final File f)
    {
        String name = null;
        if (f != null) {
            if (isRoot(f)) {
                // Roots are labelled by their absolute path rather than by their last name
                // element.
                name = f.getAbsolutePath();
            } else {
                name = f.getName();
            }
        }
        return name;
    }

    public String getSystemTypeDescription(final File file)
    {
        return null;
    }

    public Icon getSystemIcon(final File f)
    {
        if (f != null) {
            return UIManager.getIcon(
                f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
        }
        return null;
    }

    public boolean isParent(final File folder, final File file)
    {
        if (folder == null || file == null) {
            return false;
        } else {
            final File parent = file.getParentFile();
            // Only a direct parent counts, so a grandparent folder gives false.
            return parent != null && parent.equals(folder);
        }
    }

    public File getChild(final File parent, final String fileName)
    {
        return createFileObject(parent, fileName);
    }

    public boolean isFileSystem(final File f)
    {
        // Every file is treated as part of the file system.
        return true;
    }

    public boolean isHiddenFile(final File f)
    {
        return f.isHidden();
    }

    public boolean isFileSystemRoot(final File f)
    {
        return isRoot(f);
    }

    public boolean isDrive(final File dir)
    {
        return false;
    }

    public boolean isFloppyDrive(final File dir)
    {
        return false;
    }

    public boolean isComputerNode(final File dir)
    {
        return false;
    }

    public File[] getRoots()
    {
        return File.listRoots();
    }

    public File getHomeDirectory()
    {
        return createFileObject(System.getProperty("user.home"));
    }

    public File getDefaultDirectory()
    {
        if (_defaultDirectory == null) {
            try {
                // The temporary file only serves to locate the system temporary directory: its
                // parent becomes the default, and the file itself is removed when the JVM exits.
                File temporaryFile = File.createTempFile("filesystemview", "restricted");
                temporaryFile.deleteOnExit();
                _defaultDirectory = temporaryFile.getParentFile();
            } catch (IOException e) {
                // On failure the field stays null, so null is returned and the next call tries
                // again.
                e.printStackTrace();
            }
        }
        return _defaultDirectory;
    }

    public File createFileObject(final File dir, final String filename)
    {
        if (dir == null) {
            return new File(filename);
        } else {
            return new File(dir, filename);
        }
    }

    public File createFileObject(final String path)
    {
        File file = new File(path);
        // Roots are wrapped so the chooser treats them as directories named by their full path.
        if (isFileSystemRoot(file)) {
            file = createFileSystemRoot(file);
        }
        return file;
    }

    public File[] getFiles(final File dir, final boolean useFileHiding)
    {
        Vector files = new Vector();

        // listFiles returns null for a non-directory or an I/O error, and that case yields an
        // empty array here.
        File[] names = dir.listFiles();
        int namesSize = (names == null ? 0 : names.length);
        // If the thread is interrupted, the scan stops early and returns the files collected so
        // far.
        for (int i = 0;
             i < namesSize &&
                 !Thread.currentThread().isInterrupted();
             i++) {
            File f = names[i];
            if (!useFileHiding || !isHiddenFile(f)) {
                files.addElement(f);
            }
        }
        return (File[])files.toArray(new File[files.size()]);
    }

    public File getParentDirectory(final File dir)
    {
        // A missing directory gets no parent here, even when its path names one.
        if (dir == null || !dir.exists()) {
            return null;
        }

        File psf = dir.getParentFile();
        if (psf != null && isFileSystem(psf)) {
            File f = psf;
            // A parent that does not exist and has no parent of its own is wrapped as a root.
            // Because isFileSystem is always true, the f2 test comes down to f2 being null.
            if (f != null && !f.exists()) { // this must be a file system root

                File f2 = psf.getParentFile();
                if (f2 == null || !isFileSystem(f2)) {
                    f = createFileSystemRoot(f);
                }
            }
            psf = f;
        }
        return psf;
    }


    /**
     * Creates a file system root such as a drive on MS
     * Windows. Subclasses can override this method to
     * provide their own root representation.
     * @param f The directory path
     * @return A file system root directory that has the
     *         specified path
     */
    protected File createFileSystemRoot(final File f)
    {
        return new FileSystemRoot(f);
    }

    // A file system root always reports itself as a directory
    // and uses its path as its name.
    static class FileSystemRoot
        extends File
    {
        public FileSystemRoot(final File f)
        {
            super(f, "");
        }
        public FileSystemRoot(final String s)
        {
            super(s);
        }
        public boolean isDirectory()
        {
            return true;
        }
        public String getName()
        {
            return getPath();
        }
    }



    public File createNewFolder(final File containingDir)
        throws IOException
    {
        // A null target fails at once with an IOException instead of creating a folder relative to
        // the working directory.
        if (containingDir == null) {
            throw new IOException("Containing directory is null:");
        }
        File newFolder = null;
        newFolder = createFileObject(containingDir, newFolderString);
        int i = 2;
        // Tries the plain name first, then numbered names from 2 up to 99. For example, if the
        // plain name and number 2 both exist, number 3 is used.
        while (newFolder.exists() && (i < 100)) {
            newFolder = createFileObject(containingDir,
                                         MessageFormat.format(newFolderString, new Integer(i)));
            i++;
        }

        // If all 99 candidates are taken, the last one still exists and creation is refused.
        if (newFolder.exists()) {
            throw new IOException("Directory already exists:" + newFolder.getAbsolutePath());
        } else {
            // A false result from mkdirs means nothing new was made, and it is reported as an
            // IOException.
            if (!newFolder.mkdirs()) {
                throw new IOException("Could not create directory:" + newFolder.getAbsolutePath());
            }
        }

        return newFolder;
    }


}
