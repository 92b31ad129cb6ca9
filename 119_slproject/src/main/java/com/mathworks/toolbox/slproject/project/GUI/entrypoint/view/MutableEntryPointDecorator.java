/*
 * Forwards every MutableEntryPoint call to an inner entry point, which substitute can swap at
 * runtime. Getters return the inner object's values. Most setters return this decorator rather
 * than the inner object, so chained calls keep passing through the decorator and any subclass
 * overrides.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;

import java.io.File;
import java.util.Collection;

import javax.swing.Icon;

public class MutableEntryPointDecorator implements MutableEntryPoint {

    /**
     * The field is volatile so that a substitute made on one thread is seen by calls on other
     * threads. Each method reads the field once, so a call racing with substitute acts wholly on
     * either the old or the new entry point.
     */
    private volatile MutableEntryPoint fEntryPointDefinition;

    public MutableEntryPointDecorator(MutableEntryPoint entryPoint) {
        fEntryPointDefinition = entryPoint;
    }

    /**
     * Only the reference is replaced; nothing is copied across, so values set on the old entry
     * point stay with it and all later calls go to the new one.
     */
    public void substitute(MutableEntryPoint updatedEntryPoint) {
        this.fEntryPointDefinition = updatedEntryPoint;
    }

    public MutableEntryPoint setType(EntryPointType type) {
        fEntryPointDefinition.setType(type);
        return this;
    }

    public String getUUID() {
        return fEntryPointDefinition.getUUID();
    }

    public MutableEntryPoint setGroup(EntryPointGroup group) {
        return fEntryPointDefinition.setGroup(group);
    }

    public EntryPointType getType() {
        return fEntryPointDefinition.getType();
    }

    public MutableEntryPoint setName(String shortTitle) {
        fEntryPointDefinition.setName(shortTitle);
        return this;
    }

    public String getName() {
        return fEntryPointDefinition.getName();
    }

    public MutableEntryPoint setIcon(Icon icon) {
        fEntryPointDefinition.setIcon(icon);
        return this;
    }

    public File getFile() {
        return fEntryPointDefinition.getFile();
    }

    public MutableEntryPoint setFile(File file) {
        fEntryPointDefinition.setFile(file);
        return this;
    }

    public boolean isVisible() {
        return fEntryPointDefinition.isVisible();
    }

    public MutableEntryPoint setIsVisible(boolean isVisible) {
        fEntryPointDefinition.setIsVisible(isVisible);
        return this;
    }

    public EntryPointGroup getGroup() {
        return fEntryPointDefinition.getGroup();
    }

    public Icon getIcon() {
        return fEntryPointDefinition.getIcon();
    }

    @Override
    public String getExtensionData(String key) {
        return fEntryPointDefinition.getExtensionData(key);

    }

    @Override
    public Collection<String> getExtensionKeys() {
        return fEntryPointDefinition.getExtensionKeys();
    }

    @Override
    public void removeExtensionData(String key) {
        fEntryPointDefinition.removeExtensionData(key);
    }

    @Override
    public void setExtensionData(String key, String value) {
        fEntryPointDefinition.setExtensionData(key, value);
    }
}
