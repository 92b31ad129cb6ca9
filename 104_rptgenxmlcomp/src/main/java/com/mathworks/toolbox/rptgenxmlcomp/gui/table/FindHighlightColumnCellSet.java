/*
 * Supplies the two highlighted-text columns of a parameter table. Column 0 shows the parameter's
 * display string, and column 1 shows its value with newline characters replaced by spaces. This
 * matches the order in which HighlightableColumnCellSet stores its two transformers. Both columns
 * use HighlightedStringTransformer. It maps an element to a parameter through the supplied
 * transformer and reads the current find criteria and find result from the FindAppSet. It marks
 * search matches only in the element that the find result points to.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.gui.hierarchical.find.FindCriteria;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.find.StringFindCriteria;
import com.mathworks.comparisons.gui.hierarchical.string.FindStringHighlight;
import com.mathworks.comparisons.gui.hierarchical.string.HighlightedString;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.collections15.Transformer;

public class FindHighlightColumnCellSet<T> extends HighlightableColumnCellSet<T> {

    /**
     * Argument order matters: the first transformer becomes column 0 (the display string) and the
     * second becomes column 1 (the value).
     */
    public FindHighlightColumnCellSet(FindAppSet findAppSet, Transformer<T, LightweightParameter> parameterTransformer) {
        super(new DisplayStringParameterTransformer<T>(parameterTransformer, findAppSet),
              new ValueParameterTransformer<T>(parameterTransformer, findAppSet));
    }

    /**
     * A transformer that builds a HighlightedString from a parameter.
     */
    private static abstract class HighlightedStringTransformer<T> implements Transformer<T, HighlightedString> {
        private final Transformer<T, LightweightParameter> fParameterTransformer;
        private final FindAppSet fFindAppSet;

        /**
         * Construct a HighlightedStringTransformer.
         *
         * @param parameterTransformer The delegate used to transform elements into parameters.
         * @param findAppSet The find app set.
         */
        public HighlightedStringTransformer(Transformer<T, LightweightParameter> parameterTransformer, FindAppSet findAppSet) {
            fParameterTransformer = parameterTransformer;
            fFindAppSet = findAppSet;
        }

        /**
         * Each subclass picks which text of the parameter to show. A null return is allowed and
         * skips match highlighting.
         */
        protected abstract String getParameterDisplayString(LightweightParameter parameter);

        @Override
        public HighlightedString transform(T difference) {
            LightweightParameter parameter = fParameterTransformer.transform(difference);
            if (parameter == null) {
                // A difference with no parameter to show yields no highlighted string at all.
                return null;
            }

            String displayString = getParameterDisplayString(parameter);

            FindCriteria findCriteria = fFindAppSet.getCriteriaNotifier().get();
            LocationPath findResult = fFindAppSet.getResultNotifier().get();

            // Highlighting needs all four conditions: non-null text, a string-based search, a find
            // result path of at least two segments, and segment 1 equal to this element. The
            // length test comes before getSegment(1), so a one-segment path, for example, falls to
            // the plain branch without reading past its end.
            if (displayString != null && findCriteria instanceof StringFindCriteria && findResult.length() > 1 && difference.equals(findResult.getSegment(1))) {
                return FindStringHighlight.highlightFromMatches(displayString, (StringFindCriteria)findCriteria);
            } else {
                // Otherwise returns the text with no marks, so rows outside the current find
                // result render plainly.
                HighlightedString.Builder highlightedStringBuilder = new HighlightedString.Builder(displayString);
                return highlightedStringBuilder.build();
            }
        }
    }

    /**
     * Used to render the display string column.
     */
    private static class DisplayStringParameterTransformer<T> extends HighlightedStringTransformer<T> {

        /**
         * Construct a DisplayStringParameterTransformer.
         *
         * @param parameterTransformer The delegate used to transform elements into parameters.
         * @param findAppSet The find app set.
         */
        public DisplayStringParameterTransformer(Transformer<T, LightweightParameter> parameterTransformer, FindAppSet findAppSet) {
            super(parameterTransformer, findAppSet);
        }

        @Override
        protected String getParameterDisplayString(LightweightParameter parameter) {
            // The column-0 text: the parameter's display string, returned as is.
            return parameter.getDisplayString();
        }
    }

    /**
     * Used to render the value column.
     */
    private static class ValueParameterTransformer<T> extends HighlightedStringTransformer<T> {

        /**
         * Construct a ValueParameterTransformer.
         *
         * @param parameterTransformer The delegate used to transform elements into parameters.
         * @param findAppSet The find app set.
         */
        public ValueParameterTransformer(Transformer<T, LightweightParameter> parameterTransformer, FindAppSet findAppSet) {
            super(parameterTransformer, findAppSet);
        }

        @Override
        protected String getParameterDisplayString(LightweightParameter parameter) {
            // The value has its newline characters replaced by spaces before display and before
            // any match highlighting.
            return GUIUtil.replaceNewlineCharactersWithSpaces(parameter.getValue());
        }
    }
}
