package com.mathworks.toolbox.compiler.widgets;

import com.mathworks.deployment.filesetui.DefaultFileSetEditor;
import com.mathworks.deployment.filesetui.UIFileset;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.FileSetFilter;

import java.awt.Component;
import java.io.File;
import java.util.Set;

/**
 * A file set editor in a collapsible panel that uses a caller-supplied filter.
 */
public class CustomFileSetEditor implements ProjectComponent {

    private DefaultFileSetEditor fFileSetEditorPane;
    private TwistOpenPanel fFileSetDetailsPanel;
    private UIFileset fFileSet;
    private FileSetFilter fFilters;

    /**
     * Constructor.
     * @param header - The label header for the collapsible panel.
     * @param filter - The filter applied to the file set editor.
     * @param fileSet - The file set shown in the editor.
     */
    public CustomFileSetEditor(final String header, FileSetFilter filter, UIFileset fileSet) {
        fFileSet = fileSet;
        fFilters = filter;
        initializeComponents(header);
    }

    /**
     * Every other method uses the fields assigned here, so this must have run before any of them
     * is called.
     */
    public void initializeComponents(final String header) {
        MJUtilities.runOnEventDispatchThread (new Runnable() {
           @Override
           public void run() {
                fFileSetEditorPane = new DefaultFileSetEditor(fFileSet, fFilters);
                // The fileset definition key serves as the panel description.
                final String description = fFileSet.getDefinition().getKey();
                fFileSetDetailsPanel = new TwistOpenPanel(header, description, fFileSetEditorPane.getComponent(), false);
                fFileSetDetailsPanel.setOpaque(true);
                fFileSetDetailsPanel.setCustomBackground(ResourceUtils.FILESET_BACKGROUND);
                fFileSetDetailsPanel.setLineBorder();
                // Revalidates and repaints once the panel is fully configured.
                refreshAll();
           }
        });
    }

    @Override
    public Component getComponent() {
        return fFileSetDetailsPanel;
    }

    /**
     * Disposes the file set editor pane.
     */
    public void dispose() {
        // Only the editor pane is disposed; the surrounding panel is left as is.
        fFileSetEditorPane.dispose();

    }

    /**
     * Enables/disables the entire panel
     */
    public void setEnabled(boolean enable) {
        fFileSetDetailsPanel.setEnabled(enable);
    }

    /**
     * Sets the content of the file set editor pane
     * @param files - new files to put in the list
     */
    public void setData(final Set<File> files) {
        // Update on the EDT
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            // The editor pane is updated on the EDT, the same thread that created it.
            @Override
            public void run() {
                fFileSetEditorPane.setData(files);
            }
        });
    }

    /**
     * Refreshes the file set editor component, which should add any newly added files
     */
    public void refresh() {
        // Runs on the caller's thread, unlike setData.
        fFileSetEditorPane.refreshUI();
    }

    /**
     * Calls revalidate and repaint on the panel, refreshing everything
     */
    public void refreshAll() {
        fFileSetDetailsPanel.revalidate();
        fFileSetDetailsPanel.repaint();
    }

    /**
     * Returns the set of files in the editor pane
     * @return files
     */
    public Set<File> getData() {
        // Reads straight from the editor pane, without passing through the EDT.
        return fFileSetEditorPane.getData();
    }

    /**
     * Sets the tooltip on the file set editor pane
     * @param toolTip - tooltip contents to set
     */
    public void setToolTip(String toolTip) {
        fFileSetEditorPane.setToolTip(toolTip);
    }

    /**
     * Sets the label header of the file editor panel
     * @param header - heading to set
     */
    public void setHeaderLabel(String header) {
        fFileSetDetailsPanel.setCustomHeaderLabel(header);
    }
}
