package com.mathworks.toolbox.shared.computils.widgets.jcombobox;

import javax.swing.DefaultComboBoxModel;

import org.apache.commons.collections15.Predicate;

/**
 * A combo model that refuses to select items the supplied predicate marks as headings.
 */
public class SectionedComboBoxModel<E> extends DefaultComboBoxModel<E> {
    private final Predicate<E> fHeadingFilterPredicate;

    public SectionedComboBoxModel(Predicate<E> headingFilterPredicate) {
        super();
        fHeadingFilterPredicate = headingFilterPredicate;
    }

    public Predicate<E> getHeadingPredicate() {
        return fHeadingFilterPredicate;
    }

    @Override
    public void setSelectedItem(Object anObject) {
        // Strings are always selectable; any other item is passed unchecked to the predicate
        // and is rejected if it is a heading.
        boolean set = (anObject instanceof String) || !fHeadingFilterPredicate.evaluate((E)anObject);

        // A rejected heading leaves the previous selection in place and fires no event.
        if (set) {
            super.setSelectedItem(anObject);
        }
    }
}
