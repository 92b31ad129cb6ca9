package com.mathworks.toolbox.coder.screener;

import com.mathworks.toolbox.coder.model.CoderFileSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

/**
 * Model maintaining call tree information for a given code base,
 * potentially augmented by impact information for individual files.
 */
public final class CallTreeImpactModel
{
    //================================================================
    //  Member Data
    //================================================================
    
    /** Target for which this tree is being constructed. */
    private final ScreenerTarget fTarget;
    
    /**
     * Maps files to the other files they invoke (i.e., call tree children
     * of the key). Value sets should never be empty.
     */
    private final Map<File,Set<File>> fChildren;
    
    /**
     * Maps files to the other files that invoke them (i.e., call tree
     * parents of the key). Value sets should never be empty.
     */
    private final Map<File,Set<File>> fParents;
    
    /** Maps files to their impact models. */
    private final Map<File,FileImpactModel> fFiles;
    
    /**
     * Set of "root" files: i.e., ones that we want to display as
     * top-level, but which may themselves have parents.
     */
    private final Set<File> fRootFiles;
    
    //================================================================
    //  Constructor
    //================================================================
    
    /**
     * Creates a model for the specified target.
     * 
     * @param target The target with which this model is associated.
     */
    public CallTreeImpactModel(ScreenerTarget target)
    {
        fTarget = target;
        fChildren = new HashMap<File,Set<File>>();
        fParents = new HashMap<File,Set<File>>();
        fFiles = new HashMap<File,FileImpactModel>();
        // A TreeSet keeps the roots ordered by File's path comparison, so getRootFiles iterates in
        // sorted path order. It also rejects null elements.
        fRootFiles = new TreeSet<File>();
    }
    
    //================================================================
    //  API
    //================================================================
    
    /**
     * Get the target with which this model is associated.
     * 
     * @return The target.
     */
    public ScreenerTarget getTarget()
    {
        return fTarget;
    }
    
    /**
     * Re-sets this model's list of root files to those in the specified list.
     * 
     * @param rootFiles The root files.
     */
    public void setRootFiles(List<File> rootFiles)
    {
        // Clearing first makes this a replace, not a merge. Duplicate files in the list collapse
        // to one root.
        fRootFiles.clear();
        fRootFiles.addAll(rootFiles);
    }
    
    /**
     * Get the set of files that should be displayed as top-level (i.e., as
     * call tree "roots").
     * 
     * @return The set of root files.
     */
    public Set<File> getRootFiles()
    {
        // A copy, so callers cannot change the roots held here.
        return new TreeSet<File>(fRootFiles);
    }
    
    /**
     * Specifies that the first file invokes the second.
     * 
     * @param parent The parent file.
     * @param child The child to add.
     */
    public void addInvocation(File parent, File child)
    {
        // Self-calls are dropped, so a file is never its own child or parent. Longer cycles can
        // still occur; visitAll guards against them.
        if(!parent.equals(child)) {
            // Both maps are updated together so each stays the mirror of the other.
            add(fChildren, parent, child);
            add(fParents, child, parent);
        }
    }
    
    /**
     * Specifies the impact model that should be used for the specified
     * file.
     * 
     * @param file The file to configure.
     * @param model The model to associate.
     */
    public void setFileImpact(File file, FileImpactModel model)
    {
        fFiles.put(file, model);
    }
    
    /**
     * Get the impact model associated with the specified file.
     * 
     * @param file The file to look up.
     * @return The impact model.
     */
    public FileImpactModel getFileImpact(File file)
    {
        return fFiles.get(file);
    }
    
    /**
     * Visits the transitive closure of child files starting from the
     * specified file or, if it is null, starting from all known files.
     * <p>
     * If a visitor indicates that no further traversal is desired,
     * processing of the visit set is stopped immediately.
     * 
     * @param root The root file to use (or null to traverse all files).
     * @param visitor The visitor to use.
     */
    public void visitAll(@Nullable File root, StoppableVisitor<File> visitor)
    {
        // Special case: visit all known files
        if(root == null) {
            // Only files that have an impact model set are visited here. Files known only through
            // addInvocation are skipped, and the order follows the HashMap.
            for(File file : fFiles.keySet()) {
                if(!visitor.visit(file)) {
                    break;
                }
            }
            return;
        }
        
        // Set up the initial queue
        Queue<File> queue = new LinkedList<File>();
        // The visited set stops call cycles from looping forever. A file reached by two paths is
        // visited only once.
        Set<File> visited = new HashSet<File>();
        queue.offer(root);
        
        // Visit each file
        while(!queue.isEmpty()) {
            File file = queue.poll();
            // A file can be queued several times before it is polled, so later copies are skipped
            // here.
            if(!visited.add(file)) {
                continue;
            }
            // Breadth-first: the root comes first, then its children. A false return drops
            // everything still queued.
            if(!visitor.visit(file)) {
                break;
            }
            Set<File> children = fChildren.get(file);
            if(children != null) {
                for(File child : children) {
                    queue.offer(child);
                }
            }
        }
    }
    
    /**
     * Visits all known files.
     * <p>
     * If a visitor indicates that no further traversal is desired,
     * processing of the visit set is stopped immediately.
     * 
     * @param visitor The visitor to use.
     */
    public void visitAll(StoppableVisitor<File> visitor)
    {
        visitAll(null, visitor);
    }
    
    /**
     * Visits the transitive closure of non-MathWorks (read: user)
     * child files starting from the specified file or, if it is null,
     * starting from all known files.
     * 
     * @param root The root file to use (or null to traverse all files).
     * @param visitor The visitor to use.
     */
    public void visitAllNonMathWorks(@Nullable File root,
                                     final StoppableVisitor<File> visitor)
    {
        visitAll(root, new StoppableVisitor<File>() {
            @Override public boolean visit(File file) {
                // Filtered files are not passed to the caller's visitor, but returning true still
                // walks into their children. User files called only through toolbox files are
                // therefore still reached.
                if(!DependencyFileSystem.isInToolbox(file.getAbsolutePath()) &&
                   isSupportedScreenerFile(file)) {
                    if(!visitor.visit(file)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
    
    /**
     * Visits the transitive closure of non-MathWorks (read: user)
     * child files starting from all known files.
     * 
     * @param visitor The visitor to use.
     */
    public void visitAllNonMathWorks(StoppableVisitor<File> visitor)
    {
        visitAllNonMathWorks(null, visitor);
    }
    
    /**
     * Lists all non-MathWorks files invoked by the file.
     * 
     * @param file The file to check.
     * @return The list of files.
     */
    public List<File> getNonMathWorksFilesInvoked(File file)
    {
        List<File> nonMathWorksFiles = new ArrayList<File>();
        // Direct children only, not the transitive closure, and no check for supported files. An
        // unknown file gives an empty list.
        Set<File> children = fChildren.get(file);
        if(children != null) {
            for(File child : children) {
                if(!DependencyFileSystem.isInToolbox(child.getAbsolutePath())) {
                    nonMathWorksFiles.add(child);
                }
            }
        }
        return nonMathWorksFiles;
    }
    
    /**
     * Lists all MathWorks files invoked by the file.
     * 
     * @param file The file to check.
     * @return The list of files.
     */
    public List<File> getMathWorksFilesInvoked(File file)
    {
        List<File> mathworksFiles = new ArrayList<File>();
        Set<File> children = fChildren.get(file);
        if(children != null) {
            for(File child : children) {
                if(DependencyFileSystem.isInToolbox(child.getAbsolutePath())) {
                    mathworksFiles.add(child);
                }
            }
        }
        return mathworksFiles;
    }
    
    //================================================================
    //  Helpers
    //================================================================
    
    /**
     * Indicates whether the given file is one for which screener can
     * generate information: i.e., if it's either a MATLAB source or
     * has an associated impact model.
     * 
     * @param file The file to check.
     * @return True if the file is a supported file for screener.
     */
    private boolean isSupportedScreenerFile(File file)
    {
        // A file mapped to a null model counts as unsupported unless it is a MATLAB source.
        return CoderFileSupport.isMatlabSourceFile(file) || (fFiles.get(file) != null);
    }
    
    /**
     * Adds an element to the set mapped to by the specified key in the
     * specified map, adding a new set if necessary.
     * 
     * @param map The map to manipulate.
     * @param key The key to set.
     * @param value The value to add to the map.
     */
    private static <T> void add(Map<T,Set<T>> map, T key, T value)
    {
        // A set is created only when a value is about to go in, which keeps every value set
        // non-empty.
        Set<T> list = map.get(key);
        if(list == null) {
            list = new HashSet<T>();
            map.put(key, list);
        }
        list.add(value);
    }
}
