package com.mathworks.project.api;

import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ReadableFileSet): called members only. */
public interface ReadableFileSet {
    int getCurrentCount();
    java.util.Set<java.io.File> getFiles();
    java.util.Set<ReadableEntityInstance> getEntityInstances(java.io.File file);
    /** The entities (classes of a library, ...) the set groups its files in, their children and their files. */
    java.util.List<? extends ReadableEntityInstance> getRootEntities();
    java.util.List<? extends ReadableEntityInstance> getChildren(ReadableEntityInstance entity);
    java.util.Set<java.io.File> getFilesForEntity(ReadableEntityInstance entity);
}
