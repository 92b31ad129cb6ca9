/*
 * Groups exported function files into named classes. The grouping is stored in one file set as a
 * root entity whose children are the classes, each holding files, and files are checked against a
 * second file set of exported files. Beside the file set, two in-memory views are kept: a list
 * model of signature strings for each class name, created lazily by accessMethodSignatureModel,
 * and a cache from each file to its last parsed signature. getMethodSignature reparses a file on
 * every call and rewrites the cached and listed text when the signature changes, which is why the
 * add and remove methods call it to keep lists and cache in step. initializeModelData rebuilds
 * both views from the file set and is meant to be called after construction.
 */
package com.mathworks.toolbox.compiler.widgets.model;

import com.mathworks.deployment.model.FunctionSignature;
import com.mathworks.deployment.util.FunctionSignatureFactory;
import com.mathworks.project.impl.model.EntityDefinition;
import com.mathworks.project.impl.model.EntityInstance;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;

public class ClassOrganizationModel {

    
    public static final String CLASS_NAME_VALID_REGEX = "^[a-zA-Z_][a-zA-Z0-9_]*$";
    public static final String CLASS_NAME_INVALID_CHARS = "';:,<.>/?=!@#$%^&*()`~<>\\\\/?*:#-+$|@%&()!\" ";

    private FileSetInstance fClassesFileSetInstance;
    private FileSetInstance fExportedFileSetInstance;
    /**
     * Maps a class name to the list model of signatures shown for that class. An entry moves to
     * the new key on rename and is dropped when its class is removed. initializeModelData empties
     * and discards every model.
     */
    private Map<String, DefaultListModel> fClassToMethodModelMap;
    /**
     * Maps each method file to the signature text last parsed from it. It serves as the fallback
     * when the file is gone from disk and as the reverse index used by getMethodFileForSignature.
     */
    private Map<File, String> fMethodFileToSignatureCache;

    public ClassOrganizationModel(FileSetInstance exportedFileSetInstance, FileSetInstance classesFileSetInstance) {
        fExportedFileSetInstance = exportedFileSetInstance;
        fClassesFileSetInstance = classesFileSetInstance;
        fClassToMethodModelMap = new HashMap<String,DefaultListModel>();
        fMethodFileToSignatureCache = new HashMap<File,String>();
    }
    
    /**
     * Initializes the model data.  This method should be called after this object is created to load data that currently
     *   exists in the source exportedFileSetInstance and classesFileSetInstance instances passed to the constructor.
     */
    public void initializeModelData() {
        // Old models are emptied before the map is cleared, so any view still holding one shows
        // nothing. Callers need to fetch fresh models through accessMethodSignatureModel
        // afterwards.
        fMethodFileToSignatureCache.clear();
        
        for (final DefaultListModel<String> signatureToFileModel : fClassToMethodModelMap.values()) {
            signatureToFileModel.clear();
        }
        
        fClassToMethodModelMap.clear();

        // Only classes that own files get a model here; the others get one lazily on first access.
        // A file whose signature can't be read is left out of the list but stays in the class.
        for (final EntityInstance classEntity : getClassEntityList()) {
            final Set<File> classMethodFiles = fClassesFileSetInstance.getFilesForEntity(classEntity);
            if (null != classMethodFiles && !classMethodFiles.isEmpty()) {
                final DefaultListModel<String> classModel = accessMethodSignatureModel(classEntity.getName());
                for (final File methodFile : classMethodFiles) {
                    if (!StringUtils.isNullOrEmpty(getMethodSignature(methodFile))) {
                        classModel.addElement(getMethodSignature(methodFile));
                    }
                }
            }
        }
    }

    public FileSetInstance accessClassesFileSetInstance() {
        return fClassesFileSetInstance;
    }

    public Set<File> getMethodFileSet() {
        return fExportedFileSetInstance.getFiles();
    }
    
    private EntityInstance getRootEntityForClasses() {    
        // Assumes the class file set has at least two hierarchy levels. If there is no root entity
        // yet, one is built from the first root-level definition and added to the file set, so
        // this lookup can change the file set. Otherwise the first existing root is used.
        assert fClassesFileSetInstance.getDefinition().getHierarchyLevels() > 1;
        
        EntityInstance result = null;
        
        if (fClassesFileSetInstance.getRootEntities().isEmpty()) {
            result = new EntityInstance(fClassesFileSetInstance.getDefinition().getRootLevelEntities().get(0));
            fClassesFileSetInstance.add(result);
        } else {
            result = fClassesFileSetInstance.getRootEntities().get(0);
        }
        
        return result;
    }

    public List<EntityInstance> getClassEntityList() {
        return fClassesFileSetInstance.getChildren(getRootEntityForClasses());
    }
    

    public List<String> getClassList() {
        final List<String> result = new LinkedList<String>();
        for (final EntityInstance element : getClassEntityList()) {
            result.add(element.getName());
        }
        return result;
    }
    
    private EntityInstance getClassEntity(String className) {
        // Matches names exactly and case-sensitively, returning the first match or null.
        for (final EntityInstance classEntity : getClassEntityList()) {
            if (classEntity.getName().equals(className)) {
                return classEntity;
            }
        }
        return null;
    }

    public boolean containsClass(String className) {
        return (null != getClassEntity(className));
    }
    

    /**
     * Throws IllegalArgumentException for a name that fails isValidClassName and
     * IllegalStateException for a name that already exists. The new entity uses the first child
     * definition under the first root-level definition and is added under the root entity.
     */
    public void addClass(String newClassName) throws IllegalArgumentException, IllegalStateException {
        if (!isValidClassName(newClassName)) {
            throw new IllegalArgumentException(String.format("Class name \"%s\" is not valid!", newClassName));
        }
        
        if (containsClass(newClassName)) {
            throw new IllegalStateException(String.format("Class \"%s\" already exists!", newClassName));
        }

        final EntityDefinition classDefinition = fClassesFileSetInstance.getDefinition().getRootLevelEntities().get(0).getChildren().get(0);
        final EntityInstance newClass = new EntityInstance(classDefinition);
        newClass.setName(newClassName);
        fClassesFileSetInstance.addChild(getRootEntityForClasses(), newClass);
    }
    

    public void removeClass(String classToRemove) throws IllegalArgumentException, IllegalStateException {
        if (!isValidClassName(classToRemove)) {
            throw new IllegalArgumentException(String.format("Class name \"%s\" is not valid!", classToRemove));
        }
        
        final EntityInstance oldClass = getClassEntity(classToRemove);
        if (null == oldClass) {
            throw new IllegalStateException(String.format("Class \"%s\" is not part part of the model!", classToRemove));
        }

        // Removes both the class entity and its list model. Cached signatures of its files are
        // kept, since other classes may hold the same files.
        fClassesFileSetInstance.removeEntity(getRootEntityForClasses(), oldClass);
        fClassToMethodModelMap.remove(classToRemove);
    }        
    
    public void renameClass(String originalClassName, String newClassName) throws IllegalArgumentException, IllegalStateException {
        if (!isValidClassName(originalClassName)) {
            throw new IllegalArgumentException(String.format("Original class name \"%s\" is not valid!", originalClassName));            
        }

        if (!isValidClassName(newClassName)) {
            throw new IllegalArgumentException(String.format("New class name \"%s\" is not valid!", newClassName));            
        }

        // Identical names return only after both names pass validation, so an invalid name still
        // throws.
        if (originalClassName.equals(newClassName)) {
            return;
        }
        
        if (containsClass(newClassName)) {
            throw new IllegalStateException(String.format("New class \"%s\" already exists in the model!", newClassName));
        }

        final EntityInstance oldClass = getClassEntity(originalClassName);
        if (null == oldClass) {
            throw new IllegalStateException(String.format("Original class \"%s\" is not part of the model!", originalClassName));
        }
        
        // The entity is renamed in place and its list model moves to the new key, so a view
        // already showing that model keeps working.
        oldClass.setName(newClassName);

        final DefaultListModel<String> signatureToFileModel = fClassToMethodModelMap.get(originalClassName);
        if (null != signatureToFileModel) {
            fClassToMethodModelMap.remove(originalClassName);
            fClassToMethodModelMap.put(newClassName, signatureToFileModel);
        }        
    }           
    
    /**
     * Returns false without changing the grouping in any of these cases: the class name is invalid
     * or unknown; the file is invalid, missing on disk or not exported; the class already holds
     * the file; its signature is empty; the parsed function name equals the class name; or the
     * signature is already listed. Only the cache refresh done by getMethodSignature can still
     * happen in those cases. On success the file joins the class entity and its signature is
     * appended to the class list.
     */
    public boolean addMethodFileToClass(String className, File methodFile) {
        if (!isValidClassName(className)) {
            return false;
        }

        // Check that the file is valid, exists and is in the set of exported methods.
        if (isValidMethodFile(methodFile) && methodFile.exists()) {
            if (!getMethodFileSet().contains(methodFile)) {
                return false;
            }

            final EntityInstance classEntity = getClassEntity(className);
            if (null == classEntity) {
                return false;
            }
            
            if (fClassesFileSetInstance.getFilesForEntity(classEntity).contains(methodFile)) {
                return false;
            }
            
            final String methodSignature = getMethodSignature(methodFile);
            if (StringUtils.isNullOrEmpty(methodSignature)) {
                return false;
            }
            
            if (parseMethodNameFromSignature(methodSignature).equals(className)) {
                return false;
            }
            
            final DefaultListModel<String> classMethodSignatureModel = accessMethodSignatureModel(className);
            if (classMethodSignatureModel.contains(methodSignature)) {
                return false;
            }
            
            Set<File> fileAsSet = new HashSet<File>();
            fileAsSet.add(methodFile);            
            fClassesFileSetInstance.add(classEntity, fileAsSet);
            classMethodSignatureModel.addElement(methodSignature);
            
            return true;
                        
        } else {
            return false;
        }
    }

    
    /**
     * Removes the files from the class entity first and then their signatures from the class list.
     * Returns false for an invalid or unknown class, a null or empty file list, or an empty
     * signature list; in that last case the files have already been removed from the entity.
     * Returns false if any file is invalid. Signatures not found in the list don't affect the
     * result.
     */
    public boolean removeMethodFileListFromClass(String className, List<File> methodFileList) {
        if (!isValidClassName(className)) {
            return false;
        }
        
        if (null == methodFileList || methodFileList.isEmpty()) {
            return false;
        }
        
        final EntityInstance classEntity = getClassEntity(className);
        if (null == classEntity) {
            return false;
        }
        
        fClassesFileSetInstance.remove(classEntity, methodFileList);
        
        final DefaultListModel<String> classMethodSignatureModel = accessMethodSignatureModel(className);
        if (classMethodSignatureModel.isEmpty()) {
            return false;
        }
        
        boolean flag = true;

        for (final File methodFile : methodFileList) {
            if (!isValidMethodFile(methodFile)) {
                flag = false;
                continue;
            }
            
            // The listed text is the signature cached before this reparse, if there was one.
            final String cachedSignature = fMethodFileToSignatureCache.get(methodFile);
            // The file has already left the class entity, so the reparse below does not update
            // this class's list, which still shows the old text. Preferring the cached value makes
            // sure that old text is the one removed.
            final String methodSignature = getMethodSignature(methodFile);
            final String listedSignature = StringUtils.isNullOrEmpty(cachedSignature) ? methodSignature : cachedSignature;
            if (!StringUtils.isNullOrEmpty(listedSignature)) {
                classMethodSignatureModel.removeElement(listedSignature);
            }
        }
        return flag;
    }
    
    
    public boolean removeMethodFileListFromAllClasses(List<File> methodFileList) {
        boolean flag = true;
        
        for (final EntityInstance classEntity : getClassEntityList()) {
            // &= is not short-circuit, so every class is processed even after a false. The result
            // is true only if each class returned true, and it is true when there are no classes.
            flag &= removeMethodFileListFromClass(classEntity.getName(), methodFileList);
        }
        
        // Cache entries are dropped only after the class lists are updated, because
        // removeMethodFileListFromClass reads the cached text.
        for (final File methodFile : methodFileList) {
            fMethodFileToSignatureCache.remove(methodFile);
        }

        
        return flag;
    }

    
    public boolean containsMethod(String className, String methodSignature) {
        // The signature is mapped back to a file through the cache, so a signature never parsed,
        // or already evicted, gives false.
        final File methodFile = getMethodFileForSignature(methodSignature);
        if (null != methodFile) {
            return containsMethod(className, methodFile);
        }
        return false;
    }
    
    public boolean containsMethod(String className, File methodFile) {
        final EntityInstance classEntity = getClassEntity(className);
        if (null == classEntity) {
            return false;
        }
        return fClassesFileSetInstance.getFilesForEntity(classEntity).contains(methodFile);
    }
    

    public DefaultListModel accessMethodSignatureModel(String className) {
        // Returns null for an invalid or unknown class name. Otherwise the model is created and
        // stored on first access, so later calls return the same object.
        if (isValidClassName(className) && containsClass(className)) {
            
            DefaultListModel<String> result = fClassToMethodModelMap.get(className);
            if (null == result) {
                result = new DefaultListModel<String>();
                fClassToMethodModelMap.put(className, result);
            }
            
            return result;
        } else {
            return null;
        }
    }

    /**
     * 
     * @param signature to return method file for
     * @return matching file containing the signature; null if signature not found
     */
    public File getMethodFileForSignature(final String signature) {
        // Scans the cache linearly. If several files share a signature, which file is returned
        // follows HashMap iteration order.
        for (final Map.Entry<File, String> entry: fMethodFileToSignatureCache.entrySet()) {
             if(entry.getValue().equals(signature)) {
                 return entry.getKey();
             }
        }
        return null;
    }    
    
    
    public String getMethodSignature(File methodFile) {
        // Returns "" for an invalid file. For a file missing on disk it returns the cached text,
        // or "" if there is none, without touching the cache. For an existing file the old entry
        // is removed and the file is reparsed; a failed parse returns "" and leaves no cache
        // entry.
        if (!isValidMethodFile(methodFile)) {
             return "";
        }

        String result = "";
        
        if (!methodFile.exists()) {
            result = fMethodFileToSignatureCache.get(methodFile);
            if (null == result) {
                result = "";
            }
            return result;
        }

        String oldSignature = fMethodFileToSignatureCache.remove(methodFile);
        final FunctionSignature sig = FunctionSignatureFactory.getFunctionSignature(methodFile);
                
        if (null != sig) {
            result = sig.toString();
            fMethodFileToSignatureCache.put(methodFile, result);
            
            // When the text has changed, each class that holds the file and lists the old text
            // swaps it for the new text, which is appended at the end of the list rather than
            // placed where the old text was. Example: cached A, parsed B, and a class list [A, C]
            // becomes [C, B].
            if ((null != oldSignature) && (!oldSignature.equals(result))) {
                for (final EntityInstance classEntity : getClassEntityList()) {
                    final Set<File> classMethodFiles = fClassesFileSetInstance.getFilesForEntity(classEntity);
                                        
                    if (null != classMethodFiles && !classMethodFiles.isEmpty() && classMethodFiles.contains(methodFile)) {
                        final DefaultListModel<String> classModel = accessMethodSignatureModel(classEntity.getName());
                        if (classModel.removeElement(oldSignature)) {
                            classModel.addElement(result);
                        }
                    }
                }
                
            }
        }
        return result;
    }


    public static String parseMethodNameFromSignature(String signature) {
        // Builds a FunctionSignature from the text and returns its function name.
        return (new FunctionSignature(signature)).getFunctionName();
    }
    

    public static boolean isValidClassName(String className) {
        // A null or empty name fails before the regex is tried. Example: "My_Class1" and "_x"
        // pass, while "1abc", "a.b" and "a b" fail.
        return !(StringUtils.isNullOrEmpty(className)) && className.matches(CLASS_NAME_VALID_REGEX);
    }

    
    public static boolean isValidMethodFile(File methodFile) {
        // Checks only for a non-null file with a non-empty name; callers test whether the file
        // exists separately.
        return (null != methodFile) && (!StringUtils.isNullOrEmpty(methodFile.getName()));
    }

}
