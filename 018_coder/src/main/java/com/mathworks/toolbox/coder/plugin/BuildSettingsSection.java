/*
 * Builds the panel where a user picks the build artifact, names its output file and sets a few
 * related options next to a build button. The constructor settles which artifact param to use,
 * registers a configuration listener and calls rebuild. rebuild runs on the event dispatch thread:
 * it clears the panel and the binder's widgets, works out the artifact flags and which params
 * apply, then lays out the output-name row, the artifact row and the nested panel returned by
 * buildMinorOptions. A change to the artifact param's value triggers another rebuild. dispose
 * disposes the binder and removes the listener.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.BasicProjectClient;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.hardware.HardwareImplementationWidget;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPAttributes;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Implements Code Generation section in Coder project.
 */
public final class BuildSettingsSection implements ProjectComponent {

    /**
     * Cast from the constructor's WritableConfiguration, so any other implementation fails with
     * ClassCastException at construction.
     */
    private final Configuration fConfiguration;
    private final MJPanel fComponent;
    private final PropertyChangeListener fPropertyChangeListener;
    /**
     * Creates the param widgets and keeps them registered; rebuild calls disposeWidgets before it
     * registers a new set.
     */
    private final ParamWidgetBinder fWidgetBinder;
    /**
     * Either the target's own artifact param or a filtered copy of it; the listener compares
     * changed params against this key.
     */
    private final Param fTargetParam;
    /**
     * fMex, fExe and fInstrumentedMex are recomputed on every rebuild from the current artifact
     * value; fMex is true for both plain and instrumented MEX.
     */
    private boolean fMex;
    private boolean fExe;
    private boolean fInstrumentedMex;
    /**
     * These params are chosen again on every rebuild: fGenerateCodeOnlyParam is null for MEX
     * artifacts, and fGenerateMainParam is null unless the artifact is an executable.
     */
    private Param fOutputNameParam;
    private Param fGenerateCodeOnlyParam;
    private Param fGenerateMainParam;
    private Param fHistogramParam;

    public BuildSettingsSection(WritableConfiguration config) {
        fConfiguration = (Configuration)config;
        fWidgetBinder = new ParamWidgetBinder(fConfiguration.getProject(), true);

        fComponent = new MJPanel();
        fComponent.setOpaque(false);

        Param artifactParam = fConfiguration.getTarget().getParam("param.artifact");
        // Without fixed-point support the artifact widget must not offer instrumented MEX, so a
        // copy of the param without that option replaces it.
        if (!IDPAttributes.supportsFixedPoint()) {
            artifactParam = createNonFixedPointTargetParam(artifactParam);
        }
        fTargetParam = artifactParam;

        fPropertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                Param param = fConfiguration.getChangedParam(e);
                // Only a change to the artifact param reshapes the layout; changes to other params
                // are ignored here.
                if (param != null && param.getKey().equals(fTargetParam.getKey())) {
                    rebuild();
                }
            }
        };

        // Registered before the first rebuild and removed again in dispose.
        fConfiguration.addPropertyChangeListener(fPropertyChangeListener);

        rebuild();
    }

    /**
     * @param param the target param
     * @return modified target param
     */
    private static Param createNonFixedPointTargetParam(Param param) {
        // Drop the instrumented MEX option for non-fixed-point projects.
        Map<String, String> enumMap = param.getOptions();
        // Iterator.remove lets the instrumented MEX entry be dropped during iteration without a
        // ConcurrentModificationException; all other options are kept.
        for (Iterator<Map.Entry<String, String>> ii = enumMap.entrySet().iterator(); ii.hasNext();) {
            if (ii.next().getKey().equals("option.target.artifact.mex.instrumented")) {
                ii.remove();
            }
        }

        // Copies the original param argument by argument in the Param constructor's positional
        // order, substituting the filtered option map and passing false or null in a few
        // positions.
        return new Param(param.getType(), //widget type
                param.getResourceProvider(), //resource provider
                param.getKey(),
                param.getName(),
                param.getDescription(),
                param.getDetailedDescriptionHtml(),
                param.getMoreInfoLinkText(),
                param.getMoreInfoLinkCallback(),
                param.getMoreInfoLinkVisible(),
                false,
                false,
                param.getInstanceKey(),
                param.getInstanceName(),
                null, //fDetailedDescription,
                param.getDefaultValueExpression(),
                param.getDefaultValueAttribute(),
                enumMap,
                null, //fFileTypes,
                param.getCustomWidgetClassName(),
                param.shouldSaveUnsetValue(),
                param.getVisibleAttribute(),
                param.getEnabledAttribute(),
                param.getSyntax(),
                param.getValidationRule(),
                false,
                param.getProfileKeys(),
                param.getInfrastructureAttributes(),
                param.getExtraAttributes(),
                param.getDependentKeys());
    }

    /**
     * Clears and rebuilds the whole panel on the event dispatch thread, so it is safe to call from
     * the constructor and from listener callbacks on other threads.
     */
    private void rebuild() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Removing the old components and disposing the old widgets first keeps earlier
                // layouts and their bindings from accumulating over repeated rebuilds.
                fComponent.removeAll();
                fComponent.setLayout(new GridBagLayout());
                fWidgetBinder.disposeWidgets();

                String artifactType =
                    fConfiguration.getParamAsString(fTargetParam.getKey());
                // For example, an instrumented MEX value sets fMex and fInstrumentedMex and clears
                // fExe. An exe value sets only fExe. Any other value leaves all three false, so
                // the grt params are used.
                fMex = artifactType.equals("option.target.artifact.mex") ||
                    artifactType.equals("option.target.artifact.mex.instrumented");
                fExe = artifactType.equals("option.target.artifact.exe");
                fInstrumentedMex = artifactType.equals("option.target.artifact.mex.instrumented");

                // Set up the parameters
                fHistogramParam = fConfiguration.getTarget().getParam("param.LogHistogram");
                // MEX artifacts use the MEX output-file param and show no code-only option; every
                // other artifact uses the grt output file and the code-only param.
                if (fMex) {
                    fOutputNameParam = fConfiguration.getTarget().getParam("param.mex.outputfile");
                    fGenerateCodeOnlyParam = null;
                } else {
                    fOutputNameParam = fConfiguration.getTarget().getParam("param.grt.outputfile");
                    fGenerateCodeOnlyParam = fConfiguration.getTarget().getParam("param.grt.GenCodeOnly");
                }
                if (fExe) {
                    fGenerateMainParam = fConfiguration.getTarget().getParam("param.buildtool.GenerateMain");
                } else {
                    fGenerateMainParam = null;
                }

                Component component;

                // The artifact widget is created first but is placed one row below the output-name
                // row.
                component = fWidgetBinder.createAndRegister(fTargetParam);

                // Row 0 holds the output-name label and field, and row 1 holds the artifact label
                // and widget. add leaves gridx on the value column, so gridx is set back to 0
                // before each new row.
                GridBagConstraints constraints = createConstraints();
                add(fComponent, fOutputNameParam,
                    fWidgetBinder.createAndRegister(fOutputNameParam), constraints);
                constraints.gridy++;

                constraints.gridx = 0;
                add(fComponent, fTargetParam, component, constraints);
                constraints.gridy++;

                constraints.gridx = 0;
                // The minor-options panel spans both columns in row 2 and stretches horizontally.
                constraints.gridwidth = 2;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 1.0;
                fComponent.add(buildMinorOptions(), constraints);

                // Components were replaced on a panel that may already be showing, so layout and
                // painting must be refreshed.
                fComponent.revalidate();
                fComponent.repaint();

                //adds and removes HW name & toolchain information
                final HardwareImplementationWidget hardwareImplementationWidget =
                    new HardwareImplementationWidget(fConfiguration);
                hardwareImplementationWidget.dispose();
            }
        });
    }

    /**
     * Builds the link that opens the project settings dialog through CoderProjectSettingsAction,
     * with this section's panel as the event source.
     */
    private HyperlinkTextLabel createViewSettingsLink()
    {
        return Utilities.createLink(CoderResources.getString("link.viewSettings"),
            "link.viewSettings",
            new Runnable()
            {
                @Override public void run()
                {
                    new CoderProjectSettingsAction().actionPerformed(new ActionEvent(fComponent, 0, null));
                }
            });

    }

    /**
     * Puts a "Name:" label in the current cell and the value component in the next column,
     * stretched horizontally. On return gridx points at the value column, and fill and weightx are
     * back to NONE and 0 so later cells do not stretch.
     */
    private static void add(JComponent parent,
                            Param param,
                            Component valueComponent,
                            GridBagConstraints constraints)
    {
        MJLabel label = new MJLabel(param.getName() + ":");
        parent.add(label, constraints);
        constraints.gridx++;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        parent.add(valueComponent, constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
    }

    /**
     * Lays out the nested options panel: an optional main-function help row, an optional warning
     * row, the option widgets with the build button beside the first one, and the view-settings
     * link. When there are no option widgets, the button sits beside the link instead.
     */
    private Component buildMinorOptions()
    {
        // The BUILD action comes from the current project client, cast to BasicProjectClient.
        final BasicProjectClient client =
            (BasicProjectClient)ProjectGUI.getInstance().getCurrentClient();

        MJButton buildButton = new MJButton(client.getAction("BUILD"));
        buildButton.setToolTipText(CoderResources.getString("app.section.build.tooltip"));

        MJPanel panel = new MJPanel(new GridBagLayout());
        panel.setOpaque(false);

        final GridBagConstraints constraints = createConstraints();
        // The right inset is 0 off Mac instead of the 6 set by createConstraints; on Mac it stays
        // 3.
        if (!PlatformInfo.isMacintosh()) {
            constraints.insets.right = 0;
        }
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;

        constraints.gridx = 0;
        constraints.gridy = 0;

        List<Component> row1 = new ArrayList<Component>();
        if (fExe) {
            // fGenerateMainParam is non-null here because rebuild sets it whenever fExe is true.
            if (fConfiguration.isParamVisible(fGenerateMainParam.getKey())) {
                row1.add(fWidgetBinder.createAndRegister(fGenerateMainParam));
            } else {
                // When the generate-main param is hidden, a help link takes a full two-column row
                // that can grow vertically and has a 12-pixel bottom inset.
                constraints.gridwidth = 2;
                constraints.fill = GridBagConstraints.BOTH;
                constraints.weighty = 1.0;
                constraints.insets.bottom = 12;

                // One growing column plus one default-width column; only cell (1,1) receives a
                // component.
                final FormLayout layout = new FormLayout("fill:d:grow, fill:d", "p");
                final PanelBuilder builder = new PanelBuilder(layout);
                final String label = CoderResources.getString("param.exe.MainFunction");
                final HyperlinkTextLabel link = new HyperlinkTextLabel(label,
                    new HyperlinkTextLabel.HyperlinkHandler() {
                        @Override public void processHyperlink(String href) {
                            Utilities.help("specify_main_function");
                        }
                    }, false, "link.MainFunction.innerComponent", label);
                final CellConstraints labelConstraints = new CellConstraints();
                final JPanel innerPanel = builder.getPanel();
                innerPanel.setOpaque(false);
                builder.add(link.getComponent(), labelConstraints.xy(1, 1));
                panel.add(innerPanel, constraints);

                // Restores single-column horizontal fill and normal insets, then moves to the next
                // row for the widgets that follow.
                constraints.insets.bottom = 3;
                constraints.weighty = 0.0;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.gridwidth = 1;

                constraints.gridy++;
            }
        }
        // Instrumented MEX also sets fMex, so the code-only param is null in that case. The
        // widgets collected are: histogram only for instrumented MEX; generate-main (when visible)
        // plus code-only for executables; none for plain MEX; code-only for all other artifacts.
        if (fInstrumentedMex) {
            row1.add(fWidgetBinder.createAndRegister(fHistogramParam));
        }
        if (fGenerateCodeOnlyParam != null) {
            row1.add(fWidgetBinder.createAndRegister(fGenerateCodeOnlyParam));
        }

        // Warning on extra compute cycles of instrumented mex.
        String targetArtifactType = fConfiguration.getParamAsString(fTargetParam.getKey());
        // The instrumented-MEX warning spans both columns on its own row, above the option
        // widgets.
        boolean isInstrumentedMex =
            targetArtifactType.equals("option.target.artifact.mex.instrumented");
        if (isInstrumentedMex) {
            MJLabel warning = Utilities.createDescriptionComponent("warning.instrumented.mex");
            constraints.gridwidth = 2;
            panel.add(warning, constraints);
            constraints.gridwidth = 1;
            constraints.gridy++;
        }

        // Second column (buttons) only cares about the first row.
        for (int ii = 0; ii < row1.size(); ++ii) {
            panel.add(row1.get(ii), constraints);

            // Only the first widget gets the build button in column 1. After each widget, the
            // constraints switch to a full two-column row, so for an executable with a visible
            // generate-main option, that widget and the button share one row and the code-only
            // widget fills the next.
            if (ii == 0) {
                constraints.gridx++;
                constraints.fill = GridBagConstraints.NONE;
                constraints.weightx = 0.0;
                panel.add(buildButton, constraints);
            }

            constraints.gridy++;
            constraints.gridwidth = 2;
            constraints.gridx = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
        }
        // gridwidth is 2 here if any widget was added and 1 otherwise, which decides whether the
        // link leaves column 1 free for the button below.
        constraints.insets.top = 6;
        constraints.gridy++;
        panel.add(createViewSettingsLink().getComponent(), constraints);

        // If neither checkbox but still have warning then second column should have button.
        if (row1.isEmpty()) {
            constraints.gridx++;
            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 0.0;
            panel.add(buildButton, constraints);
        }

        return panel;
    }

    /**
     * Returns new constraints at cell (0,0), anchored west, with no fill or weight, 3-pixel top
     * and bottom insets, and a right inset of 3 on Mac or 6 elsewhere. Callers change the returned
     * object freely.
     */
    private static GridBagConstraints createConstraints() {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        //noinspection SuspiciousNameCombination
        constraints.insets = new Insets(3, 0, 3, PlatformInfo.isMacintosh() ? 3 : 6);
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        return constraints;
    }

    //
    // ProjectComponent API.
    //

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public void dispose() {
        // Disposes the bound widgets and stops listening, so no later configuration change can
        // trigger a rebuild.
        fWidgetBinder.dispose();
        fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
    }
}
