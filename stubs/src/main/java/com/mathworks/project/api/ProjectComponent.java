package com.mathworks.project.api;

import java.awt.Component;

/** Stand-in for the host's deployment project framework (ProjectComponent): a panel of a project view. */
public interface ProjectComponent {
    Component getComponent();

    void dispose();
}
