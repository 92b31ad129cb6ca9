/*
 * Stand-in for the host comparison tool's text search over differences
 * (com.mathworks.comparisons.gui.hierarchical.find.StringDifferenceMatcher): a difference matches where
 * the text shown for one of its snippets holds the text looked for.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.TextandIcon;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class StringDifferenceMatcher<S, D extends Difference<S>> implements Predicate<D> {
    private final Transformer<S, TextandIcon> fText;
    private final StringFindCriteria fCriteria;

    public StringDifferenceMatcher(Transformer<S, TextandIcon> text, StringFindCriteria criteria) {
        fText = text;
        fCriteria = criteria;
    }

    @Override
    public boolean evaluate(D difference) {
        for (S snippet : difference.getSnippets()) {
            if (snippet != null) {
                TextandIcon shown = fText.transform(snippet);
                if (shown != null && StringFindUtils.isMatchFoundInString(shown.getText(), fCriteria)) {
                    return true;
                }
            }
        }
        return false;
    }
}
