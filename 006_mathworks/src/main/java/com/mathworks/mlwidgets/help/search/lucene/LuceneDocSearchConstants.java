package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.search.SearchConstants;

/**
 * Constants used by the Lucene-based indexing and searching classes. Includes
 * names of index fields, and the file names of the index directory and exclusions
 * list.
 */
public interface LuceneDocSearchConstants extends SearchConstants {	
	
	// Lucene fields
	
	static final String TITLE_FIELD = "title"; //$NON-NLS-1$
	static final String BODY_FIELD = "body"; //$NON-NLS-1$
	static final String SECTION_FIELD = "section"; //$NON-NLS-1$
    
    static final String FILENAME_FIELD = "filename"; //$NON-NLS-1$
    /**
     * The indexer stores paths in this field with forward slashes.
     */
    static final String RELATIVE_PATH_FIELD = "relative_path"; //$NON-NLS-1$
    static final String HELP_LOCATION_FIELD = "help_location"; //$NON-NLS-1$
    /**
     * The indexer stores "1" for reference pages and "0" otherwise.
     */
    static final String REFERENCE_PAGE_FIELD = "reference"; //$NON-NLS-1$
    static final String PRODUCT_SHORTNAME_FIELD = "shortname"; //$NON-NLS-1$
	
    
    // File names
    
    static final String INDEX_DIRECTORY = "helpsearch"; //$NON-NLS-1$
    static final String STUDENT_INDEX_DIRECTORY = "helpsearch.student"; //$NON-NLS-1$
    /**
     * Holds one exclusion pattern per line, and lines starting with "#" are comments.
     */
    static final String EXCLUSIONS_FILE = "help_search_exclusions.txt"; //$NON-NLS-1$
    /**
     * Jar mode indexes each archive with exactly this name.
     */
    static final String HELP_FILE = "help.jar"; //$NON-NLS-1$
	
}
