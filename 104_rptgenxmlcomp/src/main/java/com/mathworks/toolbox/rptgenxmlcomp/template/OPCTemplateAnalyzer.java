/*
 * Reports true when a file source is a zip archive that contains metadata/templateProperties.xml.
 * It reports false otherwise, including when the source lacks file properties or cannot be opened
 * as a zip.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantAnalyzer;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.type.CSTypeFile;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.Validate;

public class OPCTemplateAnalyzer implements ComparisonTypeDeterminantAnalyzer<Boolean> {
    @Override
    public Boolean getValue(ComparisonSource source) {
        Validate.notNull(source);

        Boolean result = false;
        if (source.hasProperties(new CSTypeFile().getProperties())) {
            final File file = (File) source.getPropertyValue(CSPropertyReadableLocation.getInstance());
            try (final ZipFile zF = new ZipFile(file)) {
                final ZipEntry zE = zF.getEntry("metadata/templateProperties.xml");
                // Only the presence of the entry matters; its contents are never read.
                result = (null != zE);
            } catch (IOException ex) {
                // There was a problem reading file. Refresh and swallow the error.
            } finally {
                // The refresh happens whether or not the archive opened, but only for sources with
                // file properties.
                source.refresh();
            }
        }
        return result;
    }
}
