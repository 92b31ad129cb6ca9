/*
 * Builds the action area of the app project view: a bound output-parameter widget above a
 * packaging button widget, in a JGoodies form layout. The constructor only creates the empty panel
 * and the button widget. setConfiguration must run before the panel has content, and it binds the
 * output widget through the client's widget binder. The packing lifecycle calls go straight to the
 * button widget. close empties the panel on the event dispatch thread so that a later
 * setConfiguration can lay it out again.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.apps.AppsConstants;
import com.mathworks.toolbox.apps.model.BlockableComponent;

import java.awt.BorderLayout;
import java.awt.Component;

public class AppActionPanel implements ProjectComponent {

    private MJPanel fPanel;
    private AppsProjectClient fClient;

    private Param fParamOutput;

    private Component fParamOutputComponent;
    /**
     * Created once in the constructor and kept across setConfiguration and close calls; close only
     * resets it with backToNormal.
     */
    private PackageAppsButtonWidget fBuildComponentWidget;

    AppActionPanel(AppsProjectClient projectClient) {
        fClient = projectClient;

        fPanel = new MJPanel(new BorderLayout());
        fPanel.setBackground(AppsConstants.APP_BACKGROUND);
        fPanel.setOpaque(true);
        fBuildComponentWidget = new PackageAppsButtonWidget(projectClient);
    }

    private void initializeComponents(final Configuration configuration) {
        fParamOutput = configuration.getTarget().getParam(AppsConstants.PARAM_OUTPUT);
        // createAndRegister builds the component and also registers it with the binder under this
        // param.
        fParamOutputComponent = fClient.getWidgetBinder().createAndRegister(fParamOutput);
    }

    @Override
    public Component getComponent() {
        return fPanel;
    }

    public void dispose() {
        fPanel.setVisible(false);
        fBuildComponentWidget.dispose();
    }

    public void setConfiguration(final Project project) {
        PlafUtils.setLookAndFeel();
        initializeComponents(project.getConfiguration());

        // Rows are a 10dlu gap, the output widget, a 10dlu gap, the button, and a growing gap.
        // Content sits in column 2 between growing 5dlu margins.
        final String rowSpecs = "10dlu:none, pref, 10dlu:none, pref, 10dlu:grow";
        final FormLayout layout = new FormLayout("5dlu:grow, 120dlu:grow, 5dlu:grow", rowSpecs);
        fPanel.setLayout(layout);
        final CellConstraints cc = new CellConstraints();

        fPanel.add(fParamOutputComponent, cc.xy(2,2));

        fPanel.add(fBuildComponentWidget, cc.xy(2,4));

        // connect build component widget to configuration
        fBuildComponentWidget.setConfiguration(project);

    }

    public void close() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fBuildComponentWidget.backToNormal();
                fPanel.removeAll();
                fPanel.invalidate();
            }
        });
    }
    public void finishPacking() {
        fBuildComponentWidget.finish();
    }
    public void failPacking(String aMessage) {
        fBuildComponentWidget.fail(aMessage);
    }

    public void cancelPacking() {
        fBuildComponentWidget.cancel();
    }

    public void setOutOfDate() {
        fBuildComponentWidget.setOutOfDate();
    }

    /**
     * Exposes the same button widget through the BlockableComponent interface.
     */
    public BlockableComponent getBlockablePackageComponent() {
        return fBuildComponentWidget;
    }
}
