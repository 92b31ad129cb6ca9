/*
 * Stand-in for the host comparison tool's help action of a comparison
 * (com.mathworks.comparisons.decorator.impl.ComparisonHelpAction): a help action for the topic,
 * in the comparison tool's help map.
 */
package com.mathworks.comparisons.decorator.impl;

public class ComparisonHelpAction extends HelpAction {
    public ComparisonHelpAction(String topic) {
        super("comparisons", topic);
    }
}
