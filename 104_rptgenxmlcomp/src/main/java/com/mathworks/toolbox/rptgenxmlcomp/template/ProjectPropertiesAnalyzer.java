/*
 * Answers true only when the source has the file-type properties, its readable location opens as a
 * zip archive, and that archive holds the entry metadata/projectProperties.xml. Every other
 * outcome answers false, and once the zip check has been reached the source is refreshed however
 * it ends.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantAnalyzer;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.type.CSTypeFile;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.apache.commons.lang.Validate;

/**
 * Analyzer for determining if a given zip file contains a project properties file.
 */
public class ProjectPropertiesAnalyzer implements ComparisonTypeDeterminantAnalyzer<Boolean> {
    @Override
    public Boolean getValue( final ComparisonSource value ) {
        Validate.notNull( value );

        // A source without the file-type properties returns false here, before any file is read
        // and without being refreshed.
        final boolean isZipFile = value.hasProperties( new CSTypeFile().getProperties() );
        if ( !isZipFile ) {
            return false;
        }

        final CSPropertyReadableLocation csPropertyReadableLocation = CSPropertyReadableLocation.getInstance();
        final File zipFile = value.getPropertyValue( csPropertyReadableLocation, new ComparisonSourcePropertyInfo[0] );

        try {
            // Try-with-resources closes the archive before the finally block refreshes the source.
            try ( final ZipFile zf = new ZipFile( zipFile ) ) {
                return zf.getEntry( "metadata/projectProperties.xml" ) != null;
            } catch ( IOException ioe ) {
                // A file that cannot be read or is not a zip counts as lacking project properties
                // instead of passing the exception on.
                return false;
            }
        } finally {
            value.refresh();
        }
    }
}
