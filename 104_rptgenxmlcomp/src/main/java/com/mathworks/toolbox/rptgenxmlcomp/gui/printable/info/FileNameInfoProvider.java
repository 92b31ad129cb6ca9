/*
 * Reports the last path component of each source's name property, so "dir/model.xml" yields
 * "model.xml".
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

import java.io.File;
import java.util.Collection;

public class FileNameInfoProvider extends CSPropertyInfoProvider{

    public FileNameInfoProvider(final Collection<ComparisonSource> sources)
    {
        super(sources, CSPropertyName.getInstance());
    }

    @Override
    protected String convertPropertyValueToString(final Object value) {
        // File.getName drops everything up to the last separator, and a bare name comes back
        // unchanged.
        return new File((String) value).getName();
    }

    @Override
    public String getName() {
        return ResourceManager.getString("report.info.filename");
    }

}
