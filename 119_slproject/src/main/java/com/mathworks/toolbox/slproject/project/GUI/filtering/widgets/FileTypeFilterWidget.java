/*
 * Offers a file-type choice in a combo box and writes it into the CoreFilterBuilder. The list
 * starts with a localized "any" entry and then holds one entry for each extension filter from
 * FileExtensionFilterUtils. On every selection event, the current item becomes a FileTypeFilter,
 * or null for the "any" entry, and replaces the builder's file type filter.
 */
package com.mathworks.toolbox.slproject.project.GUI.filtering.widgets;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.FileTypeFilter;
import com.mathworks.toolbox.slproject.project.filtering.filterbuilding.CoreFilterBuilder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class FileTypeFilterWidget implements ComponentBuilder {
    private final JComboBox fList;
    private final CoreFilterBuilder fCoreFilterBuilder;

    public FileTypeFilterWidget(final CoreFilterBuilder filterBuilder) {
        this.fCoreFilterBuilder = filterBuilder;

        this.fList = new MJComboBox();

        fList.setName("filter.dialog.typeSelector");
        fList.setModel(createComboBoxModel());
        fList.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Reads the combo box's current selection rather than the event item, so the
                // deselect and select events of one change both write the same result.
                final Object selectedItem = fList.getSelectedItem();

                FileTypeFilter fileTypeFilter = null;

                // The "any" entry is a plain String and not a FilterItem, so choosing it leaves
                // fileTypeFilter null and clears the builder's file type filter.
                if (selectedItem instanceof FilterItem) {
                    final FilterItem filterItem = (FilterItem) selectedItem;
                    final FileExtensionFilter fileExtensionFilter = filterItem.fFilter;
                    fileTypeFilter = new FileTypeFilter(fileExtensionFilter);
                }

                // The raw cast is what lets a FileTypeFilter be passed to setFileTypeFilter.
                fCoreFilterBuilder.setFileTypeFilter((Filter) fileTypeFilter);
            }
        });
    }

    private static ComboBoxModel createComboBoxModel() {
        final Collection<Object> allTypes = new ArrayList<Object>();

        // Goes first, so DefaultComboBoxModel selects it at start; the builder is not called until
        // the user changes the selection.
        allTypes.add(SlProjectResources.getFilterString("filter.filetype.Any"));

        final List<FileExtensionFilter> fileExtensionFilters = FileExtensionFilterUtils.getFileExtensionFilters();
        for (final FileExtensionFilter fileExtensionFilter : fileExtensionFilters) {
            allTypes.add(new FilterItem(fileExtensionFilter));
        }

        return new DefaultComboBoxModel(allTypes.toArray());
    }

    @Override
    public JComponent getComponent() { return fList; }

    /**
     * Wraps an extension filter so the combo box shows its description, through toString, while
     * the listener can still reach the filter itself.
     */
    private static class FilterItem {
        private final FileExtensionFilter fFilter;

        private FilterItem(final FileExtensionFilter filter) {
            this.fFilter = filter;
        }

        @Override
        public String toString() {
            return fFilter.getDescription();
        }
    }
}
