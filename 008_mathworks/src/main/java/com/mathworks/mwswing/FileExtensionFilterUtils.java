/*
 * Builds the file-type filters for file dialogs from a fixed set of shared single-type filters
 * plus filters supplied by FileExtensionFilterContributor implementors found through the
 * implementors cache. A product filter merges the extensions of every contributor whose priority
 * is in a requested set. The dialog list puts the merged product filter first, then core
 * contributors' filters, then the rest, with each group ordered by the description of its first
 * filter. The static filters are created once at class load and handed out as shared instances.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileExtensionFilterUtils
{
    /**
     * Each static filter passes true for appending, so its description ends with its extension;
     * the M-file filter reads as its localized text followed by " (*.m)".
     */
    private final static FileExtensionFilter M_FILE_FILTER = new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"), "m", true);
    private final static FileExtensionFilter MAT_FILE_FILTER = new FileExtensionFilter(MJUtilities.intlString("filter.Mat"), "mat", true);
    private final static FileExtensionFilter FIG_FILE_FILTER = new FileExtensionFilter(MJUtilities.intlString("filter.Fig"), "fig", true);
    private final static FileExtensionFilter SIMSCAPE_FILE_FILTER = new FileExtensionFilter(MJUtilities.intlString("filter.Simscape"), "ssc", true);
	/**
	 * Uses the list constructor, so the description lists all nine extensions as "(*.rtw, *.tlc,
	 * ..., *.v)" and the filter accepts any of them.
	 */
	private final static FileExtensionFilter RTW_FILTER = new FileExtensionFilter(MJUtilities.intlString("filter.RTW"),Arrays.asList("rtw", "tlc", "tmf", "c", "cpp", "h", "mk", "vhd", "v"),true);

    private FileExtensionFilterUtils()
    {
    }

    public static FileExtensionFilter getMatlabProductFilter()
    {
        final Collection<FileExtensionFilterContributor> fileExtensionContributors = getFileExtensionContributors();
        // An empty priority set selects every contributor and, through the last argument, leaves
        // the extension list out of the description.
        return createMatlabProductFilter(fileExtensionContributors, Collections.<FileExtensionFilterContributor.FileFilterPriority>emptySet());
    }

    public static FileExtensionFilter getCoreMatlabProductFilter()
    {
        final Collection<FileExtensionFilterContributor> fileExtensionContributors = getFileExtensionContributors();
        // Only CORE_PRODUCT contributors are merged here, and the non-empty set makes the
        // description carry the extension list.
        return createMatlabProductFilter(fileExtensionContributors, Collections.singleton(FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT));
    }

    private static Collection<FileExtensionFilterContributor> getFileExtensionContributors()
    {
        return ImplementorsCacheFactory.getInstance().getImplementors(FileExtensionFilterContributor.class);
    }

    public static FileExtensionFilter createMatlabProductFilter(final Collection<FileExtensionFilterContributor> fileExtensionContributors, final Set<FileExtensionFilterContributor.FileFilterPriority> priorities)
    {
        // A hash set drops extensions named by more than one contributor, so the resulting list
        // and the extension order in the description follow hash-set iteration order, not
        // contributor order.
        Set<String> extensions = new HashSet<String>();
        for (final FileExtensionFilterContributor fileFilterExtensionContributor : fileExtensionContributors)
        {
            // An empty set acts as "no restriction" rather than "match nothing".
            if (priorities.isEmpty() || priorities.contains(fileFilterExtensionContributor.getPriority()))
            {
                extensions.addAll(fileFilterExtensionContributor.getProductFilterExtensions());
            }
        }
        List<String> extensionList = new ArrayList<String>(extensions);
        return new FileExtensionFilter(MJUtilities.intlString("filter.MATLAB"), extensionList, !priorities.isEmpty());
    }

    public static List<FileExtensionFilter> getFileExtensionFilters()
    {
        return sortFileExtensionFilters(getFileExtensionContributors());
    }

    public static List<FileExtensionFilter> sortFileExtensionFilters(Collection<FileExtensionFilterContributor> fileExtensionContributors)
    {
        final List<List<FileExtensionFilter>> coreFilterLists = new ArrayList<List<FileExtensionFilter>>();
        final List<List<FileExtensionFilter>> otherFilterLists = new ArrayList<List<FileExtensionFilter>>();
        for (FileExtensionFilterContributor fileFilterExtensionContributor : fileExtensionContributors)
        {
            // Contributors with no dialog filters are skipped, which keeps every stored list
            // non-empty for the comparator's get(0).
            if (!fileFilterExtensionContributor.getDialogFilters().isEmpty())
            {
                if (fileFilterExtensionContributor.getPriority() == FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT)
                {
                    coreFilterLists.add(fileFilterExtensionContributor.getDialogFilters());
                }
                else
                {
                    otherFilterLists.add(fileFilterExtensionContributor.getDialogFilters());
                }
            }
        }
        Collections.sort(coreFilterLists, createFileExtensionFilterListComparator());
        Collections.sort(otherFilterLists, createFileExtensionFilterListComparator());
        List<FileExtensionFilter> fileExtensionFilters = new ArrayList<FileExtensionFilter>();
        // The leading product filter is built from the cached implementors, not from the
        // collection passed in, so it can include contributors absent from that argument.
        fileExtensionFilters.add(getMatlabProductFilter());
        for (List<FileExtensionFilter> coreFilterList : coreFilterLists)
        {
            fileExtensionFilters.addAll(coreFilterList);
        }
        for (List<FileExtensionFilter> otherFilterList : otherFilterLists)
        {
            fileExtensionFilters.addAll(otherFilterList);
        }
        return fileExtensionFilters;
    }

    public static FileExtensionFilter getMatlabFileFilter()
    {
        return M_FILE_FILTER;
    }

    public static FileExtensionFilter getSimscapeFileFilter()
    {
        return SIMSCAPE_FILE_FILTER;
    }

    public static FileExtensionFilter getMatFileFilter()
    {
        return MAT_FILE_FILTER;
    }

    public static FileExtensionFilter getFigFileFilter()
    {
        return FIG_FILE_FILTER;
    }

	public static FileExtensionFilter getCodeGenFileFilter()
    {
        return RTW_FILTER;
    }

    private static Comparator<List<FileExtensionFilter>> createFileExtensionFilterListComparator()
    {
        return new Comparator<List<FileExtensionFilter>>()
        {
            public int compare(List<FileExtensionFilter> oneFilterList, List<FileExtensionFilter> anotherFilterList)
            {
                // Orders whole lists by the description of their first filter only, using
                // String.compareTo, so the order is case-sensitive; lists with equal first
                // descriptions keep their relative order because Collections.sort is stable.
                return oneFilterList.get(0).getDescription().compareTo(anotherFilterList.get(0).getDescription());
            }
        };
    }
}
