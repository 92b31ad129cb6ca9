/*
 * Builds a tabbed pane with one tab for each param set that is not always invisible, each tab
 * showing a ParamSetPanel made for it. A panel that has no scroll pane inside it is wrapped in a
 * transparent, borderless one. Callers can append more tabs with addTab; dispose releases only the
 * ParamSetPanels built here.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

public class TabbedParamSetPanel implements ProjectComponent {
    JTabbedPane fTabbedSet = new MJTabbedPane();
    List<ParamSetPanel> fParamSetPanels;

    public TabbedParamSetPanel(Project project, List<ParamSet> paramSetList) {
        fTabbedSet.setName("Step.TabbedPane");
        fTabbedSet.setAutoscrolls(true);
        fParamSetPanels = new ArrayList<>();
        for (ParamSet paramSet : paramSetList) {
            // Param sets that are always invisible get neither a tab nor a panel, so tab indices
            // can differ from indices in the list.
            if (!Configuration.isAlwaysInvisible(paramSet)) {
                ParamSetPanel paramSetPanel = new ParamSetPanel(project, paramSet, false, true, new ArrayList<>(0));
                fParamSetPanels.add(paramSetPanel);
                // Wrapping only when no JScrollPane is found inside keeps scroll panes from being
                // nested within one tab.
                if (TreeUtils.findComponent(paramSetPanel.getComponent(), JScrollPane.class) == null) {
                    JScrollPane tscrollPane = new MJScrollPane(paramSetPanel.getComponent());
                    // Make sure the scroll pane background matches our theme.
                    tscrollPane.getViewport().setOpaque(false);
                    tscrollPane.setOpaque(false);
                    tscrollPane.setBorder(null);
                    fTabbedSet.addTab(paramSet.getName(), tscrollPane);
                } else {
                    fTabbedSet.addTab(paramSet.getName(), paramSetPanel.getComponent());
                }
            }
        }
    }

    public void addTab(@NotNull String tabName, @NotNull Component component) {
        fTabbedSet.addTab(tabName, component);
    }

    @Override
    public Component getComponent() {
        return fTabbedSet;
    }

    @Override
    public void dispose() {
        // Components added through addTab are not tracked, so they are not disposed here.
        for (ParamSetPanel panel : fParamSetPanels) {
            panel.dispose();
        }
    }
}
