/*
 * Holds per-file coverage regions built from coverage results and notifies change listeners when
 * they or the coverage setting change. refresh rebuilds every file's regions from function,
 * control and block constructs, setStaticAnalysisData then fills maximum hit counts into matching
 * regions, and invalidate drops one file's data. All three do their work on the event dispatch
 * thread, so the map is replaced or altered only there. getCoverage returns an empty list before
 * the first refresh or for unknown files, and dispose detaches the listener the constructor
 * registers on the data adapter.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.mi.CodeCoverageMI;
import com.mathworks.util.MulticastChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@link CodeCoverageModel} is a <em>reactive</em> model, to
 * changes in project state, that encapsulates the coverage
 * information for a project and its constituent source files.
 *
 */
public class CodeCoverageModel {
    private final FixedPointDataAdapter fData;
    private final MulticastChangeListener fChangeListeners;
    private final PropertyChangeListener fEnabledListener;
    /**
     * Null until the first refresh; each refresh replaces the whole map.
     */
    private Map<File, CoverageData> fCoverage;

    public CodeCoverageModel(FixedPointDataAdapter data) {
        fData = data;
        fChangeListeners = new MulticastChangeListener();
        fEnabledListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                // Only changes to the coverage setting's key are relayed; other property changes
                // on the adapter are ignored.
                if (propertyChangeEvent.getPropertyName().equals(fData.getCoverageKey())) {
                    fChangeListeners.stateChanged(new ChangeEvent(this));
                }
            }
        };
        fData.addPropertyChangeListener(fEnabledListener);
    }

    public void dispose() {
        fData.removePropertyChangeListener(fEnabledListener);
    }

    public boolean isEnabled() {
        return fData.isCoverageEnabled();
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    public List<CoverageRegion> getCoverage(File file) {
        if (fCoverage == null) {
            return new ArrayList<CoverageRegion>(0);
        }
        CoverageData data = fCoverage.get(file);
        // getRegions returns a copy, so callers cannot change the stored list.
        return data == null ? new ArrayList<CoverageRegion>(0) : data.getRegions();
    }

    public void invalidate(final File file) {
        // Runs on the event dispatch thread, the same thread refresh builds the map on; nothing is
        // sent when no coverage exists yet.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fCoverage != null) {
                    fCoverage.remove(file);
                    fChangeListeners.stateChanged(new ChangeEvent(this));
                }
            }
        });
    }

    /**
     * Sorting by descending length puts outer constructs before the constructs nested inside them,
     * so regions are split from the outside in.
     */
    private static void contourSort(List<CodeCoverageMI.Construct> constructs) {
        /*
         * Sort by length, longest (outermost) first.
         */
        Collections.sort(constructs, new Comparator<CodeCoverageMI.Construct>() {
            public int compare(CodeCoverageMI.Construct o1, CodeCoverageMI.Construct o2) {
                return o2.getLength() - o1.getLength();
            }
        });
    }

    public void setStaticAnalysisData(final List<CodeCoverageMI.StaticAnalysisInfo> data) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (CodeCoverageMI.StaticAnalysisInfo info : data) {
                    // Files that have no regions from refresh are skipped.
                    CoverageData coverage = fCoverage.get(info.scriptPath);
                    if (coverage == null) {
                        continue;
                    }
                    for (CodeCoverageMI.StaticBasicBlock block : info.basicBlocks) {
                        // The key converts the block's indices into a region start and length,
                        // shifting the start down by one and widening the length by two; only a
                        // region with exactly that start and length matches. For example, a block
                        // from 10 to 20 looks up start 9, length 12.
                        CoverageRegion region = coverage.getRegion(block.charStartIdx - 1,
                                2 + block.charEndIdx - block.charStartIdx);
                        if (region != null) {
                            region.setMaxHits(block.maxHits);
                        }
                    }
                }
                fChangeListeners.stateChanged(new ChangeEvent(CodeCoverageModel.this));
            }
        });
    }

    public void refresh(final List<CodeCoverageMI.CovInfo> data) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // A fresh map replaces the old one, so files absent from this data lose their
                // coverage.
                fCoverage = new HashMap<File, CoverageData>();
                for (CodeCoverageMI.CovInfo info : data) {
                    File path = info.path;
                    List<CoverageRegion> regions = new ArrayList<CoverageRegion>();
                    for (CodeCoverageMI.FcnInfo finfo : info.fcnInfos) {
                        // Each function becomes one starting region whose length counts both end
                        // indices, with its call count passed for both count arguments; a function
                        // from 5 to 14 gives length 10.
                        regions.add(new CoverageRegion(finfo.charStartIdx, 1 + finfo.charEndIdx - finfo.charStartIdx, finfo.calls, finfo.calls));
                    }
                    String text = null;
                    try {
                        text = CoderFileSupport.readMatlabSource(path);
                        // Carriage returns are stripped so that only '\n' ends a line in the
                        // widening loop below.
                        text = text.replaceAll("\\r", "");
                    } catch (IOException ex) {
                    } // ignored; without the source text, block ends are not extended

                    List<CodeCoverageMI.Construct> constructs = new LinkedList<CodeCoverageMI.Construct>();
                    constructs.addAll(Arrays.asList(info.ifInfos));
                    constructs.addAll(Arrays.asList(info.whileInfos));
                    constructs.addAll(Arrays.asList(info.forInfos));
                    constructs.addAll(Arrays.asList(info.switchInfos));
                    constructs.addAll(Arrays.asList(info.basicBlockInfos));
                    constructs.addAll(Arrays.asList(info.deadCodeBlocks));

                    // The array is sorted in place by start; the same objects sit in constructs,
                    // so the end indices widened below are already in them when contourSort and
                    // the split loop run.
                    Arrays.sort(info.basicBlockInfos, new Comparator<CodeCoverageMI.BasicBlockInfo>() {
                        @Override
                        public int compare(CodeCoverageMI.BasicBlockInfo bbA, CodeCoverageMI.BasicBlockInfo bbB) {
                            return bbA.charStartIdx - bbB.charStartIdx;
                        }
                    });

                    // Extend each basic block to the end of its line.
                    for (CodeCoverageMI.BasicBlockInfo bb : info.basicBlockInfos) {
                        // An end before the start is clamped to the start, then the end moves
                        // forward to the next newline or the end of the text; with no text the
                        // clamp is the only change. Example: in "a=1;\nb=2;" a block ending at 2
                        // moves to 4, the index of the newline.
                        if (bb.charEndIdx < bb.charStartIdx)
                            bb.charEndIdx = bb.charStartIdx;
                        while (text != null
                                && bb.charEndIdx < text.length()
                                && text.charAt(bb.charEndIdx) != '\n') {
                            bb.charEndIdx++;
                        }
                    }

                    contourSort(constructs);

                    for (CodeCoverageMI.Construct c : constructs) {
                        // If the construct is fully contained by some contour, split the contour region around
                        // the construct.
                        for (int i = 0; i < regions.size(); i++) {
                            // A region that wholly contains the construct is replaced, at the same
                            // index, by the pieces the construct's split returns, so region order
                            // is kept.
                            if (regions.get(i).contains(c.getStartIdx(), c.getLength())) {
                                CoverageRegion r = regions.remove(i);
                                List<CoverageRegion> subregions = c.split(r);
                                regions.addAll(i, subregions);
                            }
                        }
                    }
                    fCoverage.put(path, new CoverageData(regions));
                }
                fChangeListeners.stateChanged(new ChangeEvent(CodeCoverageModel.this));
            }
        });
    }

    /**
     * Keeps regions in list order for display and also indexes them by start and length for
     * exact-match lookups; regions sharing a start and length keep only the last one in the index.
     */
    private static class CoverageData {
        private final List<CoverageRegion> fRegionList;
        private final Map<Long, CoverageRegion> fRegionMap;

        private CoverageData(List<CoverageRegion> regions) {
            fRegionList = new ArrayList<CoverageRegion>(regions);
            fRegionMap = new HashMap<Long, CoverageRegion>();
            for (CoverageRegion region : regions) {
                fRegionMap.put(createKey(region.getStartIndex(), region.getLength()), region);
            }
        }

        public List<CoverageRegion> getRegions() {
            return new ArrayList<CoverageRegion>(fRegionList);
        }

        public CoverageRegion getRegion(int startIndex, int length) {
            return fRegionMap.get(createKey(startIndex, length));
        }
    }

    // Packs start index and length into a single map key.
    private static long createKey(int i1, int i2) {
        // Start goes in the high 32 bits and length in the low 32, masked so a negative length
        // cannot set the high bits; start 9, length 12 gives 9 × 2^32 + 12.
        return (((long) i1) << 32) | (i2 & 0xffffffffL);
    }
}
