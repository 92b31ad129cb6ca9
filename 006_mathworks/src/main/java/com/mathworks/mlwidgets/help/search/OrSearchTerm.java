/*
 * Groups unary search terms as alternatives, kept in insertion order. The group itself always
 * reports as not negated, and equality compares the component lists.
 */
package com.mathworks.mlwidgets.help.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrSearchTerm implements SearchTerm {
    
    private List fComponents = new ArrayList();

    OrSearchTerm() {
    }

    public void accept(SearchVisitor visitor) throws SearchException {
        visitor.visit(this);

    }

    public boolean isNegated() {
        return false;
    }

    /**
     * Add a UnarySearchTerm to the OrSearchTerm.
     */
    void addComponent(UnarySearchTerm term) {
        fComponents.add(term);

    }

    /**
     * Returns the internal list itself, so changes made through it alter this term.
     */
    public List getComponents() {
        return fComponents;
    }

    /**
     * Returns the components joined by " OR ", enclosed in parentheses.
     */

    public String toString() {
        // Example: components "a" and "NOT b*" give "(a OR NOT b*)"; with no components the result
        // is "()".
        StringBuffer sb = new StringBuffer("(");

        for (Iterator iter = getComponents().iterator(); iter.hasNext();) {
            Object component = iter.next();
            sb.append(component.toString());

            if (iter.hasNext()) {
                sb.append(" OR ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public boolean equals(Object obj) {
        if (obj instanceof OrSearchTerm) {
            return equals((OrSearchTerm)obj);
        }

        return false;
    }

    public boolean equals(OrSearchTerm rhs) {
        // List.equals is order-sensitive, so the same terms added in a different order compare
        // unequal.
        return getComponents().equals(rhs.getComponents());
    }

}
