package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.slproject.project.GUI.canvas.multiclient.MProjectCanvas;
import com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient.ProjectCanvas;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * Finds a suitable parent for a Dialog by climbing up the component tree until
 * a ProjectCanvas or a showing Window is hit.
 */
public class ProjectRootComponentFinder {
    private final Component fComponent;
    
    /**
     * Static, so an override affects every finder on every thread. While it is set, the component
     * walk is skipped entirely. Passing null clears it.
     */
    private static volatile Component sOverride = null;
    
    /**
     * Construct an instance of this class, which can be used to find the 
     * best parent for a Dialog for the specified component, given the commonly used
     * technique of walking up the component tree until a 'root' component is hit.
     * @param component The component at the lowest level of the GUI tree for
     * a particular GUI component in the project
     */
    public ProjectRootComponentFinder(final Component component) {
        fComponent = component;
    }
    
    /**
     * Assuming this {@link ProjectRootComponentFinder}'s {@link Component} is part of a GUI
     * hierarchy, walk up that hierarchy until a component that makes a good parent component for a
     * {@code JDialog} is found.  If no such component is found, or this
     * {@link ProjectRootComponentFinder}'s {@link Component} was {@code null}, then this method
     * returns the MATLAB desktop's main frame.
     */
    public Component locateParent() {
        // Check for a parent component override
        if (sOverride != null) {
            return sOverride;
        }
        
        Component component = fComponent;
        // Walks from the given component outward. The first match wins, so the nearest canvas or
        // showing window is chosen over outer ones. A window that is not showing is passed over
        // and the walk continues upward.
        while (component != null) {
            if (component instanceof ProjectCanvas) {
                return component;
            } else if (component instanceof MProjectCanvas) {
                return component;
            } else if (component instanceof Window && ((Window)component).isShowing()) {
                return component;
            }
            
            component = component.getParent();
        }
        
        // Reached when fComponent is null or when no ancestor matched.
        return MatlabDesktopServices.getDesktop().getMainFrame();
    }
    
    /**
     * Assuming the specified {@link Component} is part of a GUI hierarchy, walk up that hierarchy
     * until a component that makes a good parent component for a {@code JDialog} is found.  If no
     * such component is found, or the specified {@link Component} is {@code null}, then this method
     * returns the MATLAB desktop's main frame.
     */
    public static Component locateParent(final Component component) {
        return new ProjectRootComponentFinder(component).locateParent();
    }
    
    /**
     * Set a component to use as the root component whenever parent components are requested.
     */
    public static void setOverride(final JComponent component) {
        sOverride = component;
    }
}
