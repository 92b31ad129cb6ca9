/*
 * Builds the ordered list of entry point commands for one entry point type. init filters the
 * manager's entry points by type and pairs each with the master provider's definition for its file
 * and type. It then sorts the commands and lets subclasses append extra startup or shutdown
 * commands. The static sort combines comparator order with previous-ID chains.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommandSet {
    private final EntryPointType fType;
    private final List<EntryPointCommand> fCommands;
    private final EntryPointManager fEntryPointManager;

    protected CommandSet(EntryPointType type, EntryPointManager entryPointManager) {
        fEntryPointManager = entryPointManager;
        fType = type;
        fCommands = new ArrayList<EntryPointCommand>();
    }

    public static CommandSet newInstance(EntryPointType type, EntryPointManager entryPointManager) throws ProjectException {
        CommandSet result = new CommandSet(type, entryPointManager);
        // init runs after the constructor so the overridable hooks it reaches are called on a
        // fully constructed object, subclass fields included.
        result.init();
        return result;
    }

    protected void init() throws ProjectException {
        fCommands.addAll(createCommandListFor(fType));
    }

    public EntryPointType getType() {
        return fType;
    }

    public List<EntryPointCommand> getCommands() {
        // Returns the internal list itself, not a copy, so changes made by callers alter this set.
        return fCommands;
    }

    private List<EntryPointCommand> createCommandListFor(EntryPointType type) throws ProjectException {
        List<EntryPointCommand> commands = new ArrayList<EntryPointCommand>();
        final MasterEntryPointCommandDefinitionProvider provider = MasterEntryPointCommandDefinitionProvider.getInstance();

        for (final EntryPoint entryPoint : getEntryPoints(type)) {
            final EntryPointCommandDefinition definition = provider.getDefinition(entryPoint.getFile(), type);
            commands.add(new ImmutableEntryPointCommand(entryPoint, definition));
        }

        // Sorting happens before the hooks, so commands they add keep whatever positions the hook
        // gives them.
        sort(commands);
        
        if (type == EntryPointType.STARTUP) {
            addStartupCommands(commands);
        } else if (type == EntryPointType.SHUTDOWN) {
            addShutdownCommands(commands);
        }        
        return commands;
    }
    
    /**
     * Sorts in place and returns the same list. Comparator order fixes the order in which commands
     * enter the fragment collection, chained commands are linked by previous ID, and fragments are
     * ordered by their first element. Example: b.m is unlinked and a.m names b's UUID as previous.
     * Pre-sorting gives a.m then b.m. a.m starts a fragment, b.m is inserted before it, and the
     * result is b.m, a.m.
     */
    public static <T extends EntryPointCommand> List<T> sort(List<T> commands) {
        EntryPointCommandComparator comparator = new EntryPointCommandComparator();
        Collections.sort(commands, comparator);
        EntryPointCommandSortedCollection<T> sortedCollection = new EntryPointCommandSortedCollection<T>();
        sortedCollection.addAll(commands);
        sortedCollection.sortHeads(comparator);
        commands.clear();
        for (EntryPointCommand t : sortedCollection) {
            commands.add((T) t);
        }
        return commands;
    }

    protected void addShutdownCommands(List<EntryPointCommand> commands) throws ProjectException {
    }

    protected void addStartupCommands(List<EntryPointCommand> commands) throws ProjectException {
    }

    private Collection<EntryPoint> getEntryPoints(EntryPointType entryPointType) throws ProjectException {
        final Collection<EntryPoint> entryPoints = new LinkedList<EntryPoint>();

        for (final EntryPoint entryPoint : fEntryPointManager.getEntryPoints()) {
            if (entryPoint.getType().equals(entryPointType)) {
                entryPoints.add(entryPoint);
            }
        }

        return entryPoints;
    }
}
