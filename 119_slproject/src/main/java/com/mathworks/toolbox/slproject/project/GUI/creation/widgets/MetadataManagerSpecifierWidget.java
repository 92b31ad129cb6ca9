/*
 * Builds a single-selection list of the metadata manager factories returned by
 * MetadataFactoryFinder, labelled with each factory's name. Choosing an item writes it straight
 * into the ProjectCreator. The list starts on the entry that matches the creator's current
 * factory.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation.widgets;

import com.mathworks.toolbox.slproject.project.GUI.widgets.selection.ItemNameGetter;
import com.mathworks.toolbox.slproject.project.GUI.widgets.selection.SingleItemSelector;
import com.mathworks.toolbox.slproject.project.GUI.widgets.selection.SingleSelectionListener;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.MetadataFactoryFinder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;

import javax.swing.JComponent;

/**
 * Widget for selecting the metadata manager factory to use.
 */
public class MetadataManagerSpecifierWidget implements ComponentBuilder
{
    private final ComponentBuilder fRoot;

    public MetadataManagerSpecifierWidget(final ProjectCreator projectCreator)
    {
        final Collection<MetadataManagerFactory> items = MetadataFactoryFinder.getInstances();

        // Create a list to select one of these managers with:
        final ItemNameGetter<MetadataManagerFactory> nameGetter = new ItemNameGetter<MetadataManagerFactory>()
        {
            @Override
            public String getName(MetadataManagerFactory item)
            {
                return item.getName();
            }
        };
        final SingleItemSelector<MetadataManagerFactory> chooser = new SingleItemSelector<MetadataManagerFactory>(items, nameGetter, false);
        chooser.setName("MetadataManagerList");
        // Selections go straight to the creator; the widget keeps no copy of the chosen factory.
        chooser.addListener(new SingleSelectionListener<MetadataManagerFactory>()
        {
            @Override
            public void itemSelected(MetadataManagerFactory selectedFactory)
            {
                projectCreator.setMetadataManagerFactory(selectedFactory);
            }
        });

        // Set current selection:
        final MetadataManagerFactory currentSettings = projectCreator.getMetadataManagerFactory();
        // Defaults to the first factory, so items must not be empty, or iterator().next() throws
        // NoSuchElementException.
        MetadataManagerFactory targetSelection = items.iterator().next();
        for(MetadataManagerFactory item : items)
        {
            // Compares classes rather than instances, so a separate instance of the same factory
            // type still selects the listed entry. getMetadataManagerFactory must not return null
            // here. If several items share a class, the last one wins.
            if(item.getClass().equals(currentSettings.getClass()))
                targetSelection = item;
        }
        chooser.selectItem(targetSelection);

        fRoot = chooser;
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot.getComponent();
    }
}
