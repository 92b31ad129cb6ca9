package com.mathworks.toolbox.coder.app.ide;

import java.awt.Component;

import javax.swing.JComponent;

@Deprecated
public interface IDELayout {
    /**
     * Gets the editor.
     *
     * @return the code pane editor view
     */
    public Component getEditorComponent();

    /**
     * Gets the output area.
     *
     * @return the code pane output pane view
     */
    public Component getOutputAreaComponent();

    /**
     * Gets the file sidebar.
     *
     * @return the file panel sidebar view
     */
    public Component getFileSetSidebarComponent();

    /**
     * Resets the layout and all components to their default settings and components.
     */
    public void useDefaultLayout();

    /**
     * Resets the code pane layout and components to their default settings.
     *
     * @return a component containing the default layout
     */
    public Component useDefaultCodePaneLayout();

    /**
     * Creates the code pane containing the editor and the log.
     *
     * @param editor    the code pane editor component
     * @param logOutput the code pane log component
     * @return a component containing the editor and log components
     */
    public JComponent createCodePane(Component editor, Component logOutput);

    /**
     * Creates a new primary split pane containing two components.
     *
     * @param left  the left component
     * @param right the right component
     * @return the split pane
     */
    public JComponent createPrimarySplitPane(Component left, Component right);

    /**
     * Creates a secondary split pane containing two components.
     *
     * @param left  the left component
     * @param right the right component
     * @return the split pane
     */
    public JComponent createSecondarySplitPane(Component left, Component right);

    /**
     * The parameter controls whether the milestone sequence is shown.
     */
    void setShowMilestoneSequence(boolean showProgress);

    void setCustomConfigurationView(Component view);

    /**
     * Sets the component used as the layout's root.
     */
    void setRootComponent(Component code);
}
