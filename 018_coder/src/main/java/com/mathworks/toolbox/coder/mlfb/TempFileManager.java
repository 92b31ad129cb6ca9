/*
 * Creates temporary directories and hands out file names inside them that no other caller of the
 * same manager has been given. newTempRoot makes a real directory, canonicalizes it, registers it
 * for deletion at JVM exit and records it. Each tree's naming methods then call
 * generateUniqueFile, which reserves candidate names in a set shared by all trees under one lock.
 * Only the directories are created; the returned files are paths, not files on disk.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allocates and manages temporary files
 */
public final class TempFileManager {

    // State =====================================================================================

    private final Map<File, TempFileTreeImpl> fContexts = new HashMap<>();
    /**
     * Holds the names already handed out; nothing in the class removes entries, so a name stays
     * reserved for the manager's lifetime even if the file is never written or is deleted.
     */
    private final Set<File> fClaimedFiles = new HashSet<>();

    private final Object fMutex = new Object();


    // Public methods ============================================================================

    @NotNull
    public TempFileTree newTempRoot() throws IOException {
        return newTempRoot(null);
    }

    @NotNull
    public TempFileTree newTempRoot(@Nullable String prefix) throws IOException {
        // Create real filesystem root
        File root = Files.createTempDirectory(prefix != null ? prefix : "temp").toFile();
        root = CoderFileSupport.getCanonicalFile(root);

        // Create root abstraction
        TempFileTreeImpl tree = new TempFileTreeImpl(root, prefix != null ? prefix : "temp");

        // Create global record
        synchronized (fMutex) {
            fContexts.put(tree.getRoot(), tree);
        }

        return tree;
    }


    // Helpers ===================================================================================

    @NotNull
    private File generateUniqueFile(@NotNull File dir, @NotNull String prefix,
        @Nullable String extension)
    {
        // Apply some reasonable defaults for extension
        if (extension == null) {
            extension = ".tmp";
        }
        else if (!extension.startsWith(".")) {
            extension = '.' + extension;
        }

        // Iterate through increment suffixes until we find a free file
        for (int suffix = 0; suffix < Short.MAX_VALUE; ++suffix) {
            // Example: prefix "temp" and extension "txt" first try temp0.txt, then temp1.txt if
            // temp0.txt exists on disk or was already claimed, and so on up to suffix 32766.
            File candidate = new File(dir, prefix + Integer.toString(suffix) + extension);

            // The existence check runs outside the lock; the claim set below is what keeps two
            // concurrent callers from getting the same name.
            if (candidate.exists()) {
                continue;
            }

            synchronized (fMutex) {
                if (!fClaimedFiles.add(candidate)) {
                    continue;
                }
            }
            return candidate;
        }
        // Reached only after all 32767 suffixes are taken.
        throw new IllegalStateException("Could not create a unique filename");
    }


    // Types =====================================================================================

    public interface TempFileTree {

        @NotNull File getRoot();

        @NotNull File newProxyFile(String filename);
        @NotNull File newUniqueProxyFile(@Nullable String postfix);
        @NotNull File newUniqueProxyFile(@Nullable String prefix, @Nullable String postfix);

        @NotNull File newTemporaryFile(@Nullable String postfix);
        @NotNull File newTemporaryFile(@Nullable String prefix, @Nullable String postfix);

        void delete();
    }

    private class TempFileTreeImpl implements TempFileTree {

        private final File fRoot;
        private final String fPrefix;

        TempFileTreeImpl(File root, String prefix) {
            fRoot = root;
            fPrefix = prefix;

            try {
                // Registers the directory for removal when the JVM exits; if registration fails,
                // the failure is logged and the tree is still returned for use.
                FileUtils.forceDeleteOnExit(fRoot);
            }
            catch (IOException ex) {
                Log.logException(ex);
            }
        }

        @Override @NotNull
        public File getRoot() {
            return fRoot;
        }

        @Override @NotNull
        public File newProxyFile(String filename) {
            // Unlike the unique variants, this neither checks nor claims the name, so it can
            // collide with names the other methods hand out.
            return new File(getRoot(), filename);
        }

        @Override @NotNull
        public File newUniqueProxyFile(@Nullable String postfix) {
            return newUniqueProxyFile(null, postfix);
        }

        @Override @NotNull
        public File newUniqueProxyFile(@Nullable String prefix, @Nullable String postfix) {
            // The proxy variants behave the same as newTemporaryFile: each returns a reserved path
            // under the root that has not yet been created.
            return newTemporaryFile(prefix, postfix);
        }

        @Override @NotNull
        public File newTemporaryFile(@Nullable String postfix) {
            return newTemporaryFile(null, postfix);
        }

        @Override @NotNull
        public File newTemporaryFile(@Nullable String prefix, @Nullable String postfix) {
            // A null prefix falls back to the tree's own prefix, which is "temp" when newTempRoot
            // was given none.
            return generateUniqueFile(getRoot(), prefix != null ? prefix : fPrefix, postfix);
        }

        @Override
        public void delete() {
            try {
                // Removes the root and everything under it; an IOException is logged rather than
                // thrown to the caller.
                FileUtils.deleteDirectory(getRoot());
            }
            catch (IOException ex) {
                Log.logException(ex);
            }
        }
    }
}
