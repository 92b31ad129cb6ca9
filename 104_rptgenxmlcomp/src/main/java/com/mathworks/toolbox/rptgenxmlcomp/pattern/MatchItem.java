/*
 * One weighted criterion of a node-type score. score adds matched and possible amounts to a shared
 * CountPair, and the cache methods drop per-node state.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.util.Disposable;

public interface MatchItem extends Disposable {

    public void score(ComparisonNode nodeX, ComparisonNode nodeY, CountPair countPair);

    public void removeFromCache(ComparisonNode nodeX, ComparisonNode nodeY);

    public void clearCache();
}
