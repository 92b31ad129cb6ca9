/*
 * Customizes nodes selected by a TagNameDeterminant for "Info" so that their children are listed
 * in a stable text order. decorate wraps the superclass's decorated node in a Decoration whose
 * getChildren sorts by the string form of each child's parameters. copy rebuilds the wrapper
 * around the same base node.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.AbstractNodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Customization of "Info" nodes that sorts their children
 * by the text of their parameters.
 */
public class InfoNodeCustomization extends AbstractNodeCustomization
{
    public InfoNodeCustomization()
    {
        super();
        this.addDeterminant(new TagNameDeterminant("Info"));
    }

    @Override
    public LightweightNode decorate(LightweightNode node)
    {
        // The superclass decoration is applied first, and this sorting wrapper sits outermost.
        return new Decoration(super.decorate(node));
    }

    private class Decoration extends NodeDecorator
    {

        Decoration(LightweightNode node)
        {
            super(node);
        }

        @Override
        public NodeDecorator copy()
        {
            // Wraps the base node again, so a copy keeps the sorted view.
            return new Decoration(getBaseNode());
        }

        @Override
        public List<LightweightNode> getChildren()
        {
            List<LightweightNode> children = super.getChildren();
            // Collections.sort reorders the list returned by super.getChildren() itself rather
            // than a copy, and it is stable, so children with equal parameter text keep their
            // relative order.
            Collections.sort(children,
                             new Comparator<LightweightNode>()
                             {
                                 @Override
                                 public int compare(LightweightNode first, LightweightNode second)
                                 {
                                     // Strings are compared character by character, so text
                                     // beginning "10" sorts before text beginning "9".
                                     return first.getAllParameters().toString().compareTo(second.getAllParameters().toString());
                                 }
                             }
            );
            return children;
        }
    }
}
