/*
 * Returns the readable local File behind a comparison source, or null when the source lacks the
 * file source type's properties or its location cannot be read.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantAnalyzer;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.ComparisonSourceType;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.type.CSTypeFile;

import java.io.File;

public class CTDAnalyzerXMLFile implements ComparisonTypeDeterminantAnalyzer<File> {

    private final ComparisonSourceType fFileType = new CSTypeFile();
    private final CSPropertyReadableLocation fReadableLocationProperty = CSPropertyReadableLocation.getInstance();

	public CTDAnalyzerXMLFile() {
		super();
	}

    @Override
	public File getValue(final ComparisonSource comparisonSource) {
		// Ensure that we have a file
		File file = null;
		// Only sources that carry every property of the file source type are read, and a read
		// failure yields null. The finally block refreshes the source after every attempt, whether
		// it succeeded or not.
		if (comparisonSource.hasProperties(fFileType.getProperties())) {
			try {
				file = comparisonSource.getPropertyValue(fReadableLocationProperty, new ComparisonSourcePropertyInfo[0]);
			} catch (Exception e) {
			    return file;
			} finally {
                comparisonSource.refresh();
            }
        }
    	
		return file;
    }
}
