package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox;

import javax.swing.DefaultComboBoxModel;

import org.apache.commons.collections15.Predicate;

/**
 * Headers can be added to the combo box to describe the sections of the drop down panel. These headers need to be non-selectable.
 */
public class SectionedComboBoxModel<E> extends DefaultComboBoxModel<E> {
    
    private final Predicate<E> fHeadingFilterPredicate;
    
    public SectionedComboBoxModel(final Predicate<E> predicate) {
        this.fHeadingFilterPredicate = predicate;
    }
    
    public Predicate<E> getHeadingPredicate() {
        return fHeadingFilterPredicate;
    }
    
    @Override
    public void setSelectedItem(final Object anObject) {
        // Strings, such as text typed into an editable combo box, skip the predicate. A heading is
        // ignored, which leaves the current selection unchanged.
        if (anObject instanceof String || !((Predicate) fHeadingFilterPredicate).evaluate(anObject)) {
            super.setSelectedItem(anObject);
        }
    }
    
}
