/*
 * Builds a Swing panel where the user picks a CM adapter, sees that adapter's description, and
 * reloads the project with it. One CMAdapterSwitcher is shared by the three parts. The selection
 * control is built on that switcher, and the description widget and the reload button each
 * register a CMAdapterSelectionListener with it. A selection therefore reaches the other two parts
 * through the switcher, not through direct calls between widgets. The reload button then asks the
 * switcher to load the project with the adapter it holds. The class is annotated for Event
 * Dispatch Thread access only.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

@ThreadCheck( access= OnlyEDT.class )
public class CMAdapterSwitchingPanel {
    /**
     * Shared source of the selected adapter: the sub-widgets register listeners on it, and the
     * reload action calls it.
     */
    private final CMAdapterSwitcher fCMAdapterSwitcher;
    private final JPanel fPanel;

    public CMAdapterSwitchingPanel(CMAdapterSwitcher aCMAdapterSwitcher) {
        fCMAdapterSwitcher = aCMAdapterSwitcher;
        fPanel = new MJPanel();
        // Runs after fPanel is assigned, because the GroupLayout is attached to fPanel and the
        // reload handler reaches it through getComponent.
        buildUI();
    }

    public
    JComponent getComponent() {
        return fPanel;
    }

    private
    void buildUI() {
        final JComponent selectorPanel = buildAdapterSelector();
        final JComponent descriptionPanel = buildAdapterDescriptionWidget();
        final JComponent reloadButton = buildReloadButton();
        // The button stays disabled until the first selectionEvent. The listener below only ever
        // enables it, so once enabled it stays enabled for the life of the panel.
        reloadButton.setEnabled(false);  // initial state
        reloadButton.setName( "cmAdapterSwitcher.reloadButton" );
        fCMAdapterSwitcher.addListener(new CMAdapterSelectionListener() {
            // Allow the user to reload the project once an adapter has been selected.
            public void selectionEvent(InternalCMAdapterFactory aCMAdapterFactory) {
                reloadButton.setEnabled(true);
            }
        });
        final MJMultilineLabel instructions = new MJMultilineLabel( SlProjectResources.getString( "ui.cmInfoPanel.AdapterSwitcher.Instructions" ), true );


        // Format the UI components
        final GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        // The instructions label has minimum 0, preferred -2 (GroupLayout.PREFERRED_SIZE) and
        // maximum Integer.MAX_VALUE, so it can shrink to nothing or stretch across the full width.
        // The selector and reload button sit side by side in one row.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent( instructions, 0, -2, Integer.MAX_VALUE )
                .addGroup(layout.createSequentialGroup()
                        .addComponent(selectorPanel)
                        .addComponent(reloadButton))
                .addComponent(descriptionPanel)
        );
        // Top to bottom: the instructions at their fixed preferred height, a related gap, the
        // selector and button row, another related gap, then the description.
        layout.setVerticalGroup(layout.createSequentialGroup()
                        .addComponent( instructions, -2, -2, -2 )
                        .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
                        .addGroup(layout.createParallelGroup()
                                .addComponent(selectorPanel)
                                .addComponent(reloadButton))
                        .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
                .addComponent(descriptionPanel)
        );
    }

    private
    JComponent buildAdapterSelector() {
        // Built on the same switcher, so a choice made here fires the listeners registered in
        // buildUI and in the description widget.
        final CMAdapterSelectionControl selectionControl = new CMAdapterSelectionControl(fCMAdapterSwitcher);
        return selectionControl.getComponent();
    }

    private
    JComponent buildAdapterDescriptionWidget() {
        final CurrentlySelectedAdapterDescription descriptionControl = new CurrentlySelectedAdapterDescription();
        // set both subscribes to later selections and fills in the text for whatever factory is
        // already selected.
        descriptionControl.set(fCMAdapterSwitcher);
        return descriptionControl.getComponent();
    }

    private
    JComponent buildReloadButton() {
        JButton button = new MJButton(SlProjectResources.getString("ui.cmInfoPanel.AdapterSwitcher.ReloadProject"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Errors from loading go to a handler generated for this panel's component.
                fCMAdapterSwitcher.loadProjectUsingSetAdapter(ProjectExceptionHandler.generateCompUtilsHandler(getComponent()));
            }
        });
        return button;
    }
}
