package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.MRUList;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * {@link CommandHistoryModel} stores an ordered list of recently used commands.
 * Commands may be associated with the MATLAB source files they launch. When given a File to register,
 * the file's name (without extension) is added as a command associated with that file.
 */

public final class CommandHistoryModel {
    /**
     * getLastCommand treats the first element in iteration order as the most recent command, and
     * capacity bounds how many commands are kept.
     */
    private final MRUList<String> fCommands;
    /**
     * Keys are commands in the history. Entries are written only on the event dispatch thread, and
     * only while the command is still in fCommands.
     */
    private final Map<String, File> fAssociatedFiles;
    private final Predicate<File> fFilePredicate;
    private final MulticastChangeListener fChangeListeners;

    /**
     * Create a CommandHistoryModel with a maximum number of commands to remember.
     * @param capacity Number of commands that are preserved upon addition.
     * @param filePredicate a filter for which files can be associated with history elements. Can be {@code null}.
     */
    public CommandHistoryModel(int capacity, @Nullable Predicate<File> filePredicate) {
        // A null predicate accepts every file.
        fFilePredicate = filePredicate;
        fCommands = new MRUList<String>(capacity);
        fChangeListeners = new MulticastChangeListener();
        fAssociatedFiles = new HashMap<String, File>();
    }

    /**
     * Adds a command to the list, and then tries to determine whether this
     * command launches a file. If it does, that file gets associated with the command.
     *
     * @param command to execute
     * @see #add(String, boolean)
     */
    public void add(String command) {
        add(command, true);
    }

    /**
     * Add a testbench by adding its name as a command and associating the file with that command,
     * unless the file is already associated with a command.
     *
     * @param file Add a testbench to the list
     */
    public void add(File file) {
        final FileLocation fileLocation = new FileLocation(file);

        // If the set of existing command history files does not contain the desired file, put it in the collection.
        if (!new HashSet<File>(fAssociatedFiles.values()).contains(file)) {
            final String filename = fileLocation.getNameBeforeDot();
            registerAssociatedFile(filename, file);
            // False because the file is already known, which skips the asynchronous lookup. The
            // association above runs on the event thread and is kept only if this command is in
            // the history at that point.
            add(filename, false);
        }
    }

    /**
     * Adds a command to the list, and optionally tries to determine whether this
     * command launches a file. If it does, that file gets associated with the command.
     *
     * @param command            to add to the list
     * @param determineCommandIsFile Whether you'd like this method to determine if this is a file-launching command
     */
    public void add(String command, boolean determineCommandIsFile) {
        // Don't add the command if it already exists.
        if (fCommands.contains(command)) return;

        // Otherwise, add the command.
        fCommands.add(command);
        fAssociatedFiles.keySet().retainAll(getCommands());
        // Listeners are notified before any file is found, and a later association fires a second
        // event.
        fChangeListeners.stateChanged(new ChangeEvent(this));

        // The lookup is asynchronous, so hasAssociatedFile may return false right after add
        // returns.
        if (determineCommandIsFile) {
            determineIfCommandIsFile(command);
        }
    }

    /**
     * Find out whether this command is associated with a file.
     *
     * @param command The command to test
     * @return true if this command is associated with a file, otherwise false.
     */
    public boolean hasAssociatedFile(String command) {
        // Becomes true only once the asynchronous registration has run on the event thread.
        return fAssociatedFiles.containsKey(command);
    }

    /**
     * Get the file associated with this command. If no file is associated with this command, null is returned.
     *
     * @param command The command to test
     * @return The associated file, if this command is associated with a file. Otherwise null.
     */
    public File getAssociatedFile(String command) {
        return fAssociatedFiles.get(command);
    }

    /**
     * Try to find a file for this command
     *
     * @param command The command to try to find a matching file for.
     */
    private void determineIfCommandIsFile(final String command) {
        // Try to find a matching file for this command asynchronously, and callback
        // to register the matching file when we are done.
        Utilities.which(command, new ParameterRunnable<File>() {
            @Override
            public void run(File file) {
                // A null result means the lookup found no file, and nothing is recorded.
                if (file == null) return; // there is no file associated with this command
                registerAssociatedFile(command, file);
            }
        });
    }

    /**
     * Associate a file with a command string. Only do this if the file is a valid testbench file
     * accepted by the file predicate, and the command is still in the history.
     *
     * @param command The command that launches this file
     * @param file    The file associated with this command
     */
    private void registerAssociatedFile(final String command, final File file) {
        // Writes are posted to the event thread. By the time this runs, the command may already
        // have been deleted.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // If this file could be used as a Testbench file, register it as such!
                boolean acceptablePredicate = fFilePredicate == null || fFilePredicate.accept(file);
                // The contains check keeps a late callback from re-attaching a file to a command
                // that was deleted meanwhile.
                if (isValidTestbenchFile(file) && fCommands.contains(command) && acceptablePredicate) {
                    fAssociatedFiles.put(command, file);
                    fChangeListeners.stateChanged(new ChangeEvent(CommandHistoryModel.this));
                }
            }
        });
    }

    /**
     * The file must exist on disk and pass CoderFileSupport's MATLAB source check; null fails.
     */
    private static boolean isValidTestbenchFile(File file) {
        return file != null
                && file.exists()
                && CoderFileSupport.isMatlabSourceFile(file, true);
    }

    public boolean isEmpty() {
        return fCommands.size() == 0;
    }

    /**
     * Returns a copy in iteration order, so callers cannot change the history through it.
     */
    public List<String> getCommands() {
        List<String> commands = new ArrayList<String>();
        for (String command : fCommands) commands.add(command);
        return commands;
    }

    /**
     * Returns a copy; a file mapped from several commands appears once.
     */
    public Set<File> getTestFiles() {
        return new HashSet<File>(fAssociatedFiles.values());
    }

    /**
     * Returns null when the history is empty.
     */
    public String getLastCommand() {
        return fCommands.size() == 0 ? null : fCommands.iterator().next();
    }

    /**
     * Fires a change event even when the command was not present.
     */
    public void delete(String command) {
        fCommands.remove(command);
        fAssociatedFiles.remove(command);
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Removes the association of the given test file from this command history.
     *
     * @param file to delete
     */
    public void delete(File file) {
        // Removes only the first entry mapped to this file. The command stays in the history and
        // no change event is fired, unlike delete(String).
        Iterator<Map.Entry<String, File>> iterator = fAssociatedFiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, File> entry = iterator.next();
            if (entry.getValue().equals(file)) {
                iterator.remove();
                break;
            }
        }
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }
}
