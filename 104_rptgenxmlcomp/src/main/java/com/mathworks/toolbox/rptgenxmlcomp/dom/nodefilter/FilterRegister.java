package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter;

import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.NodeFilterEdited;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.NodeFilterNonLabel;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl.NodeFilterVisible;

import org.w3c.dom.traversal.NodeFilter;

/**
 * Simple class to register known {@link NodeFilter} classes.
 */
public class FilterRegister {

	/**
	 * Create a {@link NodeFilter} implementation suitable for checking for nodes
	 * satisfying the passed in {@link FilterType}. A new instance is created
	 * on each call.
	 * 
	 * @param pFilterType
	 *             type of filter to create.
	 * 
	 * @return appropriate {@link NodeFilter}
	 * 
	 * @throws UnsupportedOperationException
	 *             if no suitable filter is found.
	 */
	public static NodeFilter getInstance(final FilterType pFilterType) {
		NodeFilter aNodeFilter = null;

    // Each call builds a new filter, so callers never share filter state. A null type throws
    // NullPointerException from the switch.
    switch (pFilterType) {
    case EDITED:
      aNodeFilter = new NodeFilterEdited();
      break;
    case VISIBLE:
      aNodeFilter = new NodeFilterVisible();
      break;
    case NONLABEL:
      aNodeFilter = new NodeFilterNonLabel();
      break;
    default:
      // Reached only when a FilterType constant has no case here.
      throw new UnsupportedOperationException();
    }
		
		return aNodeFilter;
	}

	/**
	 * Holds only static methods and is not meant to be instantiated.
	 */
	private FilterRegister() { }
}
