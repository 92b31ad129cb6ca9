package com.mathworks.help.helpui.releasenotes;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteCategoryMap;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteResults;
import com.mathworks.helpsearch.releasenotes.json.GroupSortOption;
import com.mathworks.helpsearch.releasenotes.json.GroupType;
import com.mathworks.helpsearch.releasenotes.json.GroupedReleaseNotesJsonEntity;
import com.mathworks.html.Url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines a set of parameters for filtering and grouping release notes.
 */
public abstract class ReleaseNoteFilterParams {
    /**
     * Matches one category in matching single or double quotes, plus an optional trailing comma.
     * \1 forces the closing quote to equal the opening one. Group 2 may contain commas but no
     * quotes. For example, a,"b,c",d gives a, b,c and d.
     */
    private static final Pattern QUOTED_CATEGORY_PATTERN = Pattern.compile("([\"'])([^\"']*)\\1,?");

    private final DocumentationSet fDocSet;

     /**
     * Gets a parameter by name.
     * @param parameterName Name of the parameter to retrieve
     * @return Value of the specified name
     */
    protected abstract String getParameter(String parameterName);

    /**
     * Gets {@link com.mathworks.helpsearch.product.DocSetItem} associated with the specified filter
     * in order to find notes associated with a certain product.
     * @return the doc set item of the product, or null if no product is given
     */
    final DocSetItem getDocSetItem() {
        String productName = getParameter("product");
        // The product parameter is a short name; when it is absent, null is returned without a
        // lookup.
        return (productName == null) ? null : fDocSet.getDocSetItemByShortName(productName);
    }

    /**
     * Gets a list of releases to find release notes for.
     * @return the releases, or an empty array if none are given
     */
    public String[] getReleases() {
        String result = getParameter("releases");
        // The split does not trim, so "a, b" gives "a" and " b". Trailing empty parts are dropped,
        // but an empty parameter yields one empty string.
        return ((result == null) ? new String[0] : result.split(","));
    }

    /**
     * Gets a boolean value representing whether the release notes should be filtered to only display
     * incompatibility items.
     * @return Whether the release notes should be filtered by release notes marked as incompatibility issues
     */
    public boolean isIncompatibilityFilter() {
        // Putting the literal first makes a missing parameter return false.
        return ("incompatibility").equalsIgnoreCase(getParameter("rntype"));
    }

    /**
     * Gets the plain text to use for filtering notes by.
     * @return the filter text, or null if none is given
     */
    public String getTextFilter() {
        return getParameter("rntext");
    }

    protected ReleaseNoteFilterParams(DocumentationSet docSet) {
        fDocSet = docSet;
    }

    /**
     * Gets the release notes categories that should be used to filter notes by.
     * @return the categories, or an empty array if none are given
     */
    String[] getCategories() {
        String cats = getParameter("category");

        // A missing and an empty parameter both give an empty array.
        if ((cats != null) && !cats.isEmpty()) {
            return getCategoriesFromString(cats);
        }
        else {
            return new String[0];
        }
    }

    /**
     * Gets the primary grouping to use for display release notes.
     * @return primary group
     */
    private GroupType getPrimaryGroup() {
        String group = getParameter("groupby");
        if (group != null) {
            try {
                // An unknown value, or a missing one, falls back to RELEASE. Locale.ENGLISH keeps
                // the upper-casing independent of the default locale.
                return GroupType.valueOf(group.toUpperCase(Locale.ENGLISH));
            }
            catch (Exception e) {
                // illegal value, fall through to use default
            }
        }

        return GroupType.RELEASE;
    }

    /**
     * Gets the sort option to use for display release notes.
     * @return the sort option
     */
    private GroupSortOption getPrimarySortOption(GroupType group) {
        String sort = getParameter("sortby");
        if (sort != null) {
            try {
                return GroupSortOption.valueOf(sort.toUpperCase(Locale.ENGLISH));
            }
            catch (Exception e) {
                // illegal value, fall through to use default
            }
        }

        // getPrimaryGroup never returns null, so NONE is used only when a caller passes null.
        return (group == null) ? GroupSortOption.NONE : group.getDefaultSortOption();
    }

    /**
     * Creates a JSON entity that can convert this filter into an object.
     *
     * @param results the results to be used when creating the JSON entity
     * @param selectedIds the selected ids passed on to the JSON entity
     * @return the JSON entity
     */
    public GroupedReleaseNotesJsonEntity createJsonEntity(ReleaseNoteResults results, List<Set<String>> selectedIds)
    {
        // The group is resolved first because the default sort depends on it.
        GroupType group = getPrimaryGroup();
        GroupSortOption sort = getPrimarySortOption(group);
        return new GroupedReleaseNotesJsonEntity(getTextFilter(), results, group, sort, selectedIds);
    }

    /**
     * Gets the appropriate release note filter.
     * @param docConfig the doc config used to retrieve release notes
     * @return an id based filter if an id is given, otherwise a parameter based filter
     */
    public ReleaseNoteFilter getFilter(DocConfig<? extends Url> docConfig) {
        String id = getParameter("id");
        // A non-empty id takes precedence; apart from product, all other filter parameters are
        // then ignored.
        if (id != null && !id.isEmpty()) {
            DocSetItem docSetItem = getDocSetItem();
            return new IdReleaseNotesRequestBuilder(docConfig, docSetItem, id);
        }
        else {
            // Passing this means parameters are read later, when the builder runs its request.
            return new FilterReleaseNotesRequestBuilder(docConfig, this);
        }
    }

    private String[] getCategoriesFromString(String cats) {
        Matcher m = QUOTED_CATEGORY_PATTERN.matcher(cats);
        List<String> catArray = new ArrayList<String>();
        // index marks the end of the last quoted match. Text between matches is split on commas as
        // unquoted categories.
        int index = 0;
        while (m.find()) {
            final String beforeQuote = cats.substring(index, m.start());
            if (!beforeQuote.isEmpty()) {
                catArray.addAll(Arrays.asList(beforeQuote.split(",")));
            }
            catArray.add(m.group(2));
            index = m.end();
        }

        if (index < cats.length()) {
            // Add anything remaining after the last quoted category.
            catArray.addAll(Arrays.asList(cats.substring(index).split(",")));
        }

        String product = getParameter("product");
        // With a product, categories are expanded through ReleaseNoteCategoryMap; otherwise they
        // are used as given.
        if (product != null && !product.isEmpty()) {
            catArray = ReleaseNoteCategoryMap.expandCategories(product, catArray);
        }

        return catArray.toArray(new String[catArray.size()]);
    }
}
