package com.mathworks.deployment.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** A deployment target's icon: set from an image, read, listed in its sizes and removed. */
public interface IconManagement {

    /** Makes the project's icons from the image file. */
    void setIcon(Configuration configuration, File source) throws IOException;

    List<File> getIconList(Configuration configuration);

    File getIcon(Configuration configuration);

    void removeIcon(Configuration configuration);
}
