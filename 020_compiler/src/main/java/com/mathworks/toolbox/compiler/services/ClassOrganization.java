package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Handle the settings in the class organization section of the structure
 * panel.
 * 
 */
public interface ClassOrganization {
    /**
     * Sets the name space property.
     */
    void setNameSpace(Configuration configuration, String nameSpace);

    /**
     * Returns the name space property.
     */
    String getNameSpace(Configuration configuration);

    /**
     * Returns the class names.
     */
    List<String> getClasses(Configuration configuration);

    /**
     * Adds a class file to the list.
     */
    void addClass(Configuration configuration, String... pathList);

    /**
     * Removes the class file from the list.
     */
    void removeClass(Configuration configuration, String... pathList);

    /**
     * Renames the class.
     */
    void renameClass(Configuration configuration, String oldFullyQualifiedClassName, String newFullyQualifiedClassName);

    /**
     * Obtains the set of files containing class files.
     */
    Set<File> getClassFiles(Configuration configuration);

    /**
     * Adds methods to the class.
     */
    void addMethodToClass(Configuration configuration, String fullyQualifiedClassName, String... methodName);

    /**
     * Removes the methods from the class.
     */
    void removeMethodFromClass(Configuration configuration, String fullyQualifiedClassName, String... methodName);
}
