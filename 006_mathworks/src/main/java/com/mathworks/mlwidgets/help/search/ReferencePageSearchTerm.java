/*
 * Holds a function name and an optional product short name for a reference-page lookup, taken from
 * "product/function" text or given separately. A trailing .html or .m is stripped from the name,
 * and the term is never negated.
 */
package com.mathworks.mlwidgets.help.search;

/**
 * This class implements a special case of the search language, specialized to
 * reference pages. The definition is as follows: <br>
 * PF | Pf/PF
 *
 */
public class ReferencePageSearchTerm implements SearchTerm {
	
	private String fFunctionName;
	private String fProdShortName;
	
	ReferencePageSearchTerm(String text) {
		// Only the first slash splits: "signal/filter.m" gives product "signal" and function
		// "filter"; without a slash the product stays null.
		int slash = text.indexOf("/");
		
		if (slash > -1) {
			fProdShortName = text.substring(0,slash);
			text = text.substring(slash+1);
		}
		fFunctionName = this.removeSuffix(text);
	}

	ReferencePageSearchTerm(String functionName, String productShortName) {
		functionName = removeSuffix(functionName);
		fFunctionName = functionName;
		fProdShortName=productShortName;
	}
	
	private String removeSuffix(String functionName) 
	{
		// At most one suffix is removed, checked .html first: "x.m.html" becomes "x.m".
		if (functionName.endsWith(".html"))
			return functionName.substring(0, functionName.length() - 5);
		else
			if (functionName.endsWith(".m"))
				return functionName.substring(0, functionName.length() - 2);
			else
				return functionName;
	}

	public String getFunctionName() {
		return fFunctionName;
	}
	
	public String getProductShortName() {
		return fProdShortName;
	}

	public void accept(SearchVisitor visitor) throws SearchException {
		visitor.visit(this);

	}

	public boolean isNegated() {
		return false;
	}

}
