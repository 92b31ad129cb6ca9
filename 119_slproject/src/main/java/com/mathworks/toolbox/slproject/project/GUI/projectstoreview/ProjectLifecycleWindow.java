/*
 * A frame that hosts a ProjectLifecycleWidget for the singleton project store with no project
 * manager, so every store event rebuilds its rows. The widget's close action disposes the frame
 * and its show action does nothing.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectstoreview;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ProjectLifecycleWindow extends MJFrame {

    private final ProjectLifecycleWidget fWidget;

    private ProjectLifecycleWindow(ProjectStore store) {
         this.fWidget = ProjectLifecycleWidget.createInstanceFor(store, null, new Runnable() {
             public void run() {
                 dispose();
             }
         }, new Runnable() {
             public void run() {
             }
         });
         setLayout(new BorderLayout());
         this.add(fWidget.getComponent(), BorderLayout.CENTER);
    }

    public static ProjectLifecycleWindow create() {
        ProjectStore store = SingletonProjectStore.getInstance();
        ProjectLifecycleWindow window = new ProjectLifecycleWindow(store);
        // Fixed at 500 by 500 pixels and kept above other windows.
        window.setSize(new Dimension(500, 500));
        window.setAlwaysOnTop(true);

        window.show();
        return window;
    }

    @Override
    public void dispose() {
        // The widget is disposed first so its store listener is removed before the frame goes.
        fWidget.dispose();
        super.dispose();
    }
}
