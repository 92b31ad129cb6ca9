/*
 * Holds the theoretical, semi-analytic and simulation parameter editors as three tabs, in that
 * order, and routes calls to them. Each editor is built with the same resource bundle and
 * separator size, given a component name and padded with the same empty border. The show methods
 * switch the visible tab before loading parameters, while the set methods only hand an object to
 * an editor. reset reloads default parameters into all three editors and leaves the theoretical
 * tab selected.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

class EditorPanel extends MJPanel {

    /**
     * This field is static, so every EditorPanel shares the bundle passed to the most recently
     * built instance.
     */
    private static ResourceBundle resources;
    private final MJTabbedPane tabbedPane = new MJTabbedPane();
    private SimulationEditor simulationEditor;
    private SemiAnalyticEditor semiAnalyticEditor;
    private TheoreticalEditor theoreticalEditor;


    EditorPanel(ResourceBundle resources, Dimension smallSeparatorSize) {
        EditorPanel.resources = resources;
        simulationEditor = new SimulationEditor(EditorPanel.resources, smallSeparatorSize);
        semiAnalyticEditor = new SemiAnalyticEditor(EditorPanel.resources, smallSeparatorSize);
        theoreticalEditor = new TheoreticalEditor(EditorPanel.resources,  smallSeparatorSize);
        tabbedPane.setName("tabbedPane");
        simulationEditor.setName("simulationEditor");
        semiAnalyticEditor.setName("semiAnalyticEditor");
        theoreticalEditor.setName("theoreticalEditor");

        // The padding is 20 pixels at the top, left and right and 10 at the bottom; one Border
        // instance is shared by all three editors.
        Border padding = BorderFactory.createEmptyBorder(20, 20, 10, 20);
        simulationEditor.setBorder(padding);
        semiAnalyticEditor.setBorder(padding);
        theoreticalEditor.setBorder(padding);

        // The theoretical tab is added first, so it is the tab selected when the pane is first
        // shown.
        tabbedPane.add(theoreticalEditor, EditorPanel.resources.getString("theoretical"));
        tabbedPane.add(semiAnalyticEditor, EditorPanel.resources.getString("semiAnalytic"));
        tabbedPane.add(simulationEditor, EditorPanel.resources.getString("simulation"));

        add(tabbedPane);
    }

    SemiAnalyticEditor getSemiAnalyticEditor() {
        return semiAnalyticEditor;
    }

    SimulationEditor getSimulationEditor() {
        return simulationEditor;
    }

    TheoreticalEditor getTheoreticalEditor() {
        return theoreticalEditor;
    }


    void setSimulation(Simulation simulation) {
        simulationEditor.setObject(simulation);
    }

    void setSemiAnalytic(SemiAnalytic semiAnalytic) {
        semiAnalyticEditor.setObject(semiAnalytic);
    }

    void setTheoretical(Theoretical theoretical) {
        theoreticalEditor.setObject(theoretical);
    }


    //==========================================================================
    // Selects the editor's tab and loads the given parameters into it.
    //==========================================================================
    void showSimulation(Object[] params) {
        tabbedPane.setSelectedComponent(simulationEditor);
        simulationEditor.setParams(params);
    }

    void showSemiAnalytic(Object[] params) {
        tabbedPane.setSelectedComponent(semiAnalyticEditor);
        semiAnalyticEditor.setParams(params);
    }

    void showTheoretical(Object[] params) {
        tabbedPane.setSelectedComponent(theoreticalEditor);
        theoreticalEditor.setParams(params);
    }


    //-------------------------------------------------------------------------
    // EDITED PROPERTY
    //-------------------------------------------------------------------------

    void setSemiAnalyticEdited(boolean edited) {
        semiAnalyticEditor.setTextFieldEdited(edited);
    }


    //-------------------------------------------------------------------------
    // RESET
    //-------------------------------------------------------------------------

    //==========================================================================
    // Restores the default parameters in all editors.
    //==========================================================================
    void reset() {
        // Only the theoretical editor is loaded through a show method, so after reset its tab is
        // selected while the other two editors get their defaults without a tab switch.
        showTheoretical(Util.getDefaultParams().getStringArray("theoretical"));
        semiAnalyticEditor.setParams(Util.getDefaultParams().getStringArray("semiAnalytic"));
        // The default simulation parameters depend on whether Simulink is available, choosing the
        // simulinkSimulation or matlabSimulation entry. The entry is fetched as an Object and then
        // cast to an array.
        Object simParams =
            Util.getDefaultParams().getObject(BERTool.getHasSimulink() ?
                "simulinkSimulation" : "matlabSimulation");
        simulationEditor.setParams((Object[]) simParams);
        simulationEditor.resetButtons();
        // Clears the semi-analytic editor's edited flag after its parameters have been reloaded.
        setSemiAnalyticEdited(false);
    }
}
