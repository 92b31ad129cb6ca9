/*
 * Wraps another SettingsPanelBuilder and holds back consecutive labelled settings that are neither
 * boolean nor always disabled, collecting them in a pending batch instead of passing them on. Any
 * other call that adds to the panel flushes the batch first, so the wrapped builder still receives
 * components in call order. These calls are starting or ending a category, adding a raw component
 * or padding, or adding an unbatchable setting. On a flush, large or uniform batches go to the
 * BatchComponentFilter with the category recorded when the last setting was queued, and the rest
 * are passed on one at a time. fBatch and fBatchCategoryName are the only mutable state, and both
 * are reset on every flush.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.settingsui.SettingComponentDefinition;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilder;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

final class BatchingSettingsPanelBuilder implements SettingsPanelBuilder
{

    private final SettingsPanelBuilder fBuilder;
    private final List<SettingComponentDefinition> fBatch;
    private final ParameterRunnable<ProjectComponent> fComponentRegistry;
    private final BatchComponentFilter fBatchComponentFilter;

    /**
     * Category that was current when the newest setting was queued; it is null whenever the batch
     * is empty.
     */
    private String fBatchCategoryName;

    BatchingSettingsPanelBuilder(final SettingsPanelBuilder builder, final BatchComponentFilter batchComponentFilter, final ParameterRunnable<ProjectComponent> registry)
    {
        fBuilder = builder;
        fBatch = new ArrayList<SettingComponentDefinition>();
        fComponentRegistry = registry;
        fBatchComponentFilter = batchComponentFilter;
    }

    public void startCategory(final String name)
    {
        // Flushing before switching means pending settings land in the category they were queued
        // under.
        endBatch();
        fBuilder.startCategory(name);
    }

    public String getCurrentCategoryName()
    {
        return fBuilder.getCurrentCategoryName();
    }

    public void endCategory()
    {
        endBatch();
        fBuilder.endCategory();
    }

    public void addComponent(final SettingComponentDefinition setting)
    {
        // Not batchable if:
        //  - no label
        //  - boolean
        //  - always disabled
        if(setting.getLabel() == null)
        {
            // Goes through the raw-component overload, so any pending batch is flushed before the
            // unlabelled component is added.
            addComponent(setting.getComponent(), false);
            return;
        }

        // Category of the most recently queued setting, read from the definition itself; null when
        // nothing is pending.
        final String nextCategoryName = !fBatch.isEmpty() ? fBatch.get(fBatch.size() - 1).getCategoryName() : null;
        final Param param = setting.getParam();
        if(param.getType() == ParamType.BOOLEAN || Configuration.isAlwaysDisabled(param))
        {
            endBatch();
            // Added straight to the wrapped builder after the flush, keeping its place relative to
            // the flushed settings.
            fBuilder.addComponent(setting);
        }
        else
        {
            // A setting from a different category closes the current batch, so one batch never
            // spans two categories.
            if(nextCategoryName != null && !nextCategoryName.equals(getCurrentCategoryName()))
            {
                // End the batch if we're moving to a new category
                endBatch();
            }

            fBatch.add(setting);
            fBatchCategoryName = fBuilder.getCurrentCategoryName();
        }
    }

    public void addComponent(final Component component, final boolean fill)
    {
        endBatch();
        fBuilder.addComponent(component, fill);
    }

    public void addPadding()
    {
        endBatch();
        fBuilder.addPadding();
    }

    public JComponent getComponent()
    {
        return fBuilder.getComponent();
    }

    /**
     * Compares each setting's param type with the one before it; empty and single-setting batches
     * count as uniform.
     */
    private boolean hasUniformType()
    {
        ParamType type = null;
        for(SettingComponentDefinition setting : fBatch)
        {
            final ParamType next = setting.getParam().getType();
            if(type != null && type != next)
            {
                return false;
            }

            type = next;
        }

        return true;
    }

    private void endBatch()
    {
        // Only actually do batching if there are 3+ components, or 2+ components of the same type
        if(fBatch.size() >= 3 || (fBatch.size() >= 2 && hasUniformType()))
        {
            fBatchComponentFilter.filter(fBatchCategoryName, fBuilder, fComponentRegistry, fBatch);
        }
        else
        {
            for(SettingComponentDefinition setting : fBatch)
            {
                fBuilder.addComponent(setting);
            }
        }
        // Cleared after handing off, so the same definitions are never added twice by a later
        // flush.
        fBatch.clear();
        fBatchCategoryName = null;
    }

    /**
     * Returns the batch's params in batch order, one per setting.
     */
    public static List<Param> getParams(final List<SettingComponentDefinition> batch)
    {
        final List<Param> params = new ArrayList<Param>(batch.size());
        for(SettingComponentDefinition setting : batch)
        {
            params.add(setting.getParam());
        }
        return params;
    }

}
