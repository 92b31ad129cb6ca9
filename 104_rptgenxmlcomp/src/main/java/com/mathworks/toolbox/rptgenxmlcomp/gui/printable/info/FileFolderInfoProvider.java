/*
 * Reports the folder part of each source's name property, as computed by java.io.File.getParent.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

import java.io.File;
import java.util.Collection;

public class FileFolderInfoProvider extends CSPropertyInfoProvider {

    public FileFolderInfoProvider(final Collection<ComparisonSource> sources) {
        super(sources, CSPropertyName.getInstance());
    }

    @Override
    protected String convertPropertyValueToString(final Object value) {
        String folder = new File((String) value).getParent();
        // getParent returns null when the name has no parent part, as with "model.xml". The empty
        // string then keeps the report value non-null.
        if (folder == null){
            folder = "";
        }
        return folder;
    }

    @Override
    public String getName() {
        return ResourceManager.getString("report.info.filepath");
    }
}
