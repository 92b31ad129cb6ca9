/*
 * Reports each source's last-modified date, formatted with the report generator's shared
 * DATE_FORMAT so it matches the other dates in the report.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyLastModifiedDate;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.XMLHTMLReportGenerator;

import java.util.Collection;
import java.util.Date;

public class LastModifiedInfoProvider extends CSPropertyInfoProvider{

    public LastModifiedInfoProvider(final Collection<ComparisonSource> sources) {
        super(sources, CSPropertyLastModifiedDate.getInstance());
    }

    @Override
    protected String convertPropertyValueToString(final Object value) {
        // The cast expects the last-modified property to hold a java.util.Date.
        final Date date = (Date) value;
        return XMLHTMLReportGenerator.DATE_FORMAT.format(date);
    }

    @Override
    public String getName() {
        return ResourceManager.getString("report.info.lastmodified");
    }
}
