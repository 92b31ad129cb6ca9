/*
 * Stages edits to a project's startup and shutdown entry points before they are written back to
 * the EntryPointManager. update fills a snapshot of mutable entry points keyed by UUID. move,
 * addCommand and removeCommand relink entries in that snapshot through each entry's previous link,
 * and getStartupCommands and getShutdownCommands read it back as sorted command lists. apply
 * compares the staged lists with the manager's current entry points, syncs those whose type or
 * link differ, clears the type of those no longer staged, then rebuilds the snapshot. The public
 * mutators are synchronized on the instance and end with broadcastChange when they change state.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.CommandSet;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.ImmutableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileManager;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileQuery;
import com.mathworks.toolbox.slproject.project.managers.ListenerLocalizedProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class EntryPointCommandSpecification extends BroadcastingApplyable<ProjectException> {
    
    private final EntryPointManager fEntryPointManager;
    /**
     * Startup files seen at the last snapshot rebuild; reset compares against this set and the
     * shutdown set below to decide whether a rebuild is needed.
     */
    private Collection<File> fLastKnownStartupFiles = new HashSet<File>();
    private Collection<File> fLastKnowShutdownFiles = new HashSet<File>();
    /**
     * Staged state keyed by entry point UUID; edits made by move, addCommand and removeCommand
     * live only here until apply writes them to the manager.
     */
    private final Map<String, MutableEntryPoint> fEntryPointSnapshot = new HashMap<String, MutableEntryPoint>();
    /**
     * Supplies the command definition for each file and type when readOut builds command objects.
     */
    private MasterEntryPointCommandDefinitionProvider fEntryPointDefinitionProvider;
    /**
     * Volatile because hasChanges reads it without taking the instance lock; set true by staged
     * edits and false by update and apply.
     */
    private volatile boolean fHasChanges = false;
    
    public EntryPointCommandSpecification(final EntryPointManager entryPointManager) {
        fEntryPointManager = entryPointManager;
        fEntryPointDefinitionProvider = MasterEntryPointCommandDefinitionProvider.getInstance();
        
    }

    public static EntryPointCommandSpecification newInstance(final ListenerLocalizedProjectManager projectManager,
                                                             final ViewContext viewContext) {
        // The listener resets the specification whenever the project reports changed entry points
        // or metadata, so external edits refresh the snapshot.
        final EntryPointCommandSpecification commandSpecification = new EntryPointCommandSpecification(projectManager.getEntryPointManager());
        projectManager.addListener(new AbstractProjectEventsListener() {
            @Override
            public void entryPointsChanged() {
                // Goes through the private overload, which hands any ProjectException to the view
                // context instead of letting it escape the listener.
                commandSpecification.reset(viewContext);
            }

            @Override
            public void metadataChanged() {
                commandSpecification.reset(viewContext);
            }
        });
        return commandSpecification;
    }
    
    /**
     * Lets listener callbacks report failures through the given handler rather than throw.
     */
    private void reset(final ExceptionHandler context) {
        try {
            reset();
        } catch (final ProjectException e) {
            context.handle(e);
        }
    }
    
    /**
     * Rebuilds the snapshot only when the set of startup or shutdown files has changed; a change
     * in links alone, with the same files, leaves staged edits untouched.
     */
    public synchronized void reset() throws ProjectException {
        final Collection<EntryPoint> entryPoints = fEntryPointManager.getEntryPoints();
        final Collection<File> startupFiles = filterByType(entryPoints, EntryPointType.STARTUP);
        final Collection<File> shutdownFiles = filterByType(entryPoints, EntryPointType.SHUTDOWN);
        //Given that startup + shutdown can be empty, checking the size is not sufficient. Need to validate that the elements
        //in each list are equal.
        final boolean startupFilesChanged = entriesDiffer(fLastKnownStartupFiles, startupFiles);
        final boolean shutdownFilesChanged = entriesDiffer(fLastKnowShutdownFiles, shutdownFiles);
        if (startupFilesChanged || shutdownFilesChanged) {
            update(entryPoints);
        }
    }
    
    /**
     * True when the sizes differ or l1 lacks an element of l2; for example last {a, b} against now
     * {a, c} has equal sizes but fails containsAll, so it counts as a change.
     */
    private boolean entriesDiffer(final Collection<File> l1, final Collection<File> l2) {
        return l1.size() != l2.size() || !l1.containsAll(l2);
    }
    
    /**
     * Discards all staged edits, rebuilds the snapshot from the given entry points and records
     * their files for later reset checks, then clears the changed flag and notifies listeners.
     */
    private void update(final Collection<EntryPoint> entryPoints) {
        fEntryPointSnapshot.clear();
        for (final EntryPoint entryPoint : entryPoints) {
            fEntryPointSnapshot.put(entryPoint.getUUID(), new EntryPointDefinition(entryPoint));
        }
        fLastKnownStartupFiles = new HashSet<File>(filterByType(entryPoints, EntryPointType.STARTUP));
        fLastKnowShutdownFiles = new HashSet<File>(filterByType(entryPoints, EntryPointType.SHUTDOWN));
        fHasChanges = false;
        broadcastChange();
    }
    
    /**
     * Unconditional rebuild from the manager, unlike reset, which skips it when the file sets are
     * unchanged.
     */
    public synchronized void update() throws ProjectException {
        final Collection<EntryPoint> entryPoints = fEntryPointManager.getEntryPoints();
        update(entryPoints);
    }
    
    public Collection<IdentifyableEntryPointCommand> getStartupCommands() {
        return readOut(EntryPointType.STARTUP);
    }

    public Collection<IdentifyableEntryPointCommand> getShutdownCommands() {
        return readOut(EntryPointType.SHUTDOWN);
    }
    
    /**
     * Builds commands only for snapshot entries of the given type, returning null for the others,
     * and orders the result with CommandSet.sort; move, addCommand and extract rely on this order
     * for positions.
     */
    private List<IdentifyableEntryPointCommand> readOut(final EntryPointType type) {
        final Collection<IdentifyableEntryPointCommand> commands = ListTransformer.transform(fEntryPointSnapshot.values(), 
                new SafeTransformer<MutableEntryPoint, IdentifyableEntryPointCommand>() {
            @Override
            public IdentifyableEntryPointCommand transform(final MutableEntryPoint entryPoint) {
                if (!entryPoint.getType().equals(type)) {
                    return null;
                } else {
                    final IdentifyableEntryPointCommand command = new IdentifyableEntryPointCommand(new ImmutableEntryPointCommand(entryPoint, 
                            fEntryPointDefinitionProvider.getDefinition(entryPoint.getFile(), type)));
                    return command;
                }
            }
        });
        return CommandSet.sort(new ArrayList<IdentifyableEntryPointCommand>(commands));
    }
    
    /**
     * Crude algorithm, but effective and sufficient for its purpose. The algorithm will reorder the
     * old command list into a new list and update all relevant entry points associated with that list.
     * Path relationships will automatically be setup based off of the order that is present in the old list.
     * 
     * @param file the file of the entry point to move
     * @param offset the number of positions to move the entry point by
     * @param type the type of the command list
     */
    public synchronized void move(final File file, final int offset, final EntryPointType type) {
        final List<IdentifyableEntryPointCommand> cmdList = readOut(type);
        final MutableEntryPoint entryPoint = findInSnapshot(file);
        final int startIndex = getIndex(cmdList, file);
        final int newIndex = startIndex + offset;
        // A move past either end, such as the last entry by +1, returns without changing links or
        // broadcasting.
        if (newIndex < 0 || newIndex >= cmdList.size()) {
            return;
        }
        final int prevStartIndex = startIndex - 1;
        final int nextStartIndex = startIndex + 1;
        // Moving down, the moved entry lands after the entry at newIndex, so both neighbour
        // indices shift by one; moving up it lands before that entry.
        final int transIdxAdjst = offset > 0 ? 1 : 0;
        final int thisTransIdx = newIndex + transIdxAdjst;
        final int prevTransIdx = newIndex - 1 + transIdxAdjst;
              
        final MutableEntryPoint nextStartEntryPoint = getEntryPointAt(nextStartIndex, cmdList);
        final MutableEntryPoint prevStartEntryPoint = getEntryPointAt(prevStartIndex, cmdList);
        
        final MutableEntryPoint prevTransEntryPoint = getEntryPointAt(prevTransIdx, cmdList);
        final MutableEntryPoint thisTransEntryPoint = getEntryPointAt(thisTransIdx, cmdList);

        //Anchor the next entry point to the old previous entry point
        if (nextStartEntryPoint != null && new InitializationFileQuery(nextStartEntryPoint).getPrevious() != null) {
            // When the moved entry was first, its old successor becomes first, so its link is
            // cleared.
            if (prevStartEntryPoint == null) {
                new InitializationFileManager(nextStartEntryPoint).clearPrevious();
            } else {
                new InitializationFileManager(nextStartEntryPoint).setPrevious(prevStartEntryPoint);
            }
        }
        
        //Anchor the this transition entry point to the current entry point if it has a previous link.
        if (thisTransEntryPoint != null  && new InitializationFileQuery(thisTransEntryPoint).getPrevious() != null) {
            new InitializationFileManager(thisTransEntryPoint).setPrevious(entryPoint);
        }
        
        //If previous transition point is null, anchor the current entry point to head, otherwise link it to the previous transition point
        if (prevTransEntryPoint == null) {
            new InitializationFileManager(entryPoint).anchorToHead();
        } else {
            final String prevTransPrevious = new InitializationFileManager(entryPoint).getPrevious();
            if (prevTransPrevious != null && prevTransPrevious.equals(InitializationFileManager.getHeadID())) {
                new InitializationFileManager(prevTransEntryPoint).anchorToHead();
            }
            new InitializationFileManager(entryPoint).setPrevious(prevTransEntryPoint);
        }
        
        fHasChanges = true;
        broadcastChange();
    }
    
    /**
     * Returns null for an index outside the list, which move and extract treat as no neighbour;
     * otherwise resolves through the snapshot by file so link edits land on the staged
     * MutableEntryPoint.
     */
    private MutableEntryPoint getEntryPointAt(final int index, final List<IdentifyableEntryPointCommand> commands) {
        if (index < 0 || index >= commands.size()) {
            return null;
        } else {
            return findInSnapshot(commands.get(index).getEntryPoint().getFile());
        }
    }
    
    /**
     * Linear search by file; returns -1 when the file is not in the list.
     */
    private int getIndex(final List<IdentifyableEntryPointCommand> cmdList, final File file) {
        for (int i = 0; i < cmdList.size(); i++) {
            if (cmdList.get(i).getEntryPoint().getFile().equals(file)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Reads the target list before any change so its last element is the tail to append after;
     * with an empty list the entry gets no previous link.
     */
    public synchronized void addCommand(final File entryPointFile, final EntryPointType type) {
        final List<IdentifyableEntryPointCommand> oldList = readOut(type);
        MutableEntryPoint entryPoint = findInSnapshot(entryPointFile);
        if (entryPoint != null) {
            // An entry already staged, possibly under the other type, is first unlinked from the
            // chain it sits in; this must run before setType below because extract finds the chain
            // by the entry's current type.
            extract(entryPoint);
        } else {
            // A file not yet staged gets a new definition with a UUID, the requested type and
            // visibility off.
            entryPoint = new EntryPointDefinition(entryPointFile).generateUUIDIfNotSpecified().setType(type).setIsVisible(false);
            fEntryPointSnapshot.put(entryPoint.getUUID(), entryPoint);
        }
        entryPoint.setType(type);
        if (!oldList.isEmpty()) {
            final EntryPointCommand previous = oldList.get(oldList.size() - 1);
            new InitializationFileManager(entryPoint).setPrevious(previous.getEntryPoint());
        }
        fHasChanges = true;
        broadcastChange();
    }
    
    private MutableEntryPoint findInSnapshot(final File entryPointFile) {
        for (final MutableEntryPoint staged : fEntryPointSnapshot.values()) {
            if (staged.getFile().equals(entryPointFile)) {
                return staged;
            }
        }
        return null;
    }
    
    /**
     * Unknown files are ignored without broadcasting; otherwise the entry is unlinked while still
     * in the snapshot, since extract locates it there, and only then removed.
     */
    public synchronized void removeCommand(final File entryPointFile) {
        final MutableEntryPoint entryPoint = findInSnapshot(entryPointFile);
        if (entryPoint == null) {
            return;
        }
        extract(entryPoint);
        fEntryPointSnapshot.remove(entryPoint.getUUID());
        fHasChanges = true;
        broadcastChange();
    }
    
    /**
     * Links hold UUID strings, as the comparison with getUUID() shows. If the successor points at
     * this entry, it is relinked to the predecessor, or its link is cleared when no predecessor
     * exists. The entry's own link is always cleared.
     */
    private synchronized void extract(final MutableEntryPoint entryPoint) {
        // Finds the entry's neighbours in the sorted list of its current type, so callers must
        // invoke this before changing its type or removing it from the snapshot.
        final List<IdentifyableEntryPointCommand> cmdList = readOut(entryPoint.getType());
        final int index = getIndex(cmdList, entryPoint.getFile());
        // Fix the next if it is linked to the current
        final MutableEntryPoint next = getEntryPointAt(index + 1, cmdList);
        if (next != null && npeSafeEquals(new InitializationFileManager(next).getPrevious(), entryPoint.getUUID())) {
            final MutableEntryPoint previous = getEntryPointAt(index - 1, cmdList); 
            if (previous != null) {
                new InitializationFileManager(next).setPrevious(previous);
            } else {
                new InitializationFileManager(next).clearPrevious();
            }
        }
        new InitializationFileManager(entryPoint).clearPrevious();
    }
    
    private SafeTransformer<IdentifyableEntryPointCommand, File> asFiles() {
        return new SafeTransformer<IdentifyableEntryPointCommand, File>() {
            public File transform(final IdentifyableEntryPointCommand entryPoint) { 
                return entryPoint.getEntryPoint().getFile();
            }
        };
    }

    @Override
    public synchronized void apply() throws ProjectException {
        // Example for the clear set: manager startup {a, b} and shutdown {c}, staged startup {a}
        // and shutdown {c, d}, gives {b}, whose type is cleared after the staged entries are
        // synced.
        final Collection<EntryPoint> entryPoints = fEntryPointManager.getEntryPoints();
        final Map<File, EntryPoint> entryLookup = ListTransformer.asMap(entryPoints, new SafeTransformer<EntryPoint, File>() {
            public File transform(final EntryPoint entryPoint) {
                return entryPoint.getFile();
            }   
        });
        final Collection<File> startupFiles = new HashSet<File>(filterByType(entryPoints, EntryPointType.STARTUP));
        final Collection<File> shutdownFiles = new HashSet<File>(filterByType(entryPoints, EntryPointType.SHUTDOWN));
        final Map<File, EntryPoint> startupLookup = getEntryPointLookupFor(EntryPointType.STARTUP);
        final Map<File, EntryPoint> shutdownLookup = getEntryPointLookupFor(EntryPointType.SHUTDOWN);
        final Collection<File> toClear = new HashSet<File>();
        //Determine what entry points to clear: those that are no longer staged
        toClear.addAll(startupFiles);
        toClear.addAll(shutdownFiles);
        toClear.removeAll(startupLookup.keySet());
        toClear.removeAll(shutdownLookup.keySet());
        
        //Apply the changes from the staged entry points
        apply(startupLookup, EntryPointType.STARTUP, entryLookup);
        apply(shutdownLookup, EntryPointType.SHUTDOWN, entryLookup);
        
        //Apply clearing any entry point that needs to be cleared.
        for (final File startup: toClear) {
            final EntryPoint e = fEntryPointManager.getEntryPoint(startup);
            // The manager lookup is checked for null, and an entry that is missing is skipped.
            if (e != null) {
                EntryPointUtils.clearType(e, fEntryPointManager);
            }
        }
        
        fHasChanges = false;
        // Rebuilds the snapshot from the manager after the writes and broadcasts the change.
        update();
    }
    
    /**
     * Syncs a staged entry when the manager has no entry for its file, has it with a different
     * type, or has a different previous link; for example, an existing STARTUP entry linked to X
     * is skipped if staged as STARTUP linked to X, but synced if staged linked to Y.
     */
    private void apply(final Map<File, EntryPoint> lookup, final EntryPointType type, 
                       final Map<File, EntryPoint> entryLookup) throws ProjectException {
        for (final Map.Entry<File, EntryPoint> cmd : lookup.entrySet()) {
            final File key = cmd.getKey();
            final EntryPoint updatedEntryPoint = cmd.getValue();
            final EntryPoint existingEntryPoint = entryLookup.get(key);
            final String cmdPrev = new InitializationFileQuery(updatedEntryPoint).getPrevious();
            final boolean copy = existingEntryPoint == null
                            || !(existingEntryPoint.getType().equals(type)
                            && (npeSafeEquals(cmdPrev, new InitializationFileQuery(existingEntryPoint).getPrevious())));
            if (copy) {
                EntryPointUtils.syncInitialization(updatedEntryPoint, fEntryPointManager);
            }
        }
    }
    
    /**
     * Two nulls count as equal; a null and a non-null value do not.
     */
    private static <T> boolean npeSafeEquals(final T a, final T b) {
        return (a == null) ? b == null : a.equals(b);
    }
    
    /**
     * Maps each staged command of the given type from its file to its entry point; apply uses the
     * key sets to decide what to clear and the values as the state to sync.
     */
    private Map<File, EntryPoint> getEntryPointLookupFor(final EntryPointType type) {
        final List<IdentifyableEntryPointCommand> commands = readOut(type);
        final Collection<EntryPoint> entryPoints = ListTransformer.transform(commands, new SafeTransformer<IdentifyableEntryPointCommand, EntryPoint>() {
            @Override
            public EntryPoint transform(final IdentifyableEntryPointCommand command) {
                return command.getEntryPoint();
            }
        });
        final Map<File, EntryPoint> lookup = ListTransformer.asMap(entryPoints, new SafeTransformer<EntryPoint, File>() {
            @Override
            public File transform(final EntryPoint entryPoint) {
                return entryPoint.getFile();
            }
        });
        return lookup;
    }
    
    /**
     * Yields the file for entry points of the given type and null for others; reset and apply use
     * these files to compare with the recorded and staged sets.
     */
    private Collection<File> filterByType(final Collection<EntryPoint> entryPoints, final EntryPointType type) {
        return ListTransformer.transform(entryPoints, new SafeTransformer<EntryPoint, File>() {
            @Override
            public File transform(final EntryPoint entryPoint) {
                return entryPoint.getType() == type ? entryPoint.getFile() : null;
            }
        });
    }

    @Override
    public boolean hasChanges() {
        return fHasChanges;
    }
    
}
