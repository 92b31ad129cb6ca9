/*
 * Makes the target source refresh its dirty status after a merge on a comparison. The comparison's
 * result is read through ComparisonUtils.getResultOrEmpty, and a runnable doing the refresh is
 * attached to it via OnceOnlyPostMergeListener.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.OnceOnlyPostMergeListener;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.shared.computils.types.Retriever;

public class MergeUtils {
  private MergeUtils() { }

  /**
   * Adds a listener to refresh the dirty state of the specified target source
   */
  public static <D extends Difference<LightweightNode> & Mergeable<LightweightNode>>
  void addRefreshDirtyStateOnMergeListeners(
      MergeDiffComparison<LightweightNode, D> comparison,
      final Retriever<ComparisonSource> targetSource) {
    DiffResult<LightweightNode,D> diffResult = ComparisonUtils.getResultOrEmpty(comparison);
    OnceOnlyPostMergeListener.attach(diffResult, new Runnable() {
      @Override
      public void run() {
        // The source is fetched from the Retriever when the listener runs, not when it is
        // attached, so the source the retriever yields at merge time is the one refreshed.
        targetSource.get().refreshDirtyStatus();
      }
    });
  }
}
