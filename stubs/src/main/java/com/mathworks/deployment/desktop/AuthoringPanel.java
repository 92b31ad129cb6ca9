package com.mathworks.deployment.desktop;

import com.mathworks.deployment.widgets.IconPicker;
import com.mathworks.deployment.widgets.ScreenshotPicker;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.services.Prefs;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;

/* Stand-in for the host's deployment framework (not in any part): the app's details (name, version, icon, author,
 * e-mail, company, summary, description, splash screen), each editing its setting. The author, e-mail and company
 * that a project leaves empty come from the user's preferences, and closing the panel keeps them there for the
 * next project. */
public class AuthoringPanel extends MinimalAuthoringPanel {
    private static final String[] DETAILS = { "param.authnamewatermark", "param.email", "param.company",
            "param.summary", "param.description" };

    private final String[] fPreferences;
    private Configuration fConfiguration;
    private ScreenshotPicker fSplash;

    /** The preference names of the default author, e-mail and company. */
    public AuthoringPanel(String authorPreference, String emailPreference, String companyPreference) {
        fPreferences = new String[] { authorPreference, emailPreference, companyPreference };
    }

    public MinimalAuthoringPanel getMinimalAuthoringPanel() {
        return this;
    }

    public void setConfiguration(Project project, ParamWidgetBinder binder, IconPicker iconPicker, String selectSplash,
                                 String restoreSplash, File defaultSplash, boolean frozen, Color background) {
        fConfiguration = project.getConfiguration();
        for (int i = 0; i < fPreferences.length; i++) {
            String value = fConfiguration.getParamAsString(DETAILS[i]);
            if (value == null || value.isEmpty()) {
                String preferred = Prefs.getStringPref(fPreferences[i], "");
                if (!preferred.isEmpty()) {
                    fConfiguration.setParamAsString(DETAILS[i], preferred);
                }
            }
        }
        setConfiguration(project, binder, iconPicker, frozen, background);
        GridBagConstraints at = new GridBagConstraints();
        at.insets = new Insets(2, 4, 2, 4);
        at.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < DETAILS.length; i++) {
            addRow(binder, DETAILS[i], 2 + i, frozen, at);
        }
        fSplash = new ScreenshotPicker(fConfiguration.getTarget().getParam("param.screenshot"), project, selectSplash,
                restoreSplash, defaultSplash);
        fSplash.setData(fConfiguration.getParamAsFile("param.screenshot"));
        fSplash.addChangeListener(e -> fConfiguration.setParamAsFile("param.screenshot", fSplash.getData()));
        at.gridx = 3;
        at.gridy = 0;
        at.gridheight = 2 + DETAILS.length;
        getPanel().add(fSplash.getComponent(), at);
        getPanel().revalidate();
    }

    public void setToolTipText(String text) {
        getPanel().setToolTipText(text);
    }

    /** Keeps the project's author, e-mail and company as the defaults of the next project. */
    public void close() {
        if (fConfiguration == null) {
            return;
        }
        for (int i = 0; i < fPreferences.length; i++) {
            String value = fConfiguration.getParamAsString(DETAILS[i]);
            if (value != null && !value.isEmpty()) {
                Prefs.setStringPref(fPreferences[i], value);
            }
        }
    }

    public void dispose() {
        if (fSplash != null) {
            fSplash.dispose();
        }
        getPanel().removeAll();
    }

    @Override
    public Component getComponent() {
        return getPanel();
    }
}
