package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdGroupbox;
import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

///////////////////////////////////////////////////////////////////////////
/**
 * The main purpose of this class is to provide a display panel consisting of
 * a tree for displaying model hierarchy. And this tree can then be 
 * expanded for each model.
 * <em> Superclass </em>
 *   StateBroadcastingCmdGroupbox
 */
///////////////////////////////////////////////////////////////////////////
public class DataHierarchyPanel extends StateBroadcastingCmdGroupbox {

    ///////////////////////////////////////////////////////////////////////////
    /** Constructor method. */
    ///////////////////////////////////////////////////////////////////////////
    public DataHierarchyPanel() {
        // The title must be static to be used in the super() call. sRes is declared above
        // fPanelTitle, and static initializers run in text order, so moving fPanelTitle above sRes
        // would make getString run on a null bundle.
        super(fPanelTitle, 1);

        // Construct the Data Hierarchy panel.
        construct();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    /// Construct the widget.
    private void construct() {

        // Using a Border layout within this panel.
        setLayoutManager(new BorderLayout());
        // The button row is left-aligned and sits above the tree.
        StateBroadcastingCmdPanel plannerButtonPanel = new StateBroadcastingCmdPanel(new FlowLayout(FlowLayout.LEFT));

        // Tree widget in the data-hierarchy panel.
        fHierarchyWidget = new DataHierarchyWidget();

        // Control masks and links for referenced object buttons.
        fMasksLinksGroup = new MasksLinksControlButtonGroup();

        // Place the masks and links button panel at the top of the data-hierarchy panel.
        plannerButtonPanel.setInsets(new Insets(0, 0, 5, 0));
        // The masks/links buttons are wrapped in a panel with a 5-pixel bottom inset, separating
        // them from the tree.
        plannerButtonPanel.add(fMasksLinksGroup);

        add(plannerButtonPanel, BorderLayout.NORTH);
        // The tree takes the center, so it receives all remaining space when the panel is resized.
        add(fHierarchyWidget, BorderLayout.CENTER);
    }

    /////////////////////////////////////////////////////////////
    /// The local resource bundle.
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
    
    /////////////////////////////////////////////////////////////
    /// Panel title from the resource bundle.
    private static final String fPanelTitle = sRes.getString("string.DataHierarchy");

    /// Private data items.
    private DataHierarchyWidget fHierarchyWidget;
    private MasksLinksControlButtonGroup fMasksLinksGroup;

}
