package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay;

import com.mathworks.toolbox.slproject.project.metadata.label.Label;

/**
 * Label filter interface
 * <p/>
 * <P><B>This class is used internally and is not part of the
 * officially supported API.</B></P>
 */
public interface LabelSelectorPredicate {

    /**
     * Accept individual labels and return whether the label passed the
     * predicate test.
     *
     * @param label the label to test
     * @return true if the label passed! else false.
     */
    boolean accept(Label label);
}
