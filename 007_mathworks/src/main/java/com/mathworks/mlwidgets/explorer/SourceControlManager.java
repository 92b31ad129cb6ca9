package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * The file browser's source control: when the folder shown is in a Git working tree, the status
 * column tells each file's state there (modified, added, untracked, ...) and a line above the list
 * names the branch; elsewhere the column is empty and the line hidden.
 */
public final class SourceControlManager {
    private static final Map<File, String> sStatus = new ConcurrentHashMap<File, String>();
    private static final AtomicInteger sGeneration = new AtomicInteger();
    private static final GroupingTableColumn<FileSystemEntry> sStatusColumn =
            new GroupingTableColumn<FileSystemEntry>("status", ExplorerResources.getString("status.column"), true,
                    entry -> {
                        String status = sStatus.get(entry.getLocation().toFile().getAbsoluteFile());
                        return status == null ? "" : status;
                    });
    private static FileTable sTable;
    private static SplitPaneTop sTop;
    private static boolean sInitialized;

    private SourceControlManager() {
    }

    public static synchronized void initSourceControlManager() {
        sInitialized = true;
    }

    public static GroupingTableColumn<FileSystemEntry> getStatusColumn() {
        return sStatusColumn;
    }

    /** The table whose rows the status column is shown in, and the panel above it. */
    public static synchronized void setConfiguration(GroupingTableConfiguration<FileSystemEntry> configuration,
                                                     FileTable table, SplitPaneTop top) {
        sTable = table;
        sTop = top;
    }

    /** Reads the source control state of the folder's files, off the event thread. */
    public static void checkForSourceControl(final File folder) {
        if (!sInitialized || folder == null) {
            return;
        }
        final int generation = sGeneration.incrementAndGet();
        Thread thread = new Thread(() -> {
            final String line;
            synchronized (SourceControlManager.class) {
                if (generation != sGeneration.get()) {
                    return;
                }
                line = read(folder);
            }
            MJUtilities.runOnEventDispatchThread(() -> {
                if (generation != sGeneration.get()) {
                    return;
                }
                if (sTop != null) {
                    sTop.setSourceControlText(line);
                }
                if (sTable != null) {
                    sTable.repaint();
                }
            });
        }, "Current Folder source control");
        thread.setDaemon(true);
        thread.start();
    }

    /** The status of the working tree's files; the line to show, or null outside a working tree. */
    private static String read(File folder) {
        sStatus.clear();
        FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(folder.getAbsoluteFile());
        if (builder.getGitDir() == null) {
            return null;
        }
        try (Repository repository = builder.build(); Git git = new Git(repository)) {
            File root = repository.getWorkTree();
            Status status = git.status().call();
            put(root, status.getUntracked(), "Untracked");
            put(root, status.getAdded(), "Added");
            put(root, status.getChanged(), "Modified");
            put(root, status.getModified(), "Modified");
            put(root, status.getMissing(), "Deleted");
            put(root, status.getConflicting(), "Conflicted");
            return "Git: " + repository.getBranch();
        } catch (IOException | GitAPIException x) {
            Log.logException(x);
            return null;
        }
    }

    private static void put(File root, java.util.Set<String> paths, String status) {
        for (String path : paths) {
            File file = new File(root, path).getAbsoluteFile();
            sStatus.put(file, status);
            // a folder holding changed files shows as modified
            for (File parent = file.getParentFile(); parent != null && !parent.equals(root); parent = parent.getParentFile()) {
                sStatus.putIfAbsent(parent, "Modified");
            }
        }
    }
}
