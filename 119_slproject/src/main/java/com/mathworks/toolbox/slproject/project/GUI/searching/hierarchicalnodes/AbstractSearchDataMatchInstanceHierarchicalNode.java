/*
 * Leaf tree node for a single match within a search result. It holds the match and the match's
 * location, which is looked up once in the parent result's match map. Its label shows the matched
 * text highlighted in its context, followed by the location. Subclasses decide only how the
 * location text is formatted, through formatMatchLocation, and the node has no children and cannot
 * be renamed or edited.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.MatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchStringUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringEscapeUtils;

public abstract class AbstractSearchDataMatchInstanceHierarchicalNode extends CachingHierarchicalNode<AbstractSearchDataMatch, AbstractSearchDataMatch, ProjectException>{
    protected final AbstractSearchDataMatch fAbstractSearchDataMatch;
    /**
     * Read from the match map once at construction; it is null if the map has no entry for the
     * match, and later changes to the map are not seen.
     */
    protected final MatchLocation<?> fMatchLocation;

    public AbstractSearchDataMatchInstanceHierarchicalNode(AbstractSearchData abstractSearchData, AbstractSearchDataMatch abstractSearchDataMatch) {
        fAbstractSearchDataMatch = abstractSearchDataMatch;
        //noinspection unchecked
        fMatchLocation = abstractSearchData.getMatchData().get(fAbstractSearchDataMatch);
    }

    @Override
    protected List<AbstractSearchDataMatch> generateValueList() throws ProjectException {
        // An empty value list leaves the node without children, which agrees with isLeaf.
        return Collections.emptyList();
    }

    @Override
    protected HierarchicalNode<AbstractSearchDataMatch, ProjectException> generateChildNodeFor(AbstractSearchDataMatch abstractSearchDataMatch) {
        throw new NotImplementedException();
    }

    @Override
    protected String getNameFor(AbstractSearchDataMatch child) {
        return child.getUUID();
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public void rename(String name) throws ProjectException {
        // Can't rename
    }

    @Override
    public String getName() {
        // The match supplies a context string plus the start and end of the matched span inside
        // it; these must satisfy 0 <= start <= end <= length, or substring throws.
        SearchDataMatch.DisplayedData displayedData = getContents().getDataForDisplay(40);
        String preMatch = displayedData.getMatchStringInContext();

        int startOfMatch = displayedData.getStartIndex();
        int endOfMatch = displayedData.getEndIndex();

        // The three parts are escaped separately, so markup in file text shows literally and only
        // the span added here acts as HTML. Example: context "a<b" with the match at 1..2 gives
        // "a", span("&lt;"), "b".
        String preMatchEscaped = StringEscapeUtils.escapeHtml(preMatch.substring(0, startOfMatch));
        String match = StringEscapeUtils.escapeHtml(preMatch.substring(startOfMatch, endOfMatch));
        String highlightedMatch = "<span style=\"background-color: #FFFF00;color:black\">"+ match + "</span>";
        String postMatchEscaped = StringEscapeUtils.escapeHtml(preMatch.substring(endOfMatch, preMatch.length()));

        // Line breaks in the location become spaces before escaping, so a multi-line location
        // stays on one line inside the pre block.
        String locationStringEscaped = StringEscapeUtils.escapeHtml(SearchStringUtil.replaceNewLineWithWhitespace(formatMatchLocation(fMatchLocation.getLocationForDisplay())));

        // The pre block keeps the context's spacing; for example, context "x = a<b" with the match
        // at 4..5 and formatted location L gives "x = ", the highlighted "a", "&lt;b", then ":L".
        return "<html><pre>" + preMatchEscaped + highlightedMatch + postMatchEscaped +":" + locationStringEscaped + "</pre></html>";
    }

    /**
     * Turns the raw display location into the text shown after the colon; getName escapes the
     * result afterwards, so it should be plain text.
     */
    protected abstract String formatMatchLocation(String locationForDisplay);

    @Override
    public AbstractSearchDataMatch getContents() {
        return fAbstractSearchDataMatch;
    }

    @Override
    public String getEditableName() throws ProjectException {
        return getName();
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean hideEdit() {
        return true;
    }

    @Override
    public Class<AbstractSearchDataMatch> getType() {
        return AbstractSearchDataMatch.class;
    }

    /**
     * Returns the same location as the field, so it can be null in the same case.
     */
    public MatchLocation<?> getMatchLocation() {
        return fMatchLocation;
    }
}
