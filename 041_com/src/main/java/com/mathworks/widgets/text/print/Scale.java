package com.mathworks.widgets.text.print;

import javax.print.attribute.Attribute;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttribute;

/**
 * The print request's scale, in percent of the natural size (100 prints at full size), as the
 * print settings keep it among the last request's attributes.
 */
public final class Scale extends IntegerSyntax implements PrintRequestAttribute {

    public Scale(int percent) {
        super(percent, 1, Integer.MAX_VALUE);
    }

    @Override
    public Class<? extends Attribute> getCategory() {
        return Scale.class;
    }

    @Override
    public String getName() {
        return "scale";
    }
}
