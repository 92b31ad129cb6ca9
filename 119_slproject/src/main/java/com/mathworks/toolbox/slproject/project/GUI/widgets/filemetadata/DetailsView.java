package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.DetailViewer;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectFileTable;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>Accepts entries and sets up a view of the contained file. Asynchronously, if necessary, getting
 * the required information.</p>
 */
public class DetailsView implements ComponentBuilder {

    //Strings
    public static String DESCRIPTION_NAME = "DetailsPanelDescription";

    //Fields
    private final ProjectFileTable fFileTable;
    private final JPanel fPanel;
    private final JPanel fNoDetailsPanel;
    private final JPanel fNoSelectionPanel;
    private FileSystemEntry fCurrentEntry;

    /**
     * <p>Create the DetailsViewer.</p>
     * @param fileTable
     */
    public DetailsView(ProjectFileTable fileTable) {
        this.fFileTable = fileTable;
        this.fPanel = new MJPanel(new BorderLayout());

        fPanel.setBackground(Color.WHITE);
        fPanel.setOpaque(true);

        // Both message panels are built once and reused. insert removes whatever is shown before
        // adding, so the same instance can be shown again later.
        this.fNoDetailsPanel = DetailViewer.createMessagePanel(ExplorerResources.getString("detailviewer.nodetails"));
        this.fNoSelectionPanel = DetailViewer.createMessagePanel(ExplorerResources.getString("detailviewer.noselection"));
    }

    /**
     * <p>Display the details of the current file, if any.</p>
     * @param entry
     */
    public void setFile(final FileSystemEntry entry) {
        fCurrentEntry = entry;
        // Null means no selection, which is shown at once without any asynchronous lookup.
        if (entry == null) {
            // No file selected
            insert(fNoSelectionPanel);
        } else {
            // Get the detail panel asynchronously.
            fFileTable.getDecorationAsynchronously(entry, CoreFileDecoration.DETAIL_PANEL, new ParameterRunnable<DetailPanel>() {
                @Override
                public void run(DetailPanel detailPanel) {
                    // Ignore a result for an entry that is no longer the current one.
                    if (entry != fCurrentEntry) {
                        return;
                    }
                    // A DetailPanel whose component is null counts as no panel, so the description
                    // fallback applies.
                    if ((detailPanel != null) && (detailPanel.getComponent() != null)) {
                        // There is a detail panel defined
                        JComponent insertComponent = detailPanel.getComponent();
                        // Non-opaque so the white, opaque fPanel behind it shows through.
                        insertComponent.setOpaque(false);
                        insertComponent.setBackground(Color.WHITE);
                        if (detailPanel.isScrollBarNeeded()) {
                            // Add a scroll bar to the component
                            JScrollPane scrollPane = new MJScrollPane(insertComponent);
                            scrollPane.setBorder(BorderFactory.createEmptyBorder());
                            // Both the scroll pane and its viewport must be non-opaque; an opaque
                            // viewport would paint its own background over the white panel.
                            scrollPane.setOpaque(false);
                            scrollPane.getViewport().setOpaque(false);
                            insertComponent = scrollPane;
                        }
                        insert(insertComponent);
                    } else {
                        // There is no DetailPanel defined, so fall back to the description.
                        String description = (String) fFileTable.getDecoration(entry, CoreFileDecoration.DESCRIPTION);
                        // An empty description is treated like a missing one, so the no-details
                        // message appears instead of a blank text area.
                        if (description == null || description.isEmpty()) {
                            // there is no description either
                            setNoDetails();
                        } else {
                            // Set a text description of the file
                            setDetailsString(description);
                        }
                    }
                }
            });
        }
    }

    /**
     * <p>Put the string in a text area and make it the new view.</p>
     * @param detailsString
     */
    private void setDetailsString(String detailsString) {
        MJTextArea area = new MJTextArea();
        area.setName(DESCRIPTION_NAME);
        // Borrows a label's default font so the description matches label text rather than the
        // text area's default font.
        area.setFont(new MJLabel().getFont());
        area.setText(detailsString);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // Puts the caret back at the start of the text so the view begins at the first line.
        area.setCaretPosition(0);
        insert(area);
    }

    /**
     * <p>There are no details.</p>
     */
    private void setNoDetails() {
        insert(fNoDetailsPanel);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * <p>Insert the given component in to the main panel.</p>
     * @param component
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void insert(JComponent component) {
        // Clearing first keeps exactly one component in the centre. A container whose children
        // change while displayed needs revalidate and repaint to show the change.
        fPanel.removeAll();
        fPanel.add(component, BorderLayout.CENTER);
        fPanel.revalidate();
        fPanel.repaint();
    }

    /**
     * <p>Get a details view for the given project file table.</p>
     * @param projectFileTable
     * @return
     */
    public static DetailsView provideFor(ProjectFileTable projectFileTable) {
        return new DetailsView(projectFileTable);
    }
}
