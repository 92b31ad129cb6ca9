/*
 * Presents a project archive as a folder source whose contents are the extracted archive files.
 * The first request for a collection creates a temporary directory and blocks while the Matlab
 * function extracts the archive into it. Later requests reuse that folder unless it has been
 * removed, in which case it is extracted again. dispose deletes the folder recursively, and
 * finalize also calls dispose. Collections are always built over the extracted folder and include
 * its subfolders.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.collection.impl.LocalFolderCollection;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;
import com.mathworks.comparisons.source.type.CSTypeFolder;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Comparison source of all files contained in a project archive.
 */
public class ProjectArchiveFilesSource extends ComparisonSourceImpl {
    /**
     * Localized type name given to every collection built from the extracted folder.
     */
    private static final String SOURCE_TYPE_NAME = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.template.resources.RES_Template").getString("collection.type.name");

    private final File fTemplateFile;
    /**
     * Null until the first extraction. It is volatile because dispose and getComparisonCollection
     * can run on different threads. Both methods are synchronized, so creation and deletion don't
     * interleave.
     */
    private volatile File fTempFolder;

    /**
     * @param templateFile The project archive file.
     */
    public ProjectArchiveFilesSource(File templateFile) {
        super(new CSTypeFolder());
        fTemplateFile = templateFile;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Cleans up the temporary folder if dispose was never called. dispose may then run twice,
        // which is harmless because deleting files that are already gone has no effect.
        dispose();
    }

    @Override
    public void refresh() {
        // Unused.
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        // The null check covers sources whose collection was never requested, since nothing was
        // extracted for them.
        if (fTempFolder != null) {
            deleteRecursively(fTempFolder);
        }
    }

    private static void deleteRecursively(File file) {
        // A symbolic link is not followed. Only the link itself is deleted, so files outside the
        // temporary folder are left alone. listFiles returns null for plain files, which skips the
        // loop.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because File.delete fails on a directory that is not empty.
        // Failures are ignored, so any leftover file stays behind silently.
        file.delete();
    }

    private String getName() {
        return fTemplateFile.getName();
    }

    private Date getLastModifiedDate() {
        return new Date(fTemplateFile.lastModified());
    }

    private String getTitle() {
        return FileUtils.truncatePathname(fTemplateFile.getName());
    }

    private String getShortTitle() {
        return fTemplateFile.getName();
    }

    private File getReadableLocation() {
        return fTempFolder;
    }

    private String getAbsoluteName() {
        return fTemplateFile.getAbsolutePath();
    }

    private synchronized ComparisonCollection getComparisonCollection(CSPInfoIncludeSubFolders includeSubFolders, CSPInfoIncludeRelativeFrom includeRelativeFrom) {
        // Extract the archive into a temporary folder on first use
        if (fTempFolder == null || !fTempFolder.exists()) {
            try {
                fTempFolder = Files.createTempDirectory("templateTempDir").toFile();
                // invokeAndWait blocks until the function returns, so the folder is fully
                // populated before the collection below scans it.
                CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        Matlab.mtFeval("xmlcomp.internal.template.extract", new Object[] {fTemplateFile.getAbsolutePath(), fTempFolder.getAbsolutePath()}, 0);
                    }
                });
            } catch (ComparisonException | IOException e) {
                // IO failures and extraction failures are rethrown unchecked, because this method
                // declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        
        // A copy of the caller's relative-from setting is passed through.
        final CSPInfoIncludeRelativeFrom relativeFrom = new CSPInfoIncludeRelativeFrom(includeRelativeFrom.getValue());
        // Subfolders are always included here, whatever the caller passes, so nested archive
        // entries are part of the comparison.
        final CSPInfoIncludeSubFolders subFolders = new CSPInfoIncludeSubFolders(true);

        try {
            return new LocalFolderCollection(this.fTempFolder.getName(), SOURCE_TYPE_NAME, this.fTempFolder, subFolders, relativeFrom);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
