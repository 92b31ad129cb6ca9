/*
 * Wraps another SettingsPanelBuilder and tracks the params already added in the current category.
 * A setting whose param has an enabled-or-visible dependency on one of those params is added as an
 * indented raw component with its own label instead of as a setting definition. Every other
 * setting is passed through unchanged. The tracked list is cleared on both startCategory and
 * endCategory, so dependencies across categories are never detected.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.SettingComponentDefinition;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public final class DependencyShiftingSettingsPanelBuilder implements SettingsPanelBuilder
{

    private final Configuration fConfiguration;
    private final SettingsPanelBuilder fBuilder;
    private final List<Param> fParamsInCategory;

    public DependencyShiftingSettingsPanelBuilder(final Configuration configuration, final SettingsPanelBuilder builder)
    {
        fConfiguration = configuration;
        fBuilder = builder;
        fParamsInCategory = new ArrayList<Param>();
    }

    /**
     * {@inheritDoc}
     */
    public void startCategory(final String name)
    {
        fBuilder.startCategory(name);
        fParamsInCategory.clear();
    }

    /**
     * {@inheritDoc}
     */
    public String getCurrentCategoryName()
    {
        return fBuilder.getCurrentCategoryName();
    }

    /**
     * {@inheritDoc}
     */
    public void endCategory()
    {
        fBuilder.endCategory();
        fParamsInCategory.clear();
    }

    /**
     * {@inheritDoc}
     */
    public void addComponent(final SettingComponentDefinition setting)
    {
        if(hasDependencyOnPriorComponent(setting.getParam()))
        {
            // Routed through the raw-component overload, so the wrapped builder sees a plain
            // component rather than a setting definition.
            addComponent(new ShiftedComponent(setting), false);
        }
        else
        {
            fBuilder.addComponent(setting);
        }

        // Recorded after the check so a param is never compared with itself. Shifted params are
        // recorded too, so in a chain where B depends on A and C depends on B, both B and C are
        // shifted.
        fParamsInCategory.add(setting.getParam());
    }

    /**
     * {@inheritDoc}
     */
    public void addComponent(final Component component, final boolean fill)
    {
        fBuilder.addComponent(component, fill);
    }

    /**
     * {@inheritDoc}
     */
    public void addPadding()
    {
        fBuilder.addPadding();
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getComponent()
    {
        return fBuilder.getComponent();
    }

    /**
     * Scans prior params in insertion order and returns true on the first one the configuration
     * reports as a dependency.
     */
    private boolean hasDependencyOnPriorComponent(final Param param)
    {
        for(Param priorParam : fParamsInCategory)
        {
            if(fConfiguration.hasEnabledOrVisibleDependency(param, priorParam))
            {
                return true;
            }
        }

        return false;
    }

    private static class ShiftedComponent extends MJPanel
    {
        ShiftedComponent(final SettingComponentDefinition setting)
        {
            // Column 1 is an empty 14dlu indent; the label goes in column 2, and the component
            // goes in the growing column 4 after a 3dlu gap.
            setLayout(new FormLayout("14dlu, fill:d, 3dlu, fill:d:grow", "fill:d"));
            setOpaque(false);

            final CellConstraints cc = new CellConstraints();
            add(new MJLabel(setting.getLabel()), cc.xy(2, 1));
            add(setting.getComponent(), cc.xy(4, 1));
        }
    }

}
