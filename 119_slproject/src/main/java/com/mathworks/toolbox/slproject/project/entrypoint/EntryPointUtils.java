/*
 * Static helpers over EntryPointManager and EntryPoint collections: lookups keyed by file, group
 * lookup and creation, and edits. Edits never change a stored entry point in place; each copies it
 * into an EntryPointDefinition, changes the copy and hands it back through setEntryPoint, or
 * removes the entry by file. Type and visibility are coupled: an entry that would end up neither
 * visible nor typed is removed rather than stored. The initialization helpers carry a
 * previous-file record through InitializationFileManager while merging a new type onto the entry
 * stored for the same file.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.EntryPointCommandNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileManager;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileQuery;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EntryPointUtils
{
    private EntryPointUtils(){}
    
    public static Collection<File> getFiles(Collection<EntryPoint> entryPoints) throws ProjectException
    {
        return ListTransformer.transform(entryPoints, new Transformer<EntryPoint, File, ProjectException>()
            {
                @Override
                public File transform(EntryPoint entryPoint) throws ProjectException
                {
                    return entryPoint.getFile();
                }
            });
    }
    
    /**
     * If two entry points share a file, the one later in iteration order wins; a null file becomes
     * a null key.
     */
    public static Map<File, EntryPointType> createTypeMap(Collection<EntryPoint> entryPoints)
    {
        Map<File, EntryPointType> result = new HashMap<>();
        for (EntryPoint entryPoint : entryPoints) {
            result.put(entryPoint.getFile(), entryPoint.getType());
        }
        
        return result;
    }
    
    /**
     * Follows the same last-wins rule for shared files as createTypeMap.
     */
    public static Map<File, EntryPoint> createEntryPointFileLut(Collection<EntryPoint> entryPoints)
    {
        Map<File, EntryPoint> result = new HashMap<>();
        for (EntryPoint entryPoint : entryPoints) {
            result.put(entryPoint.getFile(), entryPoint);
        }
        
        return result;
    }
    
    /**
     * Matches by UUID so that a stored entry point keeps its own settings and only its group
     * changes. When none matches, a fresh definition built from the file alone is stored: default
     * name, BASIC type, visible and no UUID, so entryPoint's other settings are not carried over.
     */
    public static void setGroup(EntryPointManager entryPointManager, EntryPoint entryPoint, EntryPointGroup group) throws ProjectException
    {
        Collection<EntryPoint> existingEntryPoints = entryPointManager.getEntryPoints();
        for (EntryPoint existingEntryPoint : existingEntryPoints) {
            if (existingEntryPoint.getUUID().equals(entryPoint.getUUID())) {
                entryPointManager.setEntryPoint(new EntryPointDefinition(existingEntryPoint).setGroup(group));
                return;
            }
        }
        
        entryPointManager.setEntryPoint(
                new EntryPointDefinition(entryPoint.getFile())
                .setGroup(group));
    }
    
    /**
     * Returns the first group whose name equals name exactly, or null when none does.
     */
    public static EntryPointGroup getGroupByName(EntryPointManager entryPointManager, String name)  throws ProjectException
    {
        for (EntryPointGroup entryPointGroup : entryPointManager.getEntryPointGroups()) {
            if (entryPointGroup.getName().equals(name)) {
                return entryPointGroup;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the group as the manager now holds it, found by name rather than the passed
     * definition: the first match if names repeat, and null if none matches.
     */
    public static EntryPointGroup createGroup(EntryPointManager entryPointManager, EntryPointGroupDefinition newGroup) throws ProjectException
    {
        entryPointManager.createEntryPointGroup(newGroup);
        return getGroupByName(entryPointManager, newGroup.getName());
    }
    
    /**
     * Counts only entry points whose files pass the MATLAB code file filter. Two code files set to
     * STARTUP give true; one STARTUP and one SHUTDOWN give false.
     */
    public static boolean hasMultipleMatlabCodeEntryPoints(ProjectManager projectMgr) throws ProjectException
    {
        Collection<EntryPoint> entryPoints = projectMgr.getEntryPointManager().getEntryPoints();
        FileExtensionFilter matlabCodeExtFilter = MatlabProductFileExtensionFilter.getMatlabCodeFileFilter();
        int startUpCount = 0;
        int shutDownCount = 0;
        for (EntryPoint entryPoint : entryPoints) {
            if (!matlabCodeExtFilter.accept(entryPoint.getFile())) {
                continue;
            }
            
            final EntryPointType type = entryPoint.getType();
            if (type.equals(EntryPointType.STARTUP)) {
                ++startUpCount;
            } else if (type.equals(EntryPointType.SHUTDOWN)) {
                ++shutDownCount;
            }
        }
        
        return startUpCount > 1 || shutDownCount > 1;
    }
    
    /**
     * A typed entry point is kept but hidden; a BASIC one has nothing left once hidden, so it is
     * removed.
     */
    public static void removeToolstripVisibilty(EntryPoint entryPoint, EntryPointManager entryPointManager) throws ProjectException
    {
        if (!entryPoint.getType().equals(EntryPointType.BASIC)) {
            entryPointManager.setEntryPoint(new EntryPointDefinition(entryPoint).setIsVisible(false));
        } else {
            entryPointManager.removeEntryPoint(entryPoint.getFile());
        }
    }
    
    /**
     * Mirror of removeToolstripVisibilty: a visible entry point drops back to BASIC, and a hidden
     * one is removed since it would be neither typed nor visible.
     */
    public static void clearType(EntryPoint entryPoint, EntryPointManager entryPointManager) throws ProjectException
    {
        if (entryPoint.isVisible()) {
            entryPointManager.setEntryPoint(new EntryPointDefinition(entryPoint).setType(EntryPointType.BASIC));
        } else {
            entryPointManager.removeEntryPoint(entryPoint.getFile());
        }
    }
    
    /**
     * Starts from the entry point already stored for the file, so its name, group, visibility and
     * extension data survive; fileToSync supplies only the type and the previous-file record. When
     * nothing is stored for that file, it falls back to fileToSync itself.
     */
    public static void syncInitialization(EntryPoint fileToSync, EntryPointManager entryPointManager) throws ProjectException{
        EntryPoint associatedEntryPoint = entryPointManager.getEntryPoint(fileToSync.getFile());
        associatedEntryPoint = associatedEntryPoint == null ? fileToSync : associatedEntryPoint;
        final MutableEntryPoint newInitialization = new EntryPointDefinition(associatedEntryPoint);
        
        //Carry over the type from the initialization
        newInitialization.setType(fileToSync.getType());
        final String origPrevious = new InitializationFileQuery(fileToSync).getPrevious();
        
        // A null previous is cleared on the copy, so a record carried over from the stored entry
        // is not kept.
        if(origPrevious != null){
            new InitializationFileManager(newInitialization).setPrevious(origPrevious);
        }else{
            new InitializationFileManager(newInitialization).clearPrevious();
        }
        entryPointManager.setEntryPoint(newInitialization);
    }

    public static void setInitializationType(File fileToBeInitialized, EntryPointType type, String origPrevious, EntryPointManager entryPointManager) throws ProjectException
    {
        // Hiding only takes effect when no entry point is stored for the file yet, because
        // syncInitialization copies the stored one and keeps its visibility.
        final MutableEntryPoint initialization = new EntryPointDefinition(fileToBeInitialized);
        initialization.setIsVisible(false);
        
        //Record the previous initialization file, if one is given
        if(origPrevious != null){
            new InitializationFileManager(initialization).setPrevious(origPrevious);
        }
        
        initialization.setType(type);
        
        //Set the proper previous and type
        syncInitialization(initialization, entryPointManager);
    }
    
    /**
     * Copies each entry point into a definition whose toString puts the connectivity description
     * from EntryPointCommandNode before the name; all other properties come from the original.
     */
    public static Collection<EntryPoint> addConnectivityInfo(Collection<EntryPoint> entryPoints){
        return ListTransformer.transform(entryPoints, new SafeTransformer<EntryPoint, EntryPoint>()
            {
                @Override
                public EntryPoint transform(final EntryPoint entryPoint)
                {
                    
                    return new EntryPointDefinition(entryPoint)
                    {
                        @Override
                        public String toString()
                        {
                            return EntryPointCommandNode.describeConnectivity(entryPoint) + " " + entryPoint.getName();
                        }
                    };
                }
            });
    }
}
