/*
 * Selects how a multi-file copy is bundled. Each constant supplies the archive file extension,
 * local create and extract steps, and the shell command strings that create or extract an archive
 * on the remote side. NONE makes the local steps no-ops and returns null for the extension and
 * both commands, so callers must check for null before using them. TAR delegates local work to
 * TarUtils and builds tar command lines with every path wrapped in double quotes.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.StringUtils;
import com.mathworks.toolbox.distcomp.util.TarUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public enum FileArchiveType {
    NONE {
        @Override
        public String getFileExtension() {
            return null;
        }

        @Override
        public void createLocalArchive(final Set<File> localFiles,
                final File localArchive, final File localRootDirectory,
                final boolean recursive) throws IOException {
            // Do nothing
        }

        @Override
        public void extractLocalArchive(final File localArchive,
                final File localRootDirectory) throws IOException {
            // Do nothing
        }

        @Override
        public String getExtractArchiveOnRemoteCommand(
                final String localArchive, final String localRootDirectory) {
            return null;
        }

        @Override
        public String getCreateArchiveOnRemoteCommand(
                final String localArchive, final Set<String> localFiles,
                final String localRootDirectory, final boolean recursive) {
            return null;
        }
    },
    TAR {
        @Override
        public String getFileExtension() {
            return ".tar";
        }

        @Override
        public void createLocalArchive(final Set<File> localFiles,
                final File localArchive, final File localRootDirectory,
                final boolean recursive) throws IOException {
            TarUtils.tar(localFiles, localArchive, localRootDirectory, recursive);
        }

        @Override
        public void extractLocalArchive(final File localArchive,
                final File localRootDirectory) throws IOException {
            TarUtils.untar(localArchive, localRootDirectory);
        }

        @Override
        public String getExtractArchiveOnRemoteCommand(
                final String localArchive, final String localRootDirectory) {
            // Example: archive "a.tar" and directory "/tmp/r" give tar -xf "a.tar" -C "/tmp/r",
            // which extracts into that directory.
            return "tar -xf \"" + localArchive + "\" -C \"" + localRootDirectory
                    + "\"";
        }

        @Override
        public String getCreateArchiveOnRemoteCommand(
                final String localArchive, final Set<String> localFiles,
                final String localRootDirectory, final boolean recursive) {
            // The separator " " closes one quoted path and opens the next, and the outer quotes
            // open the first and close the last, so each entry becomes its own quoted argument
            // even if it contains spaces.
            final String quotedLocalFiles = "\""
                    + StringUtils.convertStringSetToString(localFiles, "\" \"")
                    + "\"";
            String cmd = "tar -cf \"" + localArchive + "\"";
            // When recursive is false, --no-recursion stops tar from descending into the named
            // directories.
            if (!recursive) {
                cmd += " --no-recursion";
            }
            // -C makes tar change into the root directory before reading the listed paths, so they
            // are resolved and stored relative to it.
            cmd += " -C \"" + localRootDirectory + "\" " + quotedLocalFiles;
            return cmd;
        }
    };

    public abstract String getFileExtension();
    
    public abstract void createLocalArchive(final Set<File> localFiles,
            final File localArchive, final File localRootDirectory,
            boolean recursive)
            throws IOException;

    public abstract void extractLocalArchive(final File localArchive,
            final File localRootDirectory) throws IOException;

    public abstract String getExtractArchiveOnRemoteCommand(
            final String localArchive, final String localRootDirectory);

    public abstract String getCreateArchiveOnRemoteCommand(
            final String localArchive, final Set<String> localFiles,
            final String localRootDirectory, final boolean recursive);
}
