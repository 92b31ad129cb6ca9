package com.mathworks.project.impl.model;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (FileSetInstance): a project's file set, the files
 * added to it (a file or a collection of files at a time); called members only. */
public class FileSetInstance implements ReadableFileSet {
    private final java.util.Set<java.io.File> fFiles = new java.util.LinkedHashSet<java.io.File>();
    private final java.util.List<EntityInstance> fRootEntities = new java.util.ArrayList<EntityInstance>();
    private final java.util.Map<EntityInstance, java.util.List<EntityInstance>> fChildren =
            new java.util.HashMap<EntityInstance, java.util.List<EntityInstance>>();
    private final java.util.Map<EntityInstance, java.util.Set<java.io.File>> fEntityFiles =
            new java.util.HashMap<EntityInstance, java.util.Set<java.io.File>>();
    /** Adds files, or a root entity (a file set of classes has one: the library). */
    public void add(Object a0) {
        java.util.Set<java.io.File> old = getFiles();
        addItem(a0);
        fireFilesChanged(old);
    }
    private final java.beans.PropertyChangeSupport fChangeSupport = new java.beans.PropertyChangeSupport(this);
    /** Tells the listeners the set's files before and after a change (each a set of their own). */
    private void fireFilesChanged(java.util.Set<java.io.File> old) {
        java.util.Set<java.io.File> now = getFiles();
        if (!now.equals(old)) { fChangeSupport.firePropertyChange("files", old, now); }
    }
    private void addItem(Object a0) {
        if (a0 instanceof EntityInstance) {
            fRootEntities.add((EntityInstance) a0);
        } else if (a0 instanceof java.util.Collection) {
            for (Object file : (java.util.Collection<?>) a0) { addItem(file); }
        } else if (a0 instanceof java.io.File) {
            fFiles.add((java.io.File) a0);
        }
    }
    public void addPropertyChangeListener(Object a0) {
        if (a0 instanceof java.beans.PropertyChangeListener) { fChangeSupport.addPropertyChangeListener((java.beans.PropertyChangeListener) a0); }
    }
    public int getCurrentCount() { return fFiles.size(); }
    public <R> R getCustomData(Object a0) { return null; }
    private final FileSetDefinition fDefinition;
    public FileSetInstance() { this(null); }
    /** A file set of this definition (its key). */
    public FileSetInstance(FileSetDefinition definition) { fDefinition = definition; }
    public FileSetDefinition getDefinition() { return fDefinition; }
    /** The set's files, as a set of the caller's own. */
    /** The entities (classes) the file belongs to: none, as nothing in this build puts a file in one. */
    public java.util.Set<ReadableEntityInstance> getEntityInstances(java.io.File file) {
        java.util.Set<ReadableEntityInstance> entities = new java.util.LinkedHashSet<ReadableEntityInstance>();
        for (java.util.Map.Entry<EntityInstance, java.util.Set<java.io.File>> entry : fEntityFiles.entrySet()) {
            if (entry.getValue().contains(file)) { entities.add(entry.getKey()); }
        }
        return entities;
    }
    /** The set holds its files alone, in no entities. */
    public java.util.List<EntityInstance> getRootEntities() { return new java.util.ArrayList<EntityInstance>(fRootEntities); }
    public java.util.List<EntityInstance> getChildren(ReadableEntityInstance entity) {
        java.util.List<EntityInstance> children = fChildren.get(entity);
        return children == null ? new java.util.ArrayList<EntityInstance>() : new java.util.ArrayList<EntityInstance>(children);
    }
    public java.util.Set<java.io.File> getFilesForEntity(ReadableEntityInstance entity) {
        java.util.Set<java.io.File> files = fEntityFiles.get(entity);
        return files == null ? new java.util.LinkedHashSet<java.io.File>() : new java.util.LinkedHashSet<java.io.File>(files);
    }
    public void addChild(EntityInstance parent, EntityInstance child) {
        fChildren.computeIfAbsent(parent, k -> new java.util.ArrayList<EntityInstance>()).add(child);
    }
    /** Takes the child entity, and its files, out of the set. */
    public void removeEntity(EntityInstance parent, EntityInstance child) {
        java.util.List<EntityInstance> children = fChildren.get(parent);
        if (children != null) { children.remove(child); }
        java.util.Set<java.io.File> files = fEntityFiles.remove(child);
        if (files != null) { fFiles.removeAll(files); }
    }
    /** Adds the files to the set, as the entity's. */
    public void add(EntityInstance entity, java.util.Collection<java.io.File> files) {
        fFiles.addAll(files);
        fEntityFiles.computeIfAbsent(entity, k -> new java.util.LinkedHashSet<java.io.File>()).addAll(files);
    }
    /** Takes the entity's files out of the set. */
    public void remove(EntityInstance entity, java.util.Collection<java.io.File> files) {
        java.util.Set<java.io.File> own = fEntityFiles.get(entity);
        if (own != null) { own.removeAll(files); }
        fFiles.removeAll(files);
    }
    public java.util.Set<java.io.File> getFiles() { return new java.util.LinkedHashSet<java.io.File>(fFiles); }
    public boolean isEmpty() { return fFiles.isEmpty(); }
    /** The bytes of the set's files as they are now. */
    public long getSizeEstimate() {
        long size = 0;
        for (java.io.File file : fFiles) { size += file.length(); }
        return size;
    }
    public static boolean isCustomDataChange(Object a0) { return false; }
    public void remove(Object a0) {
        java.util.Set<java.io.File> old = getFiles();
        if (a0 instanceof java.util.Collection) {
            fFiles.removeAll((java.util.Collection<?>) a0);
        } else {
            fFiles.remove(a0);
        }
        fireFilesChanged(old);
    }
    public void removePropertyChangeListener(Object a0) {
        if (a0 instanceof java.beans.PropertyChangeListener) { fChangeSupport.removePropertyChangeListener((java.beans.PropertyChangeListener) a0); }
    }
    public <R> R replaceAll(Object a0) { return null; }
    public void setCustomData(Object a0, Object a1) { }
    public String validateAdd(Object a0) { return null; }
}
