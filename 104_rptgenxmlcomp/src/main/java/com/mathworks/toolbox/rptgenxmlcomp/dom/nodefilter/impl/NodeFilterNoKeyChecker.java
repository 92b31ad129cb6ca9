package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * This is a version of {@link NodeFilterKeyChecker}.
 * This version will accept and return on the first check which returns true.
 * The drawback of this implementation is that it has to check every input Node.
 * <p>
 * <code> 
 * checkers are returned as:
 * <pre>
 *      chkA    accept
 *      chkB    accept
 *      chkC    skip
 *      chkD    reject 
 * <pre>
 *      </p>
 *      A node is going to be checked against these in the following order.
 * <pre>
 * if chkA     accept
 * elseif chkB accept
 * elseif chkC skip
 * elseif chkD reject
 * endif
 * <pre>
 * endif
 * </code>
 */
public class NodeFilterNoKeyChecker implements NodeFilter {
    /** Flag indicating what this filter should return if there are no checkers
     *  set up, or if no checker returns true.  */
    private short mDefaultFilterOperation = NodeFilter.FILTER_ACCEPT;
    /** Indicates the number of checkers which have been registered */
    private int mNumCheckers = 0;
    /** Stores all the checkers set up for {@link FilterChecker#check(Node)} */
    private List<FilterChecker> mCheckers = new ArrayList<FilterChecker>();
    /** Maps the checkers to the operations if it returns true in {@link FilterChecker#check(Node)} */
    private Map<FilterChecker, Short> mCheckersToOperations = new HashMap<FilterChecker, Short>();

    /** {@inheritDoc} */
    public short acceptNode(Node nodeArg) {
        // Every checker is tried against every node in insertion order; with none added the
        // default is returned.
        for (int i = 0; i < mNumCheckers; i++) {
            // Return as soon as a true is returned in check
            if (mCheckers.get(i).check(nodeArg)) {
                // The return value is found by checker object, so a checker added twice returns
                // the value from its last add, even at its earlier position.
                return mCheckersToOperations.get(mCheckers.get(i));
            }
        }
        // Nothing returned, so use default filter operation.
        return mDefaultFilterOperation;
    }

    /**
     * Defines a checker which can filter a Node based on criteria met by its implementation
     * of {@link FilterChecker#check(Node)} in addition to what method will be performed
     * if and when that check is returned true.
     * 
     * @param checkerArg A class implementing {@link FilterChecker}. 
     * @param returnTypeArg The return value if {@link FilterChecker#check(Node)} returns true.
     * Can be {@link #FILTER_ACCEPT}, {@link #FILTER_REJECT} or {@link #FILTER_SKIP}.
     */
    public void add(FilterChecker checkerArg, short returnTypeArg) {
        // checkerArg must not be null, since acceptNode calls check on every entry.
        mCheckers.add(checkerArg);
        // Must stay equal to mCheckers.size(), because acceptNode loops up to this count.
        mNumCheckers++;
        mCheckersToOperations.put(checkerArg, returnTypeArg);
    }

    /**
     * Defines what this Node filter should return if there are no checkers matching added
     * or if no checkers return true for {@link FilterChecker#check(Node)}
     * 
     * @param returnTypeArg Can be {@link #FILTER_ACCEPT}, {@link #FILTER_REJECT}
     * or {@link #FILTER_SKIP}.
     */
    public void setDefaultFilterOperation(short returnTypeArg) {
        mDefaultFilterOperation = returnTypeArg;
    }

}
