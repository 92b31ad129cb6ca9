/*
 * Contract an authoring panel meets for its host: binding to a project, exposing its component,
 * closing, refreshing outputs, adding or removing class methods by file, and taking support
 * package data keyed by string.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.deployment.widgets.SupportPackageData;
import com.mathworks.project.impl.model.Project;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

public interface DeploytoolAuthoringPanel {
    public void setConfiguration(Project theConfig);
    public Component getComponent();
    public void close();
    public void refreshOutputs();
    public void addMethodToClassTable(File type, String fileName);
    public void removeMethodFromClass(List<File> selectedFiles, String type);
    public void updateSupportPackageData(Map<String, SupportPackageData> dataMap);
}
