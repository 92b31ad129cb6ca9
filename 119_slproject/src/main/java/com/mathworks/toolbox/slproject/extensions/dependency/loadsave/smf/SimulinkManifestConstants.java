/*
 * Element and attribute names plus the date pattern that the manifest reader looks up in an
 * exported dependency XML document. Lookups compare node names by exact string equality, so each
 * value must match the tag text exactly.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.smf;

interface SimulinkManifestConstants {
    
    //
    //  Basic constants
    //
    String ANALYSIS_DATE                   = "AnalysisDate";
    /**
     * Parsed with a US locale, so months are English abbreviations, e.g. 19-Mar-2010 10:52:00.
     */
    String ANALYSIS_DATE_FORMAT            = "dd-MMM-yyyy HH:mm:ss";

    String FILE_NAME                       = "FileName";

    String RELATIVE_TO                     = "RelativeTo";
    
    String PROJECT_ROOT                    = "projectroot";

    //
    //  Constants for an individual file
    //
    String FILE_STATE                      = "FileState";

    //
    //  Constants for an SLDD dependency set
    //
    String MDL_DEP_SET                     = "MDLDepSet";
    String ALL_REFERENCES                  = "AllReferences";
    String FILE_REFERENCE                  = "FileReference";
    String REFERENCE_TYPE                  = "ReferenceType";
    String REFERENCE_LOCATION              = "ReferenceLocation";

}
