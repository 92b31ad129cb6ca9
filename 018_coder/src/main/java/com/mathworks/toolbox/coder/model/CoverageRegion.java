package com.mathworks.toolbox.coder.model;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances of this class describe a contiguous region of MATLAB
 * source and the number of times in which that source region is
 * touched during execution.
 *
 */
public final class CoverageRegion
{
    /** The starting index of this region. */
    private final int fStartIndex;

    /** The length of this region. */
    private final int fLength;

    /** How many times this region was covered in coverage run. */
    private final int fCoveredTimes;

    /** Number of function calls */
    private final int fFcnCalls;

    /** The theoretical maximum number of times that this region can be hit, if not null. */
    @Nullable
    private Integer fMaxHits;

    /**
     * The region covers the characters from startIndex up to startIndex + length, exclusive. No
     * range or sign checks are made here.
     */
    public CoverageRegion(final int startIndex,
                          final int length,
                          final int coveredTimes,
                          final int fcnCalls)
    {
        fStartIndex = startIndex;
        fLength = length;
        fCoveredTimes = coveredTimes;
        fFcnCalls = fcnCalls;
    }

    /**
     * Once set, this value feeds hasMaxPossibleHits and isDead. Until then both treat the maximum
     * as unknown.
     */
    public void setMaxHits(final int maxHits)
    {
        fMaxHits = maxHits;
    }

    /**
     * Return the theoretical maximum number of times that this region can be
     * covered. Only valid once it has been set.
     *
     * @return this coverage region's maximum hit count
     */
    @Nullable
    public Integer getMaxHits()
    {
        return fMaxHits;
    }

    public int getStartIndex()
    {
        return fStartIndex;
    }

    public int getLength()
    {
        return fLength;
    }

    public int getCoveredTimes()
    {
        return fCoveredTimes;
    }

    public int getFcnCalls()
    {
        return fFcnCalls;
    }

    /**
     * This is false until setMaxHits is called. After that it is true only when the covered count
     * equals the maximum exactly.
     */
    public boolean hasMaxPossibleHits()
    {
        return fMaxHits != null && fMaxHits == fCoveredTimes;
    }

    /**
     * A region is dead when it was never hit, or when its maximum was set to zero, whatever the
     * hit count.
     */
    public boolean isDead()
    {
        return fCoveredTimes == 0 || (null != fMaxHits && fMaxHits == 0);
    }

    /**
     * Both lengths must be positive. The ends are compared exclusively, so region 10/20 contains
     * 25/5 (30 >= 30) but not 25/6.
     */
    public boolean contains(final int startIndex,
                            final int length)
    {
        return fLength > 0 && length > 0 &&
                fStartIndex <= startIndex && (fStartIndex + fLength >= startIndex + length);
    }

    /**
     * Splits region into up to three pieces: before, the given sub-range with the new count, and
     * after. Every piece keeps the original function call count. For example, region 10/20 split
     * at 15/5 gives 10/5, 15/5 and 20/10. The sub-range is assumed to lie inside the region, and
     * empty sides are left out.
     */
    @NotNull
    public static List<CoverageRegion> split(@NotNull final CoverageRegion region,
                                             final int startAt,
                                             final int length,
                                             final int coveredTimes)
    {
        final List<CoverageRegion> coverageRegions = new LinkedList<CoverageRegion>();
        if (startAt > region.getStartIndex())
        {
            coverageRegions.add(new CoverageRegion(region.getStartIndex(),
                                                   startAt - region.getStartIndex(),
                                                   region.getCoveredTimes(),
                                                   region.getFcnCalls()));
        }

        coverageRegions.add(new CoverageRegion(startAt, length, coveredTimes,
                                               region.getFcnCalls()));

        if ((startAt + length) <
                (region.getStartIndex() + region.getLength()))
        {
            coverageRegions.add(new CoverageRegion(startAt + length,
                                                   (region.getStartIndex() + region.getLength()) - (startAt + length),
                                                   region.getCoveredTimes(),
                                                   region.getFcnCalls()));
        }
        return coverageRegions;
    }
}
