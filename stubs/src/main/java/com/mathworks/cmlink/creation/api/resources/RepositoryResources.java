package com.mathworks.cmlink.creation.api.resources;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;

/* Stand-in for the host's source-control link library (not in any part): the texts and icons of a
   repository creator, read from the bundle RES_REPOSITORY and the icons beside it in the package it is given (or the
   package of the class it is given). */
public class RepositoryResources {

    private final String fPath;
    private final ResourceBundle fBundle;

    public RepositoryResources(String packageName) {
        fPath = "/" + packageName.replace('.', '/');
        fBundle = ResourceBundle.getBundle(packageName + ".RES_REPOSITORY");
    }

    public RepositoryResources(Class<?> classInPackage) {
        this(classInPackage.getPackage().getName());
    }

    public String getString(String key, Object... args) {
        return MessageFormat.format(fBundle.getString(key), args);
    }

    public Icon getIcon(String name) {
        return IconEnumerationUtils.getIcon(fPath, name);
    }
}
