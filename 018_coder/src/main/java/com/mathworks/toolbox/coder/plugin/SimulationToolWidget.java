/*
 * Shows the simulation tool parameter as a combo box with a refresh link and a busy indicator,
 * laid out in one row. Clicking the link disables it, shows and starts the busy indicator, and
 * asks MATLAB to evaluate getHDLToolInfo('refreshSimToolList'). When the completion observer
 * fires, its work is posted to the event dispatch thread, which hides and stops the indicator,
 * re-enables the combo and the link, and asks the project configuration to refresh the options of
 * param.hdl.SimulationTool, which rebuilds the combo's list. Data, labels, listeners and disposal
 * are passed on to the combo, and validation messages are not shown.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.EnumWidget;
import com.mathworks.project.impl.settingsui.EnumWidgetStyle;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;

import javax.swing.event.ChangeListener;

/**
 * Wrapper around EnumWidget that provides a 'Refresh' link. Clicking the link
 * rebuilds the list of simulation tools in this MATLAB instance.
 */
public class SimulationToolWidget implements ParamWidget<String> {
    private MJPanel fComponent;
    private EnumWidget fSimulationTool;
    private final BusyAffordance fBusyAffordance;
    private final HyperlinkTextLabel fRefreshLink;

    public SimulationToolWidget(Param param, final Project aProject) {
        // Three columns: the combo grows to fill the width, while the link and the indicator keep
        // their default widths, with 3dlu gaps between them; the single row is centred vertically.
        fComponent = new MJPanel(new FormLayout("fill:d:grow, 3dlu, fill:d, 3dlu, fill:d", "center:d"));
        fSimulationTool = new EnumWidget(EnumWidgetStyle.COMBO_BOX, param, false, aProject);
        fBusyAffordance = GuiDefaults.getBusyAffordance();
        // The Runnable reads fRefreshLink, which this very call assigns; that works because the
        // Runnable runs only on a click, after the constructor has stored the field.
        fRefreshLink = Utilities.createLink(CoderResources.getString("link.refreshList"),
                                            "link.refreshToolList",
                                            new Runnable() {
                                                public void run() {
                                                    // Disabling the link until completion keeps a second
                                                    // click from starting another refresh while one is
                                                    // still running.
                                                    fRefreshLink.setEnabled(false);
                                                    fBusyAffordance.getComponent().setVisible(true);
                                                    fBusyAffordance.start();
                                                    // The command goes to MATLAB and the observer is
                                                    // called when it ends, which may happen off the
                                                    // Swing thread; that is why the UI updates below are
                                                    // posted to the event dispatch thread.
                                                    new Matlab().evalConsoleOutput("getHDLToolInfo('refreshSimToolList');",
                                                                                   new CompletionObserver() {
                                                                                        public void completed(int exitCode,
                                                                                                              Object resultObj) {
                                                                                            // exitCode and resultObj are not checked, so the UI
                                                                                            // is reset and the options are refreshed whether or
                                                                                            // not the MATLAB command succeeded.
                                                                                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                                                                                public void run() {
                                                                                                    fSimulationTool.setEnabled(false);
                                                                                                    fBusyAffordance.getComponent().setVisible(false);
                                                                                                    fBusyAffordance.stop();
                                                                                                    fSimulationTool.setEnabled(true);
                                                                                                    fRefreshLink.setEnabled(true);
                                                                                                    // Refreshing this parameter's options makes the
                                                                                                    // combo pick up the tool list that MATLAB just
                                                                                                    // rebuilt.
                                                                                                    aProject.getConfiguration().refreshParamOptions("param.hdl.SimulationTool");
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                   });
                                                }
                                            });

        CellConstraints cc = new CellConstraints();
        fComponent.add(fSimulationTool.getComponent(), cc.xy(1, 1));
        fComponent.add(fRefreshLink.getComponent(), cc.xy(3, 1));
        fComponent.add(fBusyAffordance.getComponent(), cc.xy(5, 1));
        // Transparent, so the host panel's background shows behind the row.
        fComponent.setOpaque(false);
    }

    public void setEnabled(boolean enable) {
        // Only the panel and the combo change state; the refresh link is left as it is, so it
        // stays clickable while the widget is disabled.
        fComponent.setEnabled(enable);
        fSimulationTool.setEnabled(enable);
    }

    public boolean isExternalLabelRequired() {
        return fSimulationTool.isExternalLabelRequired();
    }

    public void setData(String value) {
        fSimulationTool.setData(value);
    }

    public String getData() {
        return fSimulationTool.getData();
    }


    public void addChangeListener(ChangeListener listener) {
        fSimulationTool.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fSimulationTool.removeChangeListener(listener);
    }

    public boolean showValidationMessage(ValidationMessage message) {
        // Always false: this widget never displays validation messages.
        return false;
    }

    public void clearValidationMessage() { }

    public Component getComponent() {
        return fComponent;
    }

    public void dispose() {
        // Only the combo is disposed; the link and the busy indicator are not released here.
        fSimulationTool.dispose();
    }

}
