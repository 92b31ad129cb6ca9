/*
 * Value checker, configured with the type string "File", that FileMetadataPluginXML pairs with the
 * XML file determinant.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata;

import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.MetadataTypeChecker;

public class FileMetadataChecker extends MetadataTypeChecker {

    public FileMetadataChecker() {
        super("File");
    }
    
}
