package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.io.Serializable;

/**
 * Name and value of a comparison argument.
 */
public interface ComparisonArgument extends Serializable {

    /**
     * The interface is Serializable, so an implementation's fields must also be serializable.
     */
    String getName();

    String getValue();

}
