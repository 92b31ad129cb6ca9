/*
 * Describes the dependency cache as a file-type working-folder setting for a project. It supplies
 * the setting's key, its localized labels, the one allowed extension and a default location under
 * the project root, and it turns a user-chosen path into a usable cache file. Only validateFolder
 * does real work. The clear, start-up, update and shutdown actions are all empty, so this class
 * does nothing when those lifecycle points are reached.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.caching;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.DependencyCacheNoPermissionsException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.DependencyCacheNotAFileException;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.DependencyCacheWrongExtensionException;
import com.mathworks.toolbox.slproject.project.workingfolder.WorkingFolderUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public class DependencyCacheFile implements WorkingFolder {
    
    /**
     * Shared with MatlabAPIDependencyCacheActivator, which uses this same string both to match
     * working folders and as the MATLAB API property name.
     */
    public static final String KEY = "DependencyCacheFile";
    private volatile File fOriginalDirectory = null;
    private ProjectManager fProjectManager;
    
    public DependencyCacheFile(ProjectManager projectManager){
        fProjectManager = projectManager;
    }
    
    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public void runClearAction() throws ProjectException {
    }

    @Override
    public void runStartUpAction(File directory) throws ProjectException {
    }

    @Override
    public void runUpdateAction(File directory) throws ProjectException {
    }

    @Override
    public void runShutdownAction() throws ProjectException {
    }
    
    @Override
    public String getDescription() {
        return SlProjectResources.getString("workingFolder.dependencyCache");
    }

    @Override
    public String getNotSpecifiedName() {
        return SlProjectResources.getString("workingFolder.dependencyCache.default");
    }

    /**
     * The checks run in a fixed order and return the path the cache should use, which may differ
     * from the input. An existing directory is rejected first. A name with no extension gains
     * .graphml, and any other extension is rejected. Read/write access and the project metadata
     * check follow. For example, project/cache becomes project/cache.graphml, while
     * project/cache.txt fails with the wrong-extension exception.
     */
    @Override    
    public File validateFolder(File directory) throws ProjectException {
        if(directory.exists() && !directory.isFile()){
            throw new DependencyCacheNotAFileException(directory,"graphml");
        }
        File result = directory;
        if(FileUtil.getFileExtension(directory) == null){
            result = new File(directory.getPath() + ".graphml");
        }
        if(!FileUtil.getFileExtension(result).equals(".graphml")){
            throw new DependencyCacheWrongExtensionException(result,"graphml");
        }
        if(!canReadAndWriteToFile(result)){
            throw new DependencyCacheNoPermissionsException(result);
        }
        WorkingFolderUtils.verifyFileIsNotMetadata(result,fProjectManager);
        
        return result;
    }

    @Override
    public Type getType() {
        return Type.FILE;
    }

    @Override
    public Map<String, String> getAllowedExtensions() {
        return Collections.singletonMap("graphml", SlProjectResources.getString("workingFolder.dependencyCache.extensionDescription"));
    }

    @Override   
    public File getDefaultPath() {
        File cacheFile = new File(fProjectManager.getProjectRoot(), "dependencycache.graphml");
        return cacheFile;
    }  
    
    /**
     * The cache file may not exist yet, so this walks up to the nearest existing ancestor and
     * tests that instead. For /p/new/sub/c.graphml where only /p exists, the rights of /p decide
     * the result.
     */
    private boolean canReadAndWriteToFile(File file){
        File toCheck = file.getAbsoluteFile();
        while (!toCheck.exists()){
            toCheck = toCheck.getParentFile();
        }
        
        return toCheck.canRead() && toCheck.canWrite();
    }
}
