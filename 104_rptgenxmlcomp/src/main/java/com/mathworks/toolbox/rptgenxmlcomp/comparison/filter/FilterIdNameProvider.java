/*
 * Supplies display names for filter ids by returning each id unchanged.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.filter;

import org.apache.commons.collections15.Transformer;

public class FilterIdNameProvider implements Transformer<String, String> {
    public String transform(String id) {
        return id;
    }
}
