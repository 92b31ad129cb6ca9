package com.mathworks.toolbox.coder.wfa.files;

import java.awt.Component;

/**
 * Receives the widget and suffix shown in the sidebar heading.
 */
public interface SidebarDecorationContext {

    /**
     * Sets the widget shown in the sidebar heading.
     *
     * @param headingWidget the heading widget
     */
    void setHeadingWidget(Component headingWidget);

    /**
     * Sets the suffix of the sidebar heading.
     *
     * @param label the suffix text
     */
    void setHeadingSuffix(String label);
}
