/*
 * Holds one process-wide list of entry point command definitions and picks one for a given file
 * and entry point type. The list is built once, when the singleton is created. Definitions from
 * the OSGi provider come first, followed by the built-in ones in a fixed order, and nothing here
 * changes the list afterwards. getDefinition filters the list by the file's extension and the type
 * and takes the first match. Otherwise it returns a new DefaultOpen.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxClearCommand;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxInitCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiEntryPointCommandDefinitionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.io.FilenameUtils;

/**
 * This class serves as a container and manager for
 * {@link EntryPointCommandDefinition}s for Matlab Project Entry Points.
 */
public class MasterEntryPointCommandDefinitionProvider
{
    /**
     * Created eagerly during class initialisation, so the constructor, and with it the OSGi
     * provider query, runs once.
     */
    private static final MasterEntryPointCommandDefinitionProvider INSTANCE = new MasterEntryPointCommandDefinitionProvider();

    private final Collection<EntryPointCommandDefinition> fEntryPointCommandDefinitionList;


    private MasterEntryPointCommandDefinitionProvider()
    {
        fEntryPointCommandDefinitionList = new ArrayList<EntryPointCommandDefinition>();
        // Added first, so plug-in definitions sit ahead of the built-ins in the list that
        // getDefinition searches.
        fEntryPointCommandDefinitionList.addAll(OsgiEntryPointCommandDefinitionProvider.getInstance().provide());
        fEntryPointCommandDefinitionList.addAll(Arrays.asList(new RunMFileOnOpen(),
                                                              new RunMFileOnClose(),
                                                              new RunMFileAsTabShortcut(),
                                                              new BatchJob(),
                                                              new LoadMat(),
                                                              new InitPath(),
                                                              new ClearPath(),
                                                              new DefaultOpen(),
                                                              new DefaultClose(),
                                                              new ToolboxInitCommand(),
                                                              new ToolboxClearCommand()));

    }


    public static MasterEntryPointCommandDefinitionProvider getInstance()
    {
        return INSTANCE;
    }


    /**
     * @param entryPoint
     * @param entryPointType
     * @return The entry point command definition which matches the entry point type and file type.
     */
    public EntryPointCommandDefinition getDefinition(File entryPoint, final EntryPointType entryPointType)
    {
        // The extension comes without its dot and is empty when the name has none: "startup.m"
        // gives "m" and "README" gives "".
        final String ext = FilenameUtils.getExtension(entryPoint.getName());
        Collection<EntryPointCommandDefinition> filtered = ListTransformer.transform(fEntryPointCommandDefinitionList, new SafeTransformer<EntryPointCommandDefinition, EntryPointCommandDefinition>()
        {

            public EntryPointCommandDefinition transform(EntryPointCommandDefinition entryPointCommandDefinition)
            {
                // A definition is kept only if it accepts both the extension and the type; null
                // marks a rejected definition.
                return entryPointCommandDefinition.canHandleExtensions(ext) && entryPointCommandDefinition.canHandleTypes(entryPointType)
                       ? entryPointCommandDefinition
                       : null;
            }

        });
        if (filtered.iterator().hasNext())
        {
            // The first kept definition is returned; any later matches are ignored.
            return filtered.iterator().next();
        }
        // Fall back to DefaultOpen when no definition matches.
        return new DefaultOpen();
    }

}
