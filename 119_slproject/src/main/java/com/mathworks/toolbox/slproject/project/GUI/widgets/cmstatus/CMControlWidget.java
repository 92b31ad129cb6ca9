/*
 * Builds a scrollable panel of source control controls: the given project buttons, then the action
 * widgets that the internal interactor supplies through a customization factory tied to the
 * project interactor's monitor dispatcher. The constructor copies the buttons and fills the
 * factory. Then layoutPanel creates an inner ButtonsPanel that stacks one group of buttons
 * followed by the action widgets, split into groups. dispose clears both this panel and the inner
 * panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus;

import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.ContentsPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.layout.StackingLayoutManager;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectButton;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cmcustomizations.ProjectCMCustomizationWidgetFactory;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;

public class CMControlWidget extends ScrollableJPanel
{
    /**
     * Own copy of the buttons passed in, so later changes to the caller's collection do not alter
     * the layout; it is read every time a ButtonsPanel is built.
     */
    private final Collection<ProjectButton> fButtons = new ArrayList<>();

    private final ProjectCMCustomizationWidgetFactory fProjectCMCustomizationWidgetFactory;

    /**
     * Gap passed to the stacking layout and to each ContentsPanel.
     */
    private static final int MARGIN = 5;

    /**
     * Null until the first layoutPanel call, then replaced on each later call.
     */
    private JPanel fButtonsPanel;

    /**
     * Creates CMControlWidget
     * @param internalCMInteractor - the CM interactor
     * @param enabledButtons - The enabled buttons
     */
    public CMControlWidget(ProjectCMInteractor projectCMInteractor,
                           InternalCMInteractor internalCMInteractor,
                           Collection<ProjectButton> enabledButtons)
    {
        for (ProjectButton button : enabledButtons) {
            fButtons.add(button);
        }

        fProjectCMCustomizationWidgetFactory =
            new ProjectCMCustomizationWidgetFactory(projectCMInteractor.getCMMonitorDispatcher());

        // Must run before layoutPanel so that whatever the interactor adds to the factory is
        // present when ButtonsPanel reads getActionWidgets.
        internalCMInteractor.buildCustomActions(fProjectCMCustomizationWidgetFactory);

        layoutPanel();
    }

    public void dispose()
    {
        emptyAllPanels();
    }

    private void emptyAllPanels()
    {
        removeAll();
        // removeAll above has already detached the inner panel from this one; clearing the inner
        // panel as well releases the buttons and action widgets it holds.
        if (fButtonsPanel != null)
            fButtonsPanel.removeAll();
    }

    public void layoutPanel()
    {
        // Removing the old panel lets layoutPanel be called again to rebuild from the current
        // buttons and factory widgets without adding a second copy.
        if (fButtonsPanel != null) {
            remove(fButtonsPanel);
        }
        fButtonsPanel = new ButtonsPanel();
        setLayout(new BorderLayout());
        add(fButtonsPanel, BorderLayout.CENTER);

        revalidate();
    }

    private class ButtonsPanel extends MJPanel
    {
        ButtonsPanel()
        {
            this.setOpaque(false);
            layoutButtons();
        }

        private void layoutButtons()
        {
            setLayout(new StackingLayoutManager(MARGIN));
            Collection<ContentsPanel> panels = new ArrayList<>();

            // The project buttons all go into one leading group, which is skipped when there are
            // none.
            if (!fButtons.isEmpty()) {
                ContentsPanel currentContentPanel = new ContentsPanel(MARGIN);
                panels.add(currentContentPanel);

                for (ProjectButton button : fButtons) {
                    currentContentPanel.addWidget(button);
                }
            }
            ContentsPanel currentContentPanel = new ContentsPanel(MARGIN);
            for (ComponentBuilder builder : fProjectCMCustomizationWidgetFactory.getActionWidgets()) {
                // A builder with no component acts as a separator: it closes the current group and
                // opens a new one. For widgets A, separator, B, C the groups are [A] and [B, C].
                if (builder.getComponent() == null) {
                    panels.add(currentContentPanel);
                    currentContentPanel = new ContentsPanel(MARGIN);
                    continue;
                }

                currentContentPanel.addWidget(builder);
            }
            // The last group is always added, even when empty. Empty groups also come from a
            // leading separator or from two separators in a row.
            panels.add(currentContentPanel);

            for (ContentsPanel panel: panels) {
                add(panel, BorderLayout.NORTH);
            }
        }
    }
}
