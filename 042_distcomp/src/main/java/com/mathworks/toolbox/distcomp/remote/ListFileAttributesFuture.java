package com.mathworks.toolbox.distcomp.remote;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The future of a {@link ListFileAttributesCommand}: the attributes of each remote path found, below
 * the folders asked for too, and the paths that were not there.
 */
public interface ListFileAttributesFuture extends Future {

    /**
     * @return the attributes by remote path, once the listing has ended.
     */
    Map<String, FileAttributes> getFileAttributes() throws InterruptedException, FulfillmentException;

    /**
     * @return the paths asked for that do not exist, once the listing has ended.
     */
    Set<String> getMissingFileNames() throws InterruptedException, FulfillmentException;

    /**
     * What a listing tells of one file or folder: its size, when it was last changed (0 where not
     * known) and on which host it is.
     */
    final class FileAttributes implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String fFileName;
        private final long fSize;
        private final long fLastModified;
        private final boolean fIsDirectory;
        private final String fHostname;

        public FileAttributes(final String fileName, final long size, final long lastModified,
                              final boolean isDirectory, final String hostname) {
            fFileName = fileName;
            fSize = size;
            fLastModified = lastModified;
            fIsDirectory = isDirectory;
            fHostname = hostname;
        }

        /**
         * @return true if {@code other} is of another kind or size, or both times are known and
         * differ, so the file has changed; the size of a folder does not count.
         */
        public boolean differentFileAttributes(final FileAttributes other) {
            if (fIsDirectory != other.fIsDirectory) {
                return true;
            }
            if (!fIsDirectory && fSize != other.fSize) {
                return true;
            }
            return fLastModified != 0 && other.fLastModified != 0 && fLastModified != other.fLastModified;
        }

        @Override
        public String toString() {
            return fHostname + ":" + fFileName + (fIsDirectory ? " (folder)" : " (" + fSize + " bytes)")
                + (fLastModified != 0 ? " modified " + fLastModified : "");
        }
    }
}
