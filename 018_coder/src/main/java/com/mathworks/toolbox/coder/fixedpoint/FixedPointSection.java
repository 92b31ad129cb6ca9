/*
 * Builds the fixed-point conversion panel shown in a project section and keeps it in step with
 * conversion status. The constructor loads a ConversionModel from the configuration through a
 * CCoderDataAdapter and hands both to a ConversionStatusManager. Status events named
 * ConversionEnabled or PendingCheck request a full rebuild through fRebuild, while any other event
 * only refreshes the status label. rebuild lays out the mode selector, then a busy row or status
 * row in Automatic mode, then a link in every mode except None. The link runs launch, which checks
 * entry points before opening the shared FixedPointTool window with the same adapter, model and
 * status manager.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.SectionPanel;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.Validator;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

/**
 * The "Fixed-Point Conversion" section panel for projects.
 */
public final class FixedPointSection implements ProjectComponent {
    private final Configuration fConfiguration;
    private final FixedPointDataAdapter fDataAdapter;
    private final ConversionModel fConversionModel;
    private final MJPanel fComponent;
    private final ParamWidgetBinder fBinder;
    private final WarningLabel fWarningLabel;
    /**
     * Answers the status queries used by refreshWarningLabel and fires the events that drive
     * rebuilds.
     */
    private final ConversionStatusManager fStatusManager;
    /**
     * Wraps rebuild so status listeners call request() instead of rebuilding inline; its runnable
     * moves the work onto the event dispatch thread.
     */
    private final RequestFilter fRebuild;
    /**
     * A single spinner reused across rebuilds; it is started when the pending row is shown and
     * stopped when the status label replaces it.
     */
    private final BusyAffordance fBusyAffordance;
    private final HyperlinkTextLabel fLink;

    public FixedPointSection(final WritableConfiguration config) {
        // The cast throws ClassCastException if the supplied configuration is not a Configuration.
        fConfiguration = (Configuration)config;
        fConversionModel = new ConversionModel();
        fDataAdapter = new CCoderDataAdapter(fConfiguration);
        // Defaults are taken from the adapter's fimath before the stored state is deserialized
        // into the model.
        fConversionModel.updateDefaultsFromFimath(fDataAdapter.getFimath());
        fConversionModel.deserialize(fDataAdapter, true);
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), true);

        fComponent = new MJPanel(new GridBagLayout());
        fComponent.setBackground(SectionPanel.BACKGROUND);

        fBusyAffordance = GuiDefaults.getBusyAffordance();
        fLink = Utilities.createLink(
            CoderResources.getString("f2f.defineTypes"),
            "link.fixedpoint",
            new Runnable() {
                public void run() {
                    launch();
                }
            });

        fRebuild = new RequestFilter(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        rebuild();
                    }
                });
            }
        }, 200);

        fStatusManager = new ConversionStatusManager(fDataAdapter, fConversionModel);
        
        fStatusManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("ConversionEnabled") ||
                    event.getPropertyName().equals("PendingCheck")) {
                    fRebuild.request();
                } else {
                    refreshWarningLabel();
                }
            }
        });

        // Stays hidden until refreshWarningLabel picks a message; the rebuild at the end of the
        // constructor adds it to the layout.
        fWarningLabel = new WarningLabel();
        fWarningLabel.setVisible(false);

        // Builds the initial layout; after this, rebuilds come only from status events.
        rebuild();
    }

    /**
     * Clears the panel and re-adds every row, so repeated calls never duplicate widgets; the work
     * runs on the event dispatch thread, whichever thread calls it.
     */
    private void rebuild() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                final GridBagConstraints c;

                fComponent.removeAll();
                c = new GridBagConstraints();
                c.gridx = 0;
                c.gridy = 0;
                c.insets = new Insets(3, 0, 3, 9);
                c.anchor = GridBagConstraints.WEST;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1.0;

                // Sets the label's text and visibility from the current status before it may be
                // added below.
                refreshWarningLabel();
                fComponent.add(fBinder.createOrGet(fConfiguration.getTarget().getParam("param.FixedPointMode")), c);
                c.gridy++;
                // GridBagLayout copies constraints on add, so changing c here affects only the
                // rows that follow: they get 3 pixels on both sides instead of 0 on the left and 9
                // on the right.
                c.insets.right = 3;
                c.insets.left = 3;

                String mode = fConfiguration.getParamAsString("param.FixedPointMode");
                
                // Only Automatic mode gets a status row; a null mode shows neither that row nor
                // the link.
                if (mode != null && mode.equals("option.FixedPointMode.Automatic")) {
                    if (fStatusManager.hasPendingCheck()) {
                        MJPanel panel;
                        CellConstraints cc;
                        
                        // The columns are an empty leading column, the spinner in column 2, a 3dlu
                        // gap, the message in column 4, and a growing column that takes the spare
                        // width.
                        panel = new MJPanel(new FormLayout(
                            "0dlu, fill:d, 3dlu, fill:d, 3dlu:grow",
                            "3dlu, fill:d, 3dlu"));
                        panel.setOpaque(false);
                        cc = new CellConstraints();
                    
                        panel.add(fBusyAffordance.getComponent(), cc.xy(2, 2));
                        panel.add(new MJLabel(CoderResources.getString("f2f.warning.pending")), cc.xy(4, 2));
                
                        fComponent.add(panel, c);
                        fBusyAffordance.start();
                    } else {
                        fComponent.add(fWarningLabel, c);
                        fBusyAffordance.stop();
                    }
    
                    // The link row that follows is anchored right; for example, in Automatic mode
                    // with no pending check the rows are the selector at 0, the status label at 1
                    // and the link at 2.
                    c.anchor = GridBagConstraints.EAST;
                    c.gridy++;
                }
                
                // The last row has no bottom inset.
                c.insets.bottom = 0;

                // Any mode other than None gets the link, including modes that skip the status
                // row.
                if (mode != null && !mode.equals("option.FixedPointMode.None")) {
                    final MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
                    panel.setOpaque(false);
                    panel.add(fLink.getComponent());
                    fComponent.add(panel, c);
                }
            }
        });
    }

    public MJPanel getComponent() {
        return fComponent;
    }

    @NotNull
    public ParamWidgetBinder getBinder() {
        return fBinder;
    }

    /**
     * Releases the status manager, binder and data adapter built in the constructor.
     */
    public void dispose() {
        fStatusManager.dispose();
        fBinder.dispose();
        fDataAdapter.dispose();
    }

    /**
     * Checks run in priority order and the first match wins: with conversion enabled but neither
     * entry points nor types, only the missing-entry-point message shows.
     */
    private void refreshWarningLabel() {
        if (!fStatusManager.isConversionEnabled()) {
            fWarningLabel.setVisible(false);
        } else if (fStatusManager.needsEntryPoints()) {
            showWarning("f2f.warning.noEntryPoint");
        } else if (fStatusManager.needsTypes()) {
            showWarning("f2f.warning.noTypes");
        } else if (fStatusManager.isSourceCodeOutdated()) {
            showWarning("f2f.warning.codeChanged");
        } else if (fStatusManager.needsValidation()) {
            showWarning("f2f.warning.validation");
        } else {
            showWarning("f2f.warning.ok");
        }
    }

    /**
     * The description comes from the key plus ".desc", and only keys ending in ".ok" count as
     * needing no action. For example, f2f.warning.ok gets a plain headline and the check icon,
     * while f2f.warning.noTypes gets a bold headline and the action-required icon. Revalidation
     * lets the section resize to fit the new text.
     */
    private void showWarning(final String baseResource) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fWarningLabel.setText(CoderResources.getString(baseResource),
                    CoderResources.getString(baseResource + ".desc"), !baseResource.endsWith(".ok"));
                fWarningLabel.setVisible(true);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * A status row with the icon in column 0, the headline beside it in row 0, and the description
     * under the headline in row 1, which takes the extra width.
     */
    private static class WarningLabel extends MJPanel {
        private final MJLabel fHeadline;
        private final MJLabel fLabel;
        private final MJLabel fIcon;

        WarningLabel() {
            fHeadline = new MJLabel();
            fHeadline.setName("fixedpoint.status.headline");
            fLabel = new MJLabel();
            fLabel.setName("fixedpoint.status.description");
            fIcon = new MJLabel();
            fIcon.setName("fixedpoint.status.icon");

            fLabel.setForeground(FileSetEditor.DESCRIPTION_FOREGROUND);

            setOpaque(false);
            setLayout(new GridBagLayout());

            final GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.insets = new Insets(3, 0, 0, 5);
            c.anchor = GridBagConstraints.NORTHWEST;
            add(fIcon, c);

            c.gridx++;
            c.insets.top = 2;
            add(fHeadline, c);

            c.gridy++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.insets.top = 5;
            add(fLabel, c);
        }

        /**
         * The boolean switches both the headline weight and the icon, so each call sets all three
         * parts together.
         */
        public void setText(final String headline, final String description, final boolean actionRequired) {
            fHeadline.setText(headline);
            fLabel.setText(description);

            if (actionRequired) {
                fHeadline.setFont(fHeadline.getFont().deriveFont(Font.BOLD));
                fIcon.setIcon(CoderResources.getIcon("actionrequired.png"));
            } else {
                fHeadline.setFont(fHeadline.getFont().deriveFont(Font.PLAIN));
                fIcon.setIcon(CoderResources.getIcon("check.png"));
            }
        }
    }
    
    /**
     * Reads the entry-point file set from the current project in ProjectGUI rather than from
     * fConfiguration, but opens the tool with this section's adapter, model and status manager.
     */
    private void launch() {
        final Configuration config = ProjectGUI.getInstance().getCurrentProject().getConfiguration();
        final FileSetInstance entries = config.getFileSet("fileset.entrypoints");
        // An empty set counts as an error and skips validation.
        boolean error = entries.getFiles().isEmpty();

        // More than one entry point gets its own message and stops here.
        if (entries.getFiles().size() > 1) {
            MJOptionPane.showMessageDialog(ProjectGUI.getInstance().getCurrentClient().getComponent(),
                CoderResources.getString("f2f.error.multipleEntryPoints"),
                CoderResources.getString("f2f.launch.error.title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (!error) {
            final List<ValidationMessage> list = new LinkedList<ValidationMessage>();
            Validator.validateEntryPoints(config, list);
            // Only messages of ERROR severity block the launch.
            error = hasErrorMessage(list);
        }

        if (error) {
            MJOptionPane.showMessageDialog(ProjectGUI.getInstance().getCurrentClient().getComponent(),
                CoderResources.getString("f2f.launch.error"),
                CoderResources.getString("f2f.launch.error.title"), JOptionPane.ERROR_MESSAGE);
        } else {
            // Exactly one file remains here: more than one returned early, and none would have set
            // error.
            FixedPointTool.show(fDataAdapter, fConversionModel, fStatusManager, entries.getFiles().iterator().next());
        }
    }
    
    /**
     * Returns true at the first ERROR message; an empty list, or one holding only other
     * severities, gives false.
     */
    private static boolean hasErrorMessage(final List<ValidationMessage> messages) {
        for (final ValidationMessage message : messages) {
            if (message.getSeverity() == Severity.ERROR) {
                return true;
            }
        }
        
        return false;
    }
}
