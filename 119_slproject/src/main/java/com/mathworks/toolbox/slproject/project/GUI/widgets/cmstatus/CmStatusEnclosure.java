/*
 * Places a caller's component above a shaded bottom panel that holds a CMStatusPanel, inside a
 * minimizable split enclosure whose header names the source control system. The public constructor
 * builds the parts through the private one, using a pref from createAmnesticPref, and then applies
 * the initial control set. setCMControlSet updates the header and enabled state and then hands the
 * control set to the status panel. dispose disposes only that panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus;

import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectShadedPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.CMPanelMinimizedPref;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

@ThreadCheck(access = OnlyEDT.class)
public class CmStatusEnclosure implements Disposable
{
    private final CFTSplitPaneLabel fHeaderLabel;
    private final MinimizableEnclosure fEnclosure;
    private final CMStatusPanel fCMStatusPanel;

    /**
     * Builds every field before anything uses it, which the setCMControlSet call in the public
     * constructor depends on.
     */
    private CmStatusEnclosure(final JComponent firstComponent,
                              final CMPanelMinimizedPref minimizedPref,
                              boolean displayProgress)
    {
        fCMStatusPanel = new CMStatusPanel(displayProgress);

        JPanel bottomPanel = new ProjectShadedPanel(new BorderLayout());
        bottomPanel.add(fCMStatusPanel, BorderLayout.CENTER);

        fHeaderLabel = new CFTSplitPaneLabel();
        fHeaderLabel.setIcon(SlProjectIcons.getIcon("icon.tree.node.info.cm"));

        // Passed to the enclosure as its divider percentage.
        final double DIVIDER_PERCENTAGE = 0.75;
        fEnclosure = new MinimizableEnclosure(firstComponent,
                                              bottomPanel,
                                              fHeaderLabel,
                                              DIVIDER_PERCENTAGE,
                                              minimizedPref);
        // Gives the split pane a fixed name.
        fEnclosure.setSplitPaneName("SourceControlEnclosure");
    }

    public CmStatusEnclosure(JComponent firstComponent,
                             ProjectCMControlSet projectCMControlSetOption,
                             boolean displayProgress)
    {
        this(firstComponent, CMPanelMinimizedPref.createAmnesticPref(), displayProgress);
        // A null control set is accepted; it leaves the enclosure disabled and this class never
        // sets header text for it.
        setCMControlSet(projectCMControlSetOption);
    }

    public void dispose()
    {
        fCMStatusPanel.dispose();
    }

    public JComponent getComponent()
    {
        return fEnclosure.getComponent();
    }

    public void setCMControlSet(ProjectCMControlSet projectCMControlSet)
    {
        // Header and enabled state are updated before the status panel is. For a null control set,
        // getCMInteractor is never called.
        updateHeaderAndVisibility(projectCMControlSet == null ? null : projectCMControlSet.getCMInteractor());
        fCMStatusPanel.set(projectCMControlSet);
    }

    public void updateHeaderAndVisibility(InternalCMInteractor cmInteractor)
    {
        setHeaderLabel(cmInteractor);
        // A null interactor disables the enclosure. The header keeps its previous text, because
        // setHeaderLabel ignores null.
        fEnclosure.setEnabled(cmInteractor != null);
    }

    private void setHeaderLabel(InternalCMInteractor cmInteractor)
    {
        if (cmInteractor != null) {
            // The header text comes from the "ui.label.cmStatus" resource, filled in with the
            // interactor's system name.
            fHeaderLabel.setText(SlProjectResources.getString("ui.label.cmStatus",
                                                              cmInteractor.getSystemName()));
        }
    }
}
