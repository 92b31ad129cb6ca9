package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJMenu;

/**
 * <code>DTMenuBoundary</code> class used for certain DTMenuMergeTags
 * when merging menus.
 *
 * <pre><code>
 *   DTMenuBoundary{MenuMergeTagKey:START_OF_MENU}
 *   ...
 *   DTMenuBoundary{MenuMergeTagKey:END_OF_MENU}
 *   ...
 *   DTMenuBoundary{MenuMergeTagKey:LAST_SINGLETON}
 *   ...
 *   DTMenuBoundary{MenuMergeTagKey:FIRST_ARRANGEMENT}
 *   ...
 *   DTMenuBoundary{MenuMergeTagKey:LAST_ARRANGEMENT}
 *   ...
 *   DTMenuBoundary{MenuMergeTagKey:FIRST_REARRANGED}
 *   ...
 *   DTMenuBoundary{MenuMergeTagKey:LAST_REARRANGE}
 *   ...
 * </code></pre>
 *
 */
@SuppressWarnings("serial")
public class DTMenuBoundary extends MJMenu
{
    /**
     * Constructs a {@link DTMenuBoundary} to be used for merging menus.
     * @param tag boundary tag.
     */
    public DTMenuBoundary(DTMenuMergeTag tag) {
        // Stored as a client property under KEY, which DTMenuMergeTag.getTag reads, so merge()
        // sees the boundary's own tag.
        putClientProperty(DTMenuMergeTag.KEY, tag);
    }

    /**
     * The <code>DTMenuBoundary</code> tag.
     * @return tag.
     */
    public DTMenuMergeTag getTag() {
        // Null when the boundary was constructed with a null tag.
        return (DTMenuMergeTag) getClientProperty(DTMenuMergeTag.KEY);
    }
}
