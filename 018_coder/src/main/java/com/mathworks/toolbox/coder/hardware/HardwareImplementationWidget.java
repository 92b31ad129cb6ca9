/*
 * Shows the hardware implementation parameters of a configuration's target as a three-column table
 * (name, production value, test value), with an error label above it and optionally the
 * same-hardware checkbox at the top. The constructors create the table and label, lay them out,
 * then listen to the configuration so the table and label stay in step with it. A change to
 * "param.SameHardware" folds or unfolds the test column and retitles the production column. A
 * change to any "param.HardwareSize…" key re-runs target validation to refresh the label. dispose
 * detaches the listener and releases the table, the binder and, only when this widget created it,
 * the hardware model.
 */
package com.mathworks.toolbox.coder.hardware;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.settingsui.table.NameColumn;
import com.mathworks.toolbox.coder.proj.settingsui.table.SettingsTableUtils;
import com.mathworks.toolbox.coder.proj.settingsui.table.ValueColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.widgets.Widgets;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Class implements "Hardware implementation" section in configuration settings UI. Section contains
 * a table of the hardware implementation parameters for the production and test hardware.
 */
public class HardwareImplementationWidget implements ProjectComponent {
    /**
     * Source of the parameters, validation and change events; it is taken from the hardware model,
     * so both always refer to the same configuration.
     */
    private final Configuration fConfiguration;
    private final CoderHardwareModel fHardwareModel;
    private final PropertyTable<Param> fTable;
    private final JComponent fComponent;
    private final Widgets.SettingsErrorLabel fSizeErrorLabel;
    private final ParamWidgetBinder fBinder;
    private final PropertyChangeListener fPropertyChangeListener;
    /**
     * True only on the path that builds its own CoderHardwareModel, so dispose never disposes a
     * model passed in by a caller.
     */
    private boolean fDisposeHardwareModel;

    /**
     * Index of the production value column; column 0 holds the parameter names.
     */
    private static final int COL_PROD_HARDWARE = 1;

    public HardwareImplementationWidget(Configuration configuration) {
        this(configuration, false);
    }

    public HardwareImplementationWidget(Configuration configuration, boolean showSameHardware) {
        // Builds and owns a new model; unusedHeaderPanel is true here, so no titled border is set.
        this(new CoderHardwareModel(configuration), true, true, showSameHardware, true);
    }

    public HardwareImplementationWidget(CoderHardwareModel hardwareModel, boolean unusedHeaderPanel, boolean showSameHardware, boolean scrollable) {
        this(hardwareModel, false, unusedHeaderPanel, showSameHardware, scrollable);

    }

    /**
     * The order matters: the table and error label must exist before buildWidget places them, and
     * the listener is added only after the component is built. The two update calls at the end
     * sync the header text and the error label with the configuration's current state.
     */
    private HardwareImplementationWidget(@NotNull CoderHardwareModel hardwareModel, boolean disposeHardwareModel, boolean unusedHeaderPanel, boolean showSameHardware, boolean scrollable) {
        fHardwareModel = hardwareModel;
        fConfiguration = hardwareModel.getConfiguration();
        fDisposeHardwareModel = disposeHardwareModel;
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), false);

        fTable = createTable();
        fSizeErrorLabel = new Widgets.SettingsErrorLabel("hw.sizeErrorLabel");

        fComponent = buildWidget(showSameHardware, scrollable);
        // The titled border is added only when unusedHeaderPanel is false; callers can still
        // replace it through setBorder.
        if (!unusedHeaderPanel) {
            setBorder(new TitledBorder(CoderResources.getString("category.hardware.settings")));
        }

        fPropertyChangeListener = createPropertyChangeListener();
        fConfiguration.addPropertyChangeListener(fPropertyChangeListener);

        updateColumnHeaderText();
        updateSizeError();
    }

    private JComponent buildWidget(boolean showSameHardware, boolean scrollable) {
        // One growing column; the row spec has three rows (content, gap, content), or five when
        // the checkbox row is added, matching the cc.xy rows used below.
        final JComponent outer = new MJPanel(new FormLayout("fill:80dlu:grow",
                showSameHardware ? "d, 3dlu, d, 3dlu, d" : "d, 3dlu, d"));

        final CellConstraints cc = new CellConstraints();
        if (!scrollable) {
            fTable.setScrollingSupported(false);
        }
        if (showSameHardware) {
            outer.add(fBinder.createOrGet(fConfiguration.getTarget().getParam("param.SameHardware")), cc.xy(1, 1));
            outer.add(fSizeErrorLabel.getComponent(), cc.xy(1, 3));
            outer.add(fTable.getComponent(), cc.xy(1, 5));
        } else {
            outer.add(fSizeErrorLabel.getComponent(), cc.xy(1, 1));
            outer.add(fTable.getComponent(), cc.xy(1, 3));
        }
        return outer;
    }

    private PropertyTable<Param> createTable() {
        // Falls back to "paramset.c.hardware" when "paramset.hardware" is missing; one of the two
        // must exist, since findTableParams reads it without a null check.
        ParamSet paramSet = fConfiguration.getTarget().getParamSet("paramset.hardware");
        if (paramSet == null) {
            paramSet = fConfiguration.getTarget().getParamSet("paramset.c.hardware");
        }
        List<Param> params = findTableParams(paramSet);

        List columns = new ArrayList<>();
        columns.add(new NameColumn());
        columns.add(new ValueColumn(fConfiguration, CoderResources.getString("hardware.column.production")));
        columns.add(new ValueColumn(fConfiguration,CoderResources.getString("hardware.column.test")));

        // The two slot names are listed in the same order as the two ValueColumns added above.
        final PropertyTable<Param> table = SettingsTableUtils.createTable(fConfiguration, paramSet, params, Arrays.asList("Production", "Target"),
                columns);
        table.setName("hardware.table");
        table.setPreferToShowAllRows(true);
        // One weight per column, in the same order as the columns list; the three values sum to
        // 1.0.
        table.setColumnWeights(new double[]{0.48, 0.26, 0.26});
        table.setNoStretch(true);

        // Sets the initial fold state from the parameter, so the test column starts folded when
        // same hardware is already on.
        if (fConfiguration.getParamAsBoolean("param.SameHardware")) {
            table.foldInLastColumn(true);
        }

        return table;
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("param.SameHardware")) {
                    // The cast assumes the event carries a non-null Boolean; a null new value
                    // would throw here.
                    if ((Boolean)event.getNewValue()) {
                        fTable.foldInLastColumn(false);
                    } else {
                        fTable.foldOutLastColumn();
                    }
                    updateColumnHeaderText();
                } else if (event.getPropertyName().startsWith("param.HardwareSize")) {
                    updateSizeError();
                }
            }
        };
    }

    private void updateSizeError() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Validates the whole target and shows only the first message whose key starts
                // with "param.HardwareSize"; messages with null keys are skipped. If no message
                // matches, the label leaves error mode, so a fixed size value clears a stale
                // error.
                for (ValidationMessage message : fConfiguration.getTarget().validate(fConfiguration.getProject())) {
                    final String key = message.getParamKey();
                    if (key != null && key.startsWith("param.HardwareSize")) {
                        fSizeErrorLabel.enterErrorMode(message.getText());
                        return;
                    }
                }
                fSizeErrorLabel.exitErrorMode();
            }
        });
    }

    private void updateColumnHeaderText() {
        // When same hardware is on, column 1 gets the shared title; otherwise null is passed for
        // that column.
        fTable.setColumnHeaderText(COL_PROD_HARDWARE,
                fHardwareModel.isUseSameHardware() ? CoderResources.getString("hardware.column.shared") : null);
    }

    public void setBorder(Border border) {
        fComponent.setBorder(border);
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    public void dispose() {
        // Dispose the model only if this widget created it; a model passed in by a caller stays
        // alive.
        if (fDisposeHardwareModel) {
            fHardwareModel.dispose();
        }
        fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
        fTable.dispose();
        fBinder.dispose();
    }

    private static List<Param> findTableParams(ParamSet paramSet) {
        List<Param> params = new ArrayList<>();
        for (Param param : paramSet.getParams()) {
            final String key = param.getKey();
            // Keeps keys with the "param.Hardware" prefix but drops vendor and type keys, in the
            // set's own order. For example, "param.HardwareSizeChar" is kept, while
            // "param.HardwareVendorProduction" is dropped.
            if (key.startsWith("param.Hardware") && !key.contains("HardwareVendor") && !key.contains("HardwareType")) {
                params.add(param);
            }
        }
        return params;
    }
}
