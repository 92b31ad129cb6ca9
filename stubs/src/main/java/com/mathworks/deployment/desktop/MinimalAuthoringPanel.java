package com.mathworks.deployment.desktop;

import com.mathworks.deployment.widgets.IconPicker;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.settingsui.StringWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/* Stand-in for the host's deployment framework (not in any part): the app's name and version (and its icon, where
 * there is an icon picker), each editing its setting of the project's configuration. */
public class MinimalAuthoringPanel {
    private static final String APP_NAME = "param.appname";
    private static final String VERSION = "param.version";
    private static final ResourceBundle LABELS =
            ResourceBundle.getBundle("com.mathworks.deployment.desktop.resources.RES_authoring");

    private final JPanel fPanel = new MJPanel(new GridBagLayout());
    private Configuration fConfiguration;

    public Component getComponent() {
        return fPanel;
    }

    /** Lays the panel out for the project: frozen fields show the settings without editing them. */
    public void setConfiguration(Project project, ParamWidgetBinder binder, IconPicker iconPicker, boolean frozen,
                                 Color background) {
        fConfiguration = project.getConfiguration();
        fPanel.removeAll();
        fPanel.setBackground(background);
        GridBagConstraints at = new GridBagConstraints();
        at.insets = new Insets(2, 4, 2, 4);
        at.anchor = GridBagConstraints.WEST;
        if (iconPicker != null) {
            at.gridheight = 2;
            fPanel.add(iconPicker.getComponent(), at);
            at.gridheight = 1;
            binder.register(fConfiguration.getTarget().getParam("param.icons"), iconPicker);
        }
        addRow(binder, APP_NAME, 0, frozen, at);
        addRow(binder, VERSION, 1, frozen, at);
        fPanel.revalidate();
    }

    /** Adds a label and a field that edits the setting; also used by the fuller panel for its rows. */
    protected void addRow(ParamWidgetBinder binder, final String key, int row, boolean frozen, GridBagConstraints at) {
        Param param = fConfiguration.getTarget().getParam(key);
        final StringWidget widget = new StringWidget(key, null, 1, 20, false, !frozen, param, fConfiguration.getProject());
        widget.setData(fConfiguration.getParamAsString(key));
        widget.addChangeListener(e -> fConfiguration.setParamAsString(key, widget.getData()));
        if (param != null) {
            binder.register(param, widget);
        }
        at.gridy = row;
        at.gridx = 1;
        at.weightx = 0;
        at.fill = GridBagConstraints.NONE;
        String name = fConfiguration.getTarget().getResourceString(key);
        fPanel.add(new JLabel(name != null ? name : LABELS.containsKey(key) ? LABELS.getString(key) : key), at);
        at.gridx = 2;
        at.weightx = 1;
        at.fill = GridBagConstraints.HORIZONTAL;
        fPanel.add(widget.getComponent(), at);
    }

    protected JPanel getPanel() {
        return fPanel;
    }

    public Param getAppnameParam() {
        return fConfiguration.getTarget().getParam(APP_NAME);
    }
}
