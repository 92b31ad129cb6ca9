package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * User settable Node filter which returns {@link NodeFilter#FILTER_ACCEPT}, 
 * {@link NodeFilter#FILTER_SKIP} or {@link NodeFilter#FILTER_REJECT}.
 * The behavior of this implementation is governed by {@link FilterChecker} objects added to 
 * it, and their associated return values from {@link NodeFilter#acceptNode(Node)}.
 */
public class NodeFilterKeyChecker implements NodeFilter {
    /**  Flag indicating what this filter should return if there are no checkers
     *   set up, or if no checker returns true */
    private short mDefaultFilterOperation = FILTER_ACCEPT;

    /** Mapping for nodename String to {@link FilterChecker} */
    private Map<String, List<FilterChecker>> mCheckers = new HashMap<String, List<FilterChecker>>();
    /** Mapping for {@link FilterChecker} to return operation */
    private Map<FilterChecker, Short> mCheckersToReturnType = new HashMap<FilterChecker, Short>();

    /** {@inheritDoc} */
    public short acceptNode(Node nodeArg) {
        // Checkers are looked up by exact node name; a node whose name has no entry gets the
        // default operation.
        String key = nodeArg.getNodeName();
        if (mCheckers.containsKey(key)) {
            // Look through each entry in the list for this nodename,
            // and if the FilterChecker for this entry returns true then
            // return the object which it is paired with
            List<FilterChecker> checkers = mCheckers.get(key);
            // Checkers run in the order they were added for this name and the first match wins, so
            // narrower checks must be added first.
            for (FilterChecker checker : checkers) {
                // Checkers are allowed to be null, so deal with this
                if (checker == null || checker.check(nodeArg)) {
                    // A null checker matches unconditionally, and HashMap permits a null key, so
                    // its return value is still found; any checkers after it for this name are
                    // never reached.
                    return mCheckersToReturnType.get(checker);
                }
            }
        }
        // Nothing returned, so use default filter operation.
        return mDefaultFilterOperation;
    }

    /**
     * Adds a check defined in a type of {@link FilterChecker}.
     * 
     * @param nodeNameArg The node name that this checker will be applied to.
     * @param checkerArg The checker object which will be applied.
     * @param returnTypeArg The return value if the {@link FilterChecker#check(Node)} returns true
     * @see #acceptNode(Node)
     */
    public void add(final String nodeNameArg, FilterChecker checkerArg, short returnTypeArg) {

        if (!mCheckers.containsKey(nodeNameArg)) {
            mCheckers.put(nodeNameArg, new ArrayList<FilterChecker>());
        }

        mCheckers.get(nodeNameArg).add(checkerArg);
        // Return values are keyed by checker object, not by name: adding the same checker twice,
        // even under different names, makes every entry return the last value given.
        mCheckersToReturnType.put(checkerArg, returnTypeArg);
    }

    /**
     * Defines what this Node filter should return if there are no checkers matching added
     * or if no checkers return true for {@link FilterChecker#check(Node)}
     * 
     * @param returnTypeArg Can be {@link #FILTER_ACCEPT}, {@link #FILTER_REJECT}
     * or {@link #FILTER_SKIP}.
     */
    public void setDefaultFilterOperation(short returnTypeArg) {
        // Not validated; any short is returned as given.
        mDefaultFilterOperation = returnTypeArg;
    }

}
