/*
 * Turns checked labels into label filters on a CoreFilterBuilder. Every picker it makes comes from
 * one SelectedLabelSetNodePickerFactory. A listener on that factory receives the full set of
 * selected labels after each change, maps each label to a LabelFilter and hands the collection to
 * setLabelFilter, which replaces the earlier label filters.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.toolbox.cmlinkutils.trees.listeners.NodePicker;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.CoreFilterBuilder;
import com.mathworks.toolbox.slproject.project.filtering.filters.LabelFilter;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.util.Collection;

import org.apache.commons.collections15.Factory;

public class LabelPickerFactory implements Factory<NodePicker<Label>> {

    private final CoreFilterBuilder fCoreFilterBuilder;
    private final SelectedLabelSetNodePickerFactory fFactory;

    public LabelPickerFactory(final CoreFilterBuilder filterBuilder) {

        this.fCoreFilterBuilder = filterBuilder;
        this.fFactory = new SelectedLabelSetNodePickerFactory();

        fFactory.add(new SelectedLabelSetNodePickerFactory.Listener() {
            @Override
            public void selectedLabelsChanged(final Collection<Label> selectedLabels) {
                // Gets one LabelFilter per selected label, e.g. two checked labels give two
                // filters; an empty selection gives an empty collection.
                final Collection<LabelFilter> labelFilters = ListTransformer.transform(selectedLabels, new SafeTransformer<Label, LabelFilter>() {
                    @Override
                    public LabelFilter transform(final Label label) {
                        return new LabelFilter(label);
                    }
                });

                fCoreFilterBuilder.setLabelFilter(labelFilters);
            }
        });
    }

    /**
     * Delegates to the shared factory, so every picker reports to the single listener registered
     * in the constructor.
     */
    @Override
    public NodePicker<Label> create() { return fFactory.create(); }
}
