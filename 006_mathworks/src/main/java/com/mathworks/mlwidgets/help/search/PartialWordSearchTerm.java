/*
 * Represents a search term matched as a word prefix; it dispatches to a visitor and prints with a
 * trailing "*", prefixed by NOT when negated.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * PartialWordSearch term = <only at end of term> = text-string <br>
 *
 */
public class PartialWordSearchTerm extends UnarySearchTerm {

	PartialWordSearchTerm(String searchString, boolean negated)
	{
		super(searchString, negated);
		
	}

	public void accept(SearchVisitor visitor) throws SearchException {
		visitor.visit(this);		
	}

	public String toString() 
	{
		if (isNegated())
			return "NOT " + getSearchString() + "*";
		else
			return getSearchString() + "*";
	}

}
