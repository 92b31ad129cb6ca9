/*
 * Chooses which SuggestionRequest subclass answers a query, from the optional command prefix and
 * the configuration. Without index directories it returns a NoResultsRequest. A command naming an
 * information type's facet id gives a PageSuggestionRequest, and the command "word" gives a
 * WordSuggestionRequest. Anything else falls through to a FullSuggestionRequest whose types depend
 * on the documentation set's content format.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.html.Url;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

public class SuggestionRequestBuilder {
    /**
     * Serves two roles: the per-group maximum of a full request and the start offset of page and
     * word requests, so a follow-up request begins after the first five items.
     */
    private static final int INITIAL_SUGGESTIONS = 5;
    
    private SuggestionRequestBuilder() {}
    
    public static SuggestionRequest getRequest(DocConfig<? extends Url> docConfig, 
            String command, String searchText) throws IOException {
        Collection<File> indexDirs = getIndexDirs(docConfig);
        return getRequest(docConfig, indexDirs, command, searchText);
    }
    
    public static SuggestionRequest getRequest(DocConfig<? extends Url> docConfig, 
            Collection<File> indexDirs, String command, String searchText) throws IOException {
        if (indexDirs == null || indexDirs.isEmpty()) {
            return new NoResultsRequest(docConfig);
        }
        else if (command != null) {
            // Drops the final character, the "|" that the protocol handler's pattern keeps in the
            // prefix: "word|" becomes "word". An empty command would throw
            // StringIndexOutOfBoundsException.
            String informationType = command.substring(0, command.length() - 1);
            InformationType type = getTypeFromString(informationType);
            if (type != null) {
                return new PageSuggestionRequest(docConfig, indexDirs, type, searchText, INITIAL_SUGGESTIONS);
            }

            if (informationType.equals("word")) {
                return new WordSuggestionRequest(docConfig, indexDirs, searchText, INITIAL_SUGGESTIONS);
            }
        }

        // An unrecognized command such as "xyz|" also reaches this line, giving the same result as
        // no command.
        ContentFormat format = docConfig.getDocumentationSet().getFormat();
        return new FullSuggestionRequest(docConfig, indexDirs, searchText, getTypesToSuggest(format), INITIAL_SUGGESTIONS);
    }
    
    private static Collection<File> getIndexDirs(DocConfig<? extends Url> docConfig) {
        if (docConfig != null && docConfig.getSearchConfig() != null) {
            return docConfig.getSearchConfig().getIndexDirectories();
        }
        return null;
    }
    
    /**
     * Scans every type in order comparing facet ids, and returns null when none matches.
     */
    private static InformationType getTypeFromString(String informationType) {
        for (InformationType type : InformationType.values()) {
            if (type.getFacetId().equals(informationType)) {
                return type;
            }
        }
        return null;
    }

    private static Collection<InformationType> getTypesToSuggest(ContentFormat format) {
        Collection<InformationType> types = null;
        // HELP_CENTER suggests three types, DOC_CENTER_DOC adds category pages for four, and every
        // other format gets functions and blocks only.
        switch (format) {
        case HELP_CENTER:
            types = EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS, InformationType.SYSTEM_OBJECTS);
            break;
        case DOC_CENTER_DOC:
            types = EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS, InformationType.SYSTEM_OBJECTS,
                    InformationType.CATEGORY_PAGE);
            break;
        default:
            types = EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS);
        }
        return types;
    }

}
