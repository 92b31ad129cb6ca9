package com.mathworks.toolbox.coder.proj.settingsui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.DynamicTargetAttribute;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.project.impl.settingsui.SettingsTabbedPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One shared settings window showing a tab for each visible non-workflow param set of the project.
 * Instances are created in invoke and released in close, both on the event dispatch thread.
 */
public class ProjectSettingsDialog {

    private final MJFrame fDialog;
    private final Project fProject;
    private final MJTabbedPane fTabs;
    private final MJButton fHelpButton;
    private final List<ParamSetPanel> fPanels;
    private final PropertyChangeListener fVisibilityChangeListener;
    private Component fFirstPanel;

    /**
     * Holds the one open dialog, or null when none is open. It is only read or written inside
     * runnables passed to runOnEventDispatchThread.
     */
    private static ProjectSettingsDialog sInstance;

    private ProjectSettingsDialog(final Project project) {
        assert project != null;
        // The target must have at least one non-workflow param set, or the dialog opens with no
        // tabs.
        assert !project.getConfiguration().getTarget().getNonWorkflowParamSets().isEmpty();

        fProject = project;
        fDialog = new MJFrame();
        fDialog.setName("settings.dialog");
        final CellConstraints cc = new CellConstraints();

        // Use a tabbed pane whose preferred size never falls below its minimum size.
        fTabs = new TabbedPane();
        fVisibilityChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (Configuration.isParamSetVisibilityChange(e)) {
                    // Tab visibility has changed.
                    rebuild();
                } else if (Configuration.isParamVisibilityChange(e)) {
                    // The resize is deferred to a later event so that the preferred size is read
                    // after this change has been handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            resize();
                        }
                    });
                }
            }
        };
        fTabs.setName("settings.tabs");
        fTabs.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                ProjectSettingsDialog.this.resize();
            }
        });

        fPanels = new ArrayList<ParamSetPanel>();
        // This listener is removed again in dispose. Every dialog that is built must be disposed,
        // or the project keeps a reference to it.
        fProject.addPropertyChangeListener(fVisibilityChangeListener);
        rebuild();

        final MJButton closeButton = new MJButton(BuiltInResources.getString("button.close"));
        closeButton.setName("settings.close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                ProjectSettingsDialog.close();
            }
        });

        fHelpButton = new MJHelpButton();
        fHelpButton.setName("settings.help");
        fHelpButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final int index = fTabs.getSelectedIndex();
                if (index >= 0) {
                    final String mapPath =
                        PluginManager.resolveHelpMapPath(fProject.getConfiguration().getTarget().getHelpMapPath());
                    // Tabs are added in the same order as getVisibleParamSets, so the tab index
                    // also indexes that list.
                    final ParamSet paramSet = getVisibleParamSets().get(index);
                    final DynamicTargetAttribute helpTopicKey = paramSet.getHelpTopicKey();
                    MLHelpServices.cshDisplayTopic(fDialog, mapPath,
                            fProject.getConfiguration().evaluateString(helpTopicKey));
                }
            }
        });

        // This listener is added only after fHelpButton exists. The rebuild above can change the
        // tab selection, and updateHelpEnabledState would fail if fHelpButton were still null.
        fTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                updateHelpEnabledState();
            }
        });
        updateHelpEnabledState();

        final JPanel buttonBar;
        if (PlatformInfo.isMacintosh()) {
            buttonBar = ButtonBarFactory.buildHelpBar(fHelpButton, closeButton);
        } else {
            buttonBar = ButtonBarFactory.buildCloseHelpBar(closeButton, fHelpButton);
        }

        fDialog.setLayout(new FormLayout("3dlu, fill:d:grow, 3dlu",
                                         "2dlu, fill:d:grow, 3dlu, fill:d, 3dlu"));
        fDialog.add(fTabs, cc.xy(2, 2));
        fDialog.add(buttonBar, cc.xy(2, 4));
        fDialog.setTitle(BuiltInResources.getString("projectsettings.title"));

        // Lay out the components to get the default (preferred) size of the dialog.
        fDialog.pack();
        final Dimension preferredSize = fDialog.getPreferredSize();
        // The packed preferred size becomes the floor for user resizing.
        fDialog.setMinimumSize(preferredSize);

        // Set width/height ratio so that it will set its own size
        final double widthToHeightRatio = 5.0 / 4.0;
        setWidthToHeightRatio(widthToHeightRatio);

        WindowUtils.centerWindowOnParent(fDialog);

        // Set focus on first panel
        if (fFirstPanel != null) {
            fFirstPanel.requestFocus();
        }

        fDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window disposes the dialog and releases the shared instance.
                ProjectSettingsDialog.close();
            }
        });
    }

    /**
     * Grows the dialog to at least its preferred size in each direction and never shrinks it.
     * After that it reapplies the 5:4 ratio.
     */
    private void resize() {
        if (fDialog.getSize().getWidth() < fDialog.getPreferredSize().getWidth()) {
            fDialog.setSize((int) fDialog.getPreferredSize().getWidth(), fDialog.getHeight());
        }
        if (fDialog.getSize().getHeight() < fDialog.getPreferredSize().getHeight()) {
            fDialog.setSize(fDialog.getWidth(), (int) fDialog.getPreferredSize().getHeight());
        }

        // Keep the minimum size at the preferred size
        final Dimension preferredDimension = fDialog.getPreferredSize();
        fDialog.setMinimumSize(preferredDimension);

        // Set width/height ratio so that it will set its own size
        final double widthToHeightRatio = 5.0 / 4.0;
        setWidthToHeightRatio(widthToHeightRatio);
    }

    private void rebuild() {
        fFirstPanel = null;

        final Map<String, ParamSetPanel> keyToPanels = new HashMap<String, ParamSetPanel>();
        for (final ParamSetPanel panel : fPanels) {
            keyToPanels.put(panel.getParamSet().getKey(), panel);
        }

        // Remember the currently selected param set so the selection can be restored afterwards.
        final int idx = fTabs.getSelectedIndex();
        ParamSet selectedParamSet = null;
        if (idx > -1) {
            selectedParamSet = fPanels.get(idx).getParamSet();
        }

        // Start again, reusing already added components where we can.
        fPanels.clear();
        fTabs.removeAll();
        for (final ParamSet paramSet : getVisibleParamSets()) {
            // Panels are reused by param set key, so existing panels keep their components. Only
            // sets that are newly visible get a new panel.
            ParamSetPanel panel = keyToPanels.get(paramSet.getKey());
            if (panel != null) {
                keyToPanels.remove(paramSet.getKey());
            } else {
                panel = new ParamSetPanel(fProject, paramSet, false, true);
            }

            fTabs.addTab(paramSet.getName(), panel.getComponent());
            fPanels.add(panel);

            if (fFirstPanel == null) {
                fFirstPanel = panel.getComponent();
            }
        }

        // Any leftover panels were no longer required.
        for (final ParamSetPanel panel : keyToPanels.values()) {
            panel.dispose();
        }

        // Restore the previous selection by looking up its display name among the visible param sets.
        if (selectedParamSet != null) {
            // The old selection is matched by display name, not by key. If no visible set has that
            // name, the selection stays where it landed after the tabs were re-added.
            final ParamSet newParamSet = findVisibleParamSetByDisplayName(selectedParamSet.getName());
            if (newParamSet != null) {
                fTabs.setSelectedIndex(getVisibleParamSets().indexOf(newParamSet));
            }
        }

        fTabs.revalidate();
        fTabs.repaint();
    }

    /**
     * Returns the param set that has the specified {@code displayName}.
     *
     * @param displayName
     *      User displayable name of {@link ParamSet}.
     *
     * @return
     *      {@link ParamSet} with the specified {@code displayName} or {@code null} if no such
     *      match is found.
     */
    private ParamSet findVisibleParamSetByDisplayName(final String displayName) {
        for (final ParamSet paramSet : getVisibleParamSets()) {
            if (paramSet.getName().equals(displayName)) {
                return paramSet;
            }
        }

        return null;
    }

    private List<ParamSet> getVisibleParamSets() {
        final List<ParamSet> paramSets = new ArrayList<ParamSet>();
        for (final ParamSet paramSet :
                fProject.getConfiguration().getTarget().getNonWorkflowParamSets()) {
            if (fProject.getConfiguration().isParamSetVisible(paramSet.getKey())) {
                paramSets.add(paramSet);
            }
        }
        return paramSets;
    }

    private void updateHelpEnabledState() {
        final Target target = fProject.getConfiguration().getTarget();
        final int index = fTabs.getSelectedIndex();
        // The && chain short-circuits, so get(index) only runs when a tab is selected.
        fHelpButton.setEnabled(
            target.getHelpMapPath() != null && // Enabled if there is a help map path AND
            fTabs.getSelectedIndex() >= 0 && // A parameter set tab is selected, AND
            // The currently selected parameter set has a help topic key.
            getVisibleParamSets().get(index).getHelpTopicKey() != null);
    }

    private Project getProject() {
        return fProject;
    }

    private MJFrame getDialog() {
        return fDialog;
    }

    /**
     * This may be called from any thread. It is a no-op when no dialog is open.
     */
    public static void close() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (sInstance != null) {
                    sInstance.dispose();
                    sInstance = null;
                }
            }
        });
    }

    private void dispose() {
        for (final ParamSetPanel panel : fPanels) {
            panel.dispose();
        }
        fProject.removePropertyChangeListener(fVisibilityChangeListener);
        getDialog().dispose();
    }

    /**
     * Shows the Project Settings dialog for the given {@code project}.
     * <p>
     * If the dialog is already being displayed, it will be brought to the front.
     *
     * @param project
     *      Project to show settings for.
     */
    public static void invoke(final Project project) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Only one project's dialog may be open at a time. Calling this again for the same
                // project only shows the existing window again.
                assert sInstance == null || sInstance.getProject().equals(project);
                if (sInstance == null) {
                    sInstance = new ProjectSettingsDialog(project);
                }
                sInstance.getDialog().setVisible(true);
            }
        });
    }

    /**
     * Adjusts the current size to the given ratio. If the width is too small, the width is
     * widened. Otherwise the height is set from the width. For example, at 1.25 a 600x400 window
     * becomes 600x480, and 400x400 becomes 500x400.
     */
    private void setWidthToHeightRatio(final double widthToHeightRatio) {
        int width = fDialog.getWidth();
        int height = fDialog.getHeight();

        // Set the size of the dialog to its ratio size
        if (width < (int) (widthToHeightRatio * height)) {
            width = (int) (widthToHeightRatio * height);
        } else {
            height = (int) (width / widthToHeightRatio);
        }

        // If the height exceeds both the preferred height and our smallest height (490),
        // shrink it to the larger of the two.
        final int smallestHeight = 490;
        // The height is capped at the larger of 490 and the preferred height. For example, a
        // computed height of 700 with a preferred height of 520 becomes 520. The width is not
        // changed here, so the ratio is not kept after this cap.
        if (height > fDialog.getPreferredSize().getHeight() && height > smallestHeight) {
            height = (int) Math.max(smallestHeight, fDialog.getPreferredSize().getHeight());
        }

        // Set the size of the panel
        fDialog.setSize(width, height);
    }

    /**
     * Extended tabbed pane that knows its minimum size.
     */
    private static class TabbedPane extends MJTabbedPane implements SettingsTabbedPane {
        /**
         * Never reports a preferred size smaller than the minimum size, in either dimension.
         */
        @Override
        public Dimension getPreferredSize() {
            final Dimension pref = super.getPreferredSize();
            final Dimension min = super.getMinimumSize();
            return new Dimension((int) Math.max(pref.getWidth(), min.getWidth()),
                (int) Math.max(pref.getHeight(), min.getHeight()));
        }

        /**
         * These listeners go on the selection model, so they fire on selection changes.
         */
        public void addTabChangeListener(final ChangeListener listener) {
            getModel().addChangeListener(listener);
        }

        public void removeTabChangeListener(final ChangeListener listener) {
            getModel().removeChangeListener(listener);
        }
    }
}
