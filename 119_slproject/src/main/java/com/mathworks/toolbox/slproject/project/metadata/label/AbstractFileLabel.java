/*
 * Adapts a plain Label into a FileLabel by forwarding identity, category and read-only queries to
 * the wrapped label, leaving setData, getData and getFile to subclasses.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

public abstract class AbstractFileLabel implements FileLabel {

    private final Label fLabelDelegate;

    public AbstractFileLabel(Label labelDelegate) {
        fLabelDelegate = labelDelegate;
    }


    @Override
    public String getUUID() {
        return fLabelDelegate.getUUID();
    }

    @Override
    public CategoryIdentifier getCategory() {
        return fLabelDelegate.getCategory();
    }

    @Override
    public String getName() {
        return fLabelDelegate.getName();
    }

    @Override
    public boolean isReadOnly() {
        return fLabelDelegate.isReadOnly();
    }

    @Override
    public boolean equals(Object obj) {
        // The argument is passed unchanged to the wrapped label's equals, so it is compared
        // against that label, not against this wrapper; hashCode matches by forwarding too.
        return fLabelDelegate.equals(obj);
    }

    @Override
    public int hashCode() {
        return fLabelDelegate.hashCode();
    }

    @Override
    public LabelReadOnlyState getReadOnlyState() {
        return fLabelDelegate.getReadOnlyState();
    }

}
