/*
 * Builds the custom-code settings view by stacking a code replacement panel above a param set
 * panel for "paramset.customcode", and keeps the upper panel visible only while the
 * configuration's active profile key is "profile.c". The constructor must run on the event
 * dispatch thread. It registers a property listener on the configuration that re-checks visibility
 * whenever the selected profile changes. dispose must be called to detach that listener and
 * release both child panels.
 */
package com.mathworks.toolbox.coder.hardware;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task panel containing custom code paramsets.
 */
public final class CustomCodePanel implements ProjectComponent {
    private static final String PARAM_SET_CUSTOM_CODE = "paramset.customcode";

    /**
     * The configuration this panel is editing.
     */
    private final Configuration fConfiguration;

    /**
     * The (not always visible) panel for editing CRLs
     */
    private final ProjectComponent fCodeReplacementPanel;

    /**
     * The always visible panel for editing the custom code params
     */
    private final ProjectComponent fCustomCodePanel;

    /**
     * Our actual panel.
     */
    private final JComponent fComponent;

    /**
     * Listens for profile changes on the configuration.
     */
    private final PropertyChangeListener fProfileListener;

    /**
     * Create a custom code panel for the given configuration.
     *
     * @param configuration the configuration to edit. Must not be {@code null}.
     */
    public CustomCodePanel(@NotNull Configuration configuration) {
        assert MJUtilities.isEventDispatchThread();

        fConfiguration = configuration;
        fCodeReplacementPanel = new CodeReplacementPanel(configuration);
        // The filter drops the target language standard and code replacement library keys, so
        // those params are not edited in this panel; every other key in the param set is kept.
        fCustomCodePanel = createParamSetPanel(PARAM_SET_CUSTOM_CODE, false, new Predicate<String>() {
            @Override
            public boolean accept(String paramKey) {
                return !paramKey.equals("param.TargetLangStandard") && !paramKey.equals("param.CodeReplacementLibrary");
            }
        });

        ((JComponent)fCodeReplacementPanel.getComponent()).setBorder(
            BorderFactory.createTitledBorder(CoderResources.getString("cc.crl.borderTitle")));
        // Pads the code replacement panel's titled border to match other settings panels.
        GuiUtils.padBorderAsSettingsPanel(fCodeReplacementPanel.getComponent());
        // One growing column; rows are a 3dlu top gap, row 2 for the code replacement panel, a
        // zero gap, and row 4 for the custom code panel, matching the xy(1, 2) and xy(1, 4)
        // constraints below.
        fComponent = new MJPanel(new FormLayout("d:grow", "3dlu, top:d, 0dlu, top:d"));
        final CellConstraints cc = new CellConstraints();
        fComponent.add(fCodeReplacementPanel.getComponent(), cc.xy(1, 2));
        fComponent.add(fCustomCodePanel.getComponent(), cc.xy(1, 4));
        fComponent.setOpaque(false);

        fProfileListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only a change of the selected profile affects visibility; other property changes
                // are ignored.
                if (evt.getPropertyName().equals("__selected_profile")) {
                    updateCodeReplacementVisibility();
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fProfileListener);
        // Initial call so visibility matches the current profile before any change event arrives.
        updateCodeReplacementVisibility();
    }

    private void updateCodeReplacementVisibility() {
        // A null active profile hides the panel, and the null check also avoids calling getKey on
        // null.
        fCodeReplacementPanel.getComponent().setVisible(
            (fConfiguration.getActiveProfile() != null)
                && fConfiguration.getActiveProfile().getKey().equals("profile.c"));
    }

    private ParamSetPanel createParamSetPanel(@NotNull String paramSetName,
                                              boolean preserveOrder,
                                              @Nullable Predicate<String> paramFilter) {
        final ParamSet paramSet = fConfiguration.getTarget().getParamSet(paramSetName);

        final List<Param> params = paramSet.getParams();
        // Keys keep the param set's order; with a null filter every param key is included.
        final List<String> keys = new ArrayList<String>(params.size());
        if (paramFilter != null) {
            for (final Param param : params) {
                if (paramFilter.accept(param.getKey())) {
                    keys.add(param.getKey());
                }
            }
        } else {
            for (final Param param : params) {
                keys.add(param.getKey());
            }
        }

        return new ParamSetPanel(fConfiguration.getProject(), paramSet, false, false, keys, preserveOrder);
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    public void dispose() {
        // The listener is removed first so no visibility update reaches the child panels after
        // they are disposed.
        fConfiguration.removePropertyChangeListener(fProfileListener);
        fCodeReplacementPanel.dispose();
        fCustomCodePanel.dispose();
    }
}
