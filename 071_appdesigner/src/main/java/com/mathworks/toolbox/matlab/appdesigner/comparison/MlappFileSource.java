/*
 * Comparison source that wraps another source, the parent, for an mlapp file. Refresh, sync,
 * out-of-sync checks and disposal all go straight to the parent, so the wrapper holds no file
 * state of its own. Its helper getters read the name, title, size, date, stream and location from
 * the parent's properties. getText reads the location and returns the app code through
 * MlappFileUtils.getCode.
 */
package com.mathworks.toolbox.matlab.appdesigner.comparison;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyLastModifiedDate;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.property.CSPropertyShortTitle;
import com.mathworks.comparisons.source.property.CSPropertySize;
import com.mathworks.comparisons.source.property.CSPropertyTitle;
import com.mathworks.comparisons.source.type.ComparisonSourceTypeMlx;
import com.mathworks.toolbox.matlab.appdesigner.MlappFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class MlappFileSource extends ComparisonSourceImpl {

    /**
     * The parent is owned by this wrapper from construction onward; it is disposed together with
     * the wrapper.
     */
    private final ComparisonSource fParentSource;

    public MlappFileSource(final ComparisonSource parentSource) {
        // The superclass is given a ComparisonSourceTypeMlx instance as its source type.
        super(new ComparisonSourceTypeMlx());
        this.fParentSource = parentSource;
    }

    @Override
    public void refresh() {
        // Staleness is tracked only by the parent, so refresh, isOutOfSync and sync all just
        // forward to it.
        fParentSource.refresh();
    }

    @Override
    public void dispose() {
        // The wrapper's own resources are released first, then the parent's; after this neither
        // should be used.
        super.dispose();
        fParentSource.dispose();
    }

    @Override
    public boolean isOutOfSync() {
        return fParentSource.isOutOfSync();
    }

    @Override
    public void sync() {
        fParentSource.sync();
    }

    private String getAbsoluteName() {
        // An empty info array asks the parent for the property with no extra lookup details, and
        // the same pattern is used for every property read below.
        return fParentSource.getPropertyValue(CSPropertyAbsoluteName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private InputStream getInputStream() {
        return fParentSource.getPropertyValue(CSPropertyInputStream.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getName() {
        return fParentSource.getPropertyValue(CSPropertyName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private Date getLastModifiedDate() {
        return fParentSource.getPropertyValue(CSPropertyLastModifiedDate.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private File getReadableLocation() {
        return fParentSource.getPropertyValue(CSPropertyReadableLocation.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private String getShortTitle() {
        return fParentSource.getPropertyValue(CSPropertyShortTitle.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    private long getSize() {
        return fParentSource.getPropertyValue(CSPropertySize.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

    // Reads the app code from the parent's readable location
    private String getText() throws Exception {
        return MlappFileUtils.getCode(fParentSource.getPropertyValue(CSPropertyReadableLocation.getInstance(), new ComparisonSourcePropertyInfo[0]));
    }

    private String getTitle() {
        return fParentSource.getPropertyValue(CSPropertyTitle.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }

}
