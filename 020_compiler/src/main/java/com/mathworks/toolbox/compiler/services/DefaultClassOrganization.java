/*
 * Manages the classes of a Configuration's "fileset.classes" file set, where each class is a child
 * entity under the file set's first root entity. It also manages the method files attached to each
 * class. Class names come from the children of that first root, and renames change those entity
 * names in place. Adding methods accepts only files already in "fileset.exports", and removing
 * them accepts only paths that exist on disk. Every method here expects the classes file set to
 * have at least one root entity.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.FilenameUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.EntityDefinition;
import com.mathworks.project.impl.model.EntityInstance;
import com.mathworks.project.impl.model.FileSetInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultClassOrganization implements ClassOrganization {

    @Override
    public void setNameSpace(Configuration config, String nameSpace) {
        config.setParamAsString("param.namespace", nameSpace);
    }

    @Override
    public String getNameSpace(Configuration config) {
        return config.getParamAsString("param.namespace");
    }

    @Override
    public List<String> getClasses(Configuration config) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        // fileset.getRootEntities().get(0) throws IndexOutOfBoundsException if the file set has no
        // root entity, and only direct children of that root are listed.
        List<EntityInstance> children = fileset.getChildren(fileset.getRootEntities().get(0));
        List<String> classesName = new ArrayList<String>();
        for(EntityInstance child: children) {
            classesName.add(child.getName());
        }
        return classesName;
    }

    /**
     * The class list is rebuilt on every call, so the answer reflects the file set's current
     * children.
     */
    public boolean doesConfigContainClassName(Configuration config, String className) {
        List<String> classList = getClasses(config);
        return (classList.contains(className));
    }

    @Override
    public void addClass(Configuration config, String... className) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        EntityInstance rootInstance = fileset.getRootEntities().get(0);
        // New class entities are built from the first child definition of the first root-level
        // definition, which is the same shape that getClasses reads back.
        EntityDefinition rootEntityDefinition = fileset.getDefinition().getRootLevelEntities().get(0);
        EntityDefinition entity = rootEntityDefinition.getChildren().get(0);
        for(int i = 0; i < className.length; i++) {
            // Names that already exist are skipped, so adding "A" when "A" exists changes nothing.
            if(!doesConfigContainClassName(config, className[i])) {
                EntityInstance newEntity = new EntityInstance(entity);
                newEntity.setName(className[i]);
                fileset.addChild(rootInstance, newEntity);
            }
        }
    }

    @Override
    public void removeClass(Configuration config, String... classesNameEntity) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        EntityInstance rootEntity = fileset.getRootEntities().get(0);
        List<EntityInstance> children = fileset.getChildren(rootEntity);
        for (String element: classesNameEntity) {
            for(EntityInstance entityInstance: children) {
                // Every child whose name equals a requested name is removed, and names with no
                // match are ignored.
                if(entityInstance.getName().equals(element)) {
                    fileset.removeEntity(rootEntity, entityInstance);
                }
            }
        }
    }

    @Override
    public void renameClass(Configuration config, String className, String newName) {
        // Every entity with the old name is renamed, and newName is not checked against existing
        // class names.
        List<EntityInstance> entities = getClassEntities(config);
        for(EntityInstance entity: entities) {
            if(entity.getName().equals(className))
                entity.setName(newName);
        }
    }

    @Override
    public Set<File> getClassFiles(Configuration config) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        return fileset.getFiles();
    }

    @Override
    public void addMethodToClass(Configuration config, String className, String... methodNames) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        List<EntityInstance> classEntities = fileset.getChildren(fileset.getRootEntities().get(0));
        for(EntityInstance entity: classEntities) {
            if(entity.getName().equals(className)) {
                Set<File> files = new HashSet<File>();
                for(String methodName: methodNames) {
                    File file = new File(methodName);
                    // A method path is kept only if its File is in the "fileset.exports" file set,
                    // and other paths are dropped without error.
                    if(isFileInExportedList(config, file))
                        files.add(file);
                }
                FilenameUtils.stringsToFileSet(methodNames);
                // The filtered files are added to each class entity whose name matches, which can
                // be none.
                fileset.add(entity, files);
            }
        }
    }

    @Override
    public void removeMethodFromClass(Configuration config, String className, String... methodNames) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        List<EntityInstance> entities = fileset.getChildren(fileset.getRootEntities().get(0));
        List<File> fileList = new ArrayList<File>();
        for(String element: methodNames) {
            File someFile = new File(element);
            // Paths that do not exist on disk are skipped, so they are never removed from the
            // class.
            if(someFile.exists()) {
                fileList.add(someFile);
            }
        }
        for(EntityInstance indx: entities){
            if(indx.getName().equals(className)) {
                fileset.remove(indx, fileList);
            }
        }
    }

    public List<EntityInstance> getClassEntities(Configuration config) {
        FileSetInstance fileset = config.getFileSet("fileset.classes");
        return fileset.getChildren(fileset.getRootEntities().get(0));
    }

    /**
     * The check uses Set.contains on File objects, so the path must equal an exported File's path
     * for the file to be found.
     */
    public boolean isFileInExportedList(Configuration config, File file) {
        FileSetInstance fileset = config.getFileSet("fileset.exports");
        return fileset.getFiles().contains(file);
    }
}
