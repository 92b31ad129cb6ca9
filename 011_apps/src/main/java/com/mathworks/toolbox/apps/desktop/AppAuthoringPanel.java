/*
 * Builds the app details editor: an AuthoringPanel for author details, icon and screenshot, a
 * twist-open product selection section, and a platforms radio widget that stays hidden until
 * platforms are set. setConfiguration creates these components from the project's configuration
 * and stacks them in a one-column form layout, so it must run before setPlatforms or dispose.
 * setPlatforms writes the platforms parameter at once, then updates the radio widget and its
 * visibility on the event dispatch thread. close empties the outer panel so that a later
 * setConfiguration can fill it again.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.AuthoringPanel;
import com.mathworks.deployment.widgets.ProductSelectionWidget;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.CustomRadioListWidget;
import com.mathworks.toolbox.apps.AppsConstants;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.settingsui.AppsIconPicker;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Set;

public class AppAuthoringPanel implements ProjectComponent {

    private MJPanel fPanel;
    private AuthoringPanel fAuthoringPanel;
    private final AppsProjectClient fClient;

    /**
     * Kept so that setPlatforms can fetch the radio widget bound to this param from the widget
     * binder.
     */
    private Param fParamPlatforms;

    private Component fParamProductsComponent;
    private Component fParamPlatformsComponent;

    AppAuthoringPanel(AppsProjectClient projectClient) {
        fClient = projectClient;

        fPanel = new MJPanel(new BorderLayout());
        fPanel.setBackground(AppsConstants.APP_BACKGROUND);
    }

    /**
     * Runs on each setConfiguration and replaces the AuthoringPanel and both param components with
     * new ones.
     */
    private void initializeComponents(final Configuration configuration) {
        fAuthoringPanel = new AuthoringPanel(AppsConstants.PREF_VAR_DEFAULT_AUTHOR,
                                             AppsConstants.PREF_VAR_DEFAULT_EMAIL,
                                             AppsConstants.PREF_VAR_DEFAULT_COMPANY);
        fParamProductsComponent = getProductSelectionComponent(configuration);

        fParamPlatforms = configuration.getTarget().getParam(AppsConstants.PARAM_PLATFORMS);
        fParamPlatformsComponent = fClient.getWidgetBinder().createAndRegister(fParamPlatforms);
        // Hidden at first; setPlatforms shows it once the platform set is non-empty.
        fParamPlatformsComponent.setVisible(false);

    }

    private Component getProductSelectionComponent(final Configuration configuration) {
        final Param forParam = configuration.getTarget().getParam(AppsConstants.PARAM_PRODUCTS_NAME);
        // The widget width is the client width minus 480 pixels scaled for the display. For
        // example, a 1200-pixel client with no scaling gives 720.
        final ProductSelectionWidget widget =
                new ProductSelectionWidget(configuration, fClient.getWidth() - ResolutionUtils.scaleSize(480));
        // Uses register rather than createAndRegister because the widget is built here; the binder
        // then ties it to the products-name param.
        fClient.getWidgetBinder().register(forParam, widget);
        final TwistOpenPanel twistOpenPanel =
                new TwistOpenPanel(BuiltInResources.getString("details.products"), "product.selection.twist", widget.getPanel(), false);
        twistOpenPanel.setCustomBackground(Color.WHITE);
        twistOpenPanel.setLineBorder();
        twistOpenPanel.setName("product.twist.panel");
        twistOpenPanel.setToolTipText(BuiltInResources.getString("details.products.tooltip"));

        return twistOpenPanel;
    }

    @Override
    public Component getComponent() {
        return fPanel;
    }

    public void dispose() {
        fAuthoringPanel.dispose();
        fPanel.setVisible(false);
    }

    private void createPanel(MJPanel panel) {
        final String colSpecs = "5dlu:none, fill:p:grow, 5dlu:none";
        // Rows 2, 4 and 6 hold the authoring panel, the products section and the platforms widget,
        // with fixed gaps between them. The last 5dlu:grow row takes any extra height.
        final String rowSpecs = "10dlu:none, top:d:none, 10dlu:none, top:pref:none, 10dlu:none, top:min:none, 5dlu:grow";

        panel.setLayout(new FormLayout(colSpecs, rowSpecs));
        final CellConstraints cc = new CellConstraints();
        panel.add(fAuthoringPanel.getComponent(), cc.xy(2, 2));
        panel.add(fParamProductsComponent, cc.xy(2, 4));
        panel.add(fParamPlatformsComponent, cc.xy(2, 6));
    }

    public void setConfiguration(final Project project) {
        PlafUtils.setLookAndFeel();
        MJPanel appDetailsPanel = new MJPanel();
        // Must come before the calls below, which use the fields it assigns.
        initializeComponents(project.getConfiguration());

        Param param = project.getConfiguration().getTarget().getParam(AppsConstants.PARAM_ICONS);
        // The icon picker edits this project's PARAM_ICONS param.
        AppsIconPicker iconPicker = new AppsIconPicker(param, project);
        fAuthoringPanel.setConfiguration(project, fClient.getWidgetBinder(), iconPicker,
                                         AppsResourceUtils.getString("details.selectscreenshot"),
                                         AppsResourceUtils.getString("details.removescreenshot"),
                                         null, true, AppsConstants.APP_BACKGROUND);
        fAuthoringPanel.setToolTipText(AppsResourceUtils.getString("details.tooltip"));
        createPanel(appDetailsPanel);
        appDetailsPanel.setBackground(AppsConstants.APP_BACKGROUND);
        // Each call adds a new details panel at CENTER, and close removes it again.
        fPanel.add(appDetailsPanel, BorderLayout.CENTER);
    }

    public void setPlatforms(final Set<String> platforms) {
        // update configuration with given platforms
        final Configuration configuration = fClient.getProject().getConfiguration();
        // The set is copied into a list in the set's iteration order and stored on the calling
        // thread, before the GUI work below. An empty set stores an empty list and hides the
        // widget.
        configuration.setParamAsStringList(AppsConstants.PARAM_PLATFORMS, new ArrayList<String>(platforms));

        // update radio button base widget to the editor
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // The binder must hold a CustomRadioListWidget for the platforms param, or this
                // cast fails.
                final CustomRadioListWidget radioListWidget = (CustomRadioListWidget)
                        fClient.getWidgetBinder().get(fParamPlatforms);
                radioListWidget.changeRadioButtonBehavior(platforms);

                // show the radio group widget only when platforms are selected
                if (!platforms.isEmpty())
                    fParamPlatformsComponent.setVisible(true);
                else
                    fParamPlatformsComponent.setVisible(false);

                // update gui
                fPanel.revalidate();
                // revalidate recomputes the layout after the visibility change, and repaint
                // redraws it.
                fPanel.repaint();
            }
        });
    }

    public void close() {
        // The null check covers a close before any setConfiguration. The authoring panel is closed
        // on the calling thread, while the removal is queued on the event dispatch thread.
        if (fAuthoringPanel != null)
            fAuthoringPanel.close();
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            @Override
            public void run() {
                fPanel.removeAll();
                fPanel.invalidate();
            }
        });
    }

}
