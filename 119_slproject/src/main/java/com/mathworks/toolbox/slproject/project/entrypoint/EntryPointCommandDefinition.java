package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Icon;

/**
 * A definition for EntryPointCommands. Used by the {@link com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider}
 * that serves the most correct definition with respect to an {@link EntryPoint}.
 * 
 * Can be used to found a set of {@link EntryPoint}s
 */
public abstract class EntryPointCommandDefinition
{
    /**
     * Both sets are copies, so later changes to the collections passed in have no effect here.
     */
    private final Collection<String> fExtensions;
    private final Collection<EntryPointType> fTypes;
    
    /**
     * Default Constructor
     * 
     * Sets no extensions or types to handle
     */
    protected EntryPointCommandDefinition()
    {
        // The two defaults behave differently: no extensions means every extension is accepted,
        // but no types means no type is accepted.
        this(Arrays.asList(EMPTY_STRING_ARRAY), Arrays.asList(EMPTY_ENTRY_POINT_ARRAY));
    }
    
    /**
     * Constructor with supported {@link EntryPoint} file extensions and {@link EntryPointType}s
     * 
     * @param initializationExtensions
     *     String collection of extensions to run at startup, ShutDown or Batch Job
     * @param types
     *     EntryPointType collection to run this {@link EntryPointCommandDefinition} on
     */
    protected EntryPointCommandDefinition(Collection<String> initializationExtensions, Collection<EntryPointType> types)
    {
        fExtensions = new HashSet<>(initializationExtensions);
        fTypes = new HashSet<>(types);
    }
    
    /**
     * Empty string array for setting default extensions
     */
    protected static final String[] EMPTY_STRING_ARRAY = new String[0];
    
    /**
     * Empty {@link EntryPointType} array for setting default types
     */
    protected static final EntryPointType[] EMPTY_ENTRY_POINT_ARRAY = new EntryPointType[0];
    
    /**
     * @param extension
     *            A File Extension to check for
     *
     * @return true if the Command can handle the given extension.
     * */
    public boolean canHandleExtensions(String extension)
    {
        // An empty extension set matches any argument, including null; otherwise the match is
        // exact.
        return fExtensions.isEmpty() || fExtensions.contains(extension);
    }
    
    /**
     * @param type
     *            The Type to check for
     *
     * @return true if the Command can handle the given {@link EntryPointType}
     * */
    public boolean canHandleTypes(EntryPointType type)
    {
        // Unlike extensions, an empty type set matches nothing.
        return fTypes.contains(type);
    }
    
    /**
     * @return If this {@link EntryPointCommandDefinition} must run a full {@link EntryPoint} from an associated file
     * (such as a MATLAB code file)
     */
    public boolean isMatlabCodeDefinition()
    {
        // Returns false here; subclasses may override it to return true.
        return false;
    }
    
    /**
     * Get't the description of what this Command is running
     *
     * @param file
     *            File for the given description
     * @return The description of what this {@link EntryPointCommandDefinition} might be running
     * */
    public abstract String getRunningDescription(File file);
    
    /**
     * @return A Unique identifier Name for this Action
     */
    public String actionName()
    {
        // The simple class name is the identifier, so two definitions of the same class share it.
        return this.getClass().getSimpleName();
    }
    
    /**
     * @return an icon to decorate this definition
     */
    public Icon getIcon()
    {
        return SlProjectIcons.getIcon("icon.startup.file");
    }
    
    /**
     * Gets the description of what this Command does as a function of an {@link EntryPointType}
     *
     * @param type
     *            The Type this Command should do a thing at.
     * @return The actual description of what this Command does
     * */
    public abstract String getActionDescription(EntryPointType type);
    
    /**
     * When implemented, this method should run the single given
     * {@link EntryPoint#getFile() EntryPoint file}
     *
     * @param file
     *            {@link File} associated with the desired {@link EntryPoint} to run
     * @param pmSet
     *            The used identify the desired {@link EntryPoint}
     * @return what happened when the command executed
     *
     * @throws ProjectException
     *            When a variety of issues occur when the {@link EntryPoint} should be run,
     *            such as it doesn't exist, or it fails
     */
    public abstract EntryPointResult execute(File file, ProjectManagementSet pmSet) throws ProjectException;
    
    /**
     * @param baseDir
     *            The base of the Projects directory, which the files and
     *            entry points exist under
     * @param entryPoint
     *            The {@link EntryPoint} to describe
     * @return A default human readable string describing the given {@link EntryPoint}
     */
    public String getDescription(File baseDir, EntryPoint entryPoint)
    {
        String relativePath;
        try {
            // If the file cannot be made relative to baseDir, its full path is shown instead.
            relativePath = PathUtils.removeProjectRoot(baseDir, entryPoint.getFile());
        } catch (IOException e) {
            relativePath = entryPoint.getFile().getPath();
        }
        
        // For example, name "init" with relative path "utilities/init.m" gives "init
        // (utilities/init.m)".
        return String.format("%s (%s)", entryPoint.getName(), relativePath);
    }
    
}
