/*
 * Shows the manual follow-up actions left after an upgrade, above a button that runs the supplied
 * close action to view the report. The constructor builds the fixed outer layout once.
 * refreshManualActions can be called repeatedly to rebuild the inner panel from a list of final
 * actions: it builds the action component through DelegateActionFactory and wraps it in a scroll
 * pane. customizeDialog makes the hosting dialog resizable, gives it a title, centres it, and
 * gives it the same close action as the button.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions.DelegateActionFactory;
import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class UpgradeManualActionsWidget implements UpgradeWidget
{
    private final JPanel fPanel;
    /**
     * Container whose children and layout are replaced on every refresh; the outer layout refers
     * only to this container, so it never needs rebuilding.
     */
    private final JPanel fSameTypeActionPanels;
    private final Runnable fCloseAction;

    public UpgradeManualActionsWidget(final Runnable closeAction)
    {
        fCloseAction = closeAction;
        fPanel = new MJPanel();

        final GroupLayout fPanelLayout = new GroupLayout(fPanel);
        fPanel.setLayout(fPanelLayout);
        fPanelLayout.setAutoCreateGaps(true);
        fPanel.setBorder(null);
        fPanel.setName("upgrade.widget.manualActions");

        fSameTypeActionPanels = new MJPanel();
        fSameTypeActionPanels.setName("upgrade.manualActions.panels");
        fSameTypeActionPanels.setBorder(null);

        final JButton closeReportButton = createContinueButton(closeAction);
        closeReportButton.setName("upgrade.manualActions.closeButton");

        // A minimum of 0 and a maximum of Short.MAX_VALUE let the action area shrink or stretch
        // with the dialog width, while the elastic gap keeps the button on the right.
        fPanelLayout.setHorizontalGroup(fPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fSameTypeActionPanels, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addGroup(fPanelLayout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(closeReportButton))
        );

        fPanelLayout.setVerticalGroup(fPanelLayout.createSequentialGroup()
                .addComponent(fSameTypeActionPanels)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(closeReportButton)
        );
    }

    /**
     * The new action component is built before the old content is removed. A new GroupLayout is
     * installed each time so the layout describes only the new scroll pane.
     */
    public void refreshManualActions(final ProjectManagementSet projectSet, final List<? extends FinalAction<?>> finalActions)
    {
        final JComponent componentPanel = createSameTypeFinalActionPanels(finalActions, projectSet);
        fSameTypeActionPanels.removeAll();
        final GroupLayout sameTypeActionGroupLayout = new GroupLayout(fSameTypeActionPanels);
        fSameTypeActionPanels.setLayout(sameTypeActionGroupLayout);
        sameTypeActionGroupLayout.setAutoCreateGaps(true);

        // The scroll pane keeps a long list of actions from growing the dialog without limit.
        final JScrollPane componentScrollPane =  new MJScrollPane(componentPanel);
        componentScrollPane.setBorder(null);

        sameTypeActionGroupLayout.setHorizontalGroup(sameTypeActionGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(componentScrollPane, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        );
        sameTypeActionGroupLayout.setVerticalGroup(sameTypeActionGroupLayout.createSequentialGroup()
                .addComponent(componentScrollPane)
        );
        // Both the inner and the outer panel are revalidated and repainted because their content
        // changes after they may already have been laid out and shown.
        fSameTypeActionPanels.revalidate();
        fSameTypeActionPanels.repaint();

        fPanel.revalidate();
        fPanel.repaint();
    }

    /**
     * @return UpgradeManualActionsWidget's component.
     */
    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    @Override
    public void customizeDialog(final DialogManager dialogManager)
    {
        dialogManager.makeResizable(true);
        // Closing the dialog runs the same action as the button, so both routes lead to the same
        // place.
        dialogManager.setCloseAction(fCloseAction);
        dialogManager.setTitle(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.manualActions"));
        dialogManager.center();
    }

    private JComponent createSameTypeFinalActionPanels(List<? extends FinalAction<?>> finalActions, final ProjectManagementSet projectSet)
    {
        return new DelegateActionFactory().create(finalActions, projectSet);
    }

    /**
     * The runnable received here is the close action passed to the constructor; the button simply
     * runs it when pressed.
     */
    private JButton createContinueButton(final Runnable showReport)
    {
        final JButton continueButton = new MJButton(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.manualActions.viewReport"));
        continueButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                showReport.run();
            }
        });
        return continueButton;
    }
}
