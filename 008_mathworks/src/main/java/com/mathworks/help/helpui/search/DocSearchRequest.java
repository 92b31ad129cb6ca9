package com.mathworks.help.helpui.search;

import com.mathworks.helpsearch.DocumentationQuery;

import java.io.File;
import java.util.Collection;

/**
 * Abstraction of doc search request.
 */
public interface DocSearchRequest {

    public DocumentationQuery getDocumentationQuery();

    /**
     * Start of the ten-result page that doSearch fetches.
     */
    public int getStartPosition();

    /**
     * Passed to both spell-check calls in doSearch.
     */
    public boolean isAlreadySpellChecked();

    /**
     * @return directories containing the index files used in the search
     */
    public Collection<File> getIndexDirs();

    /**
     * @return the home directory for the primary synonyms dictionary
     */
    public File getPrimarySynonymDirectory();

}
