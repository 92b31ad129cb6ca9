/*
 * Shows, in a JList of File entries, the external dependencies a project-from-file creator
 * reports. The list is filled when the widget is built and again on each call to refresh.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.creation.ProjectFromFileCreator;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Presents a list of external dependencies for a {@link com.mathworks.toolbox.slproject.project.creation.ProjectFromFileCreator}.
 *
 */
public class ExternalDependenciesListWidget implements ComponentBuilder, Disposable {

    private final ProjectFromFileCreator fProjectFromFileCreator;

    private final JList<File> fList = new JList<>();

    public ExternalDependenciesListWidget(final ProjectFromFileCreator fileCreator) {
        fProjectFromFileCreator = fileCreator;

        refresh();

        fList.setName("ExternalDependenciesJList");
    }

    public void refresh() {
        try {
            // The collection is copied into a Vector because setListData takes an array or a
            // Vector, and entries appear in the collection's iteration order.
            fList.setListData(new Vector<>(fProjectFromFileCreator.getExternalDependencies()));
        }
        catch (final ProjectException e) {
            // On failure the error is reported against the list, and the list is then emptied so
            // entries from an earlier refresh are not left on screen.
            ProjectExceptionHandler.handle(e, getComponent());
            fList.setListData(new File[0]);
        }
    }

    @Override
    public JComponent getComponent() {
        return fList;
    }

    @Override
    public void dispose() {}
}
