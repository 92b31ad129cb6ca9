/*
 * Adapts a FixedPointDataAdapter to the XmlSourcePolicy of the unified serialization strategy.
 * Computed XML maps to the adapter's computed fixed-point data and annotated XML to its user data.
 * File and reference conversions pass straight through to the adapter.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.coder.model.UnifiedSerializationStrategy;

import java.io.File;

public class FixedPointXmlSourcePolicy implements UnifiedSerializationStrategy.XmlSourcePolicy {
    private final FixedPointDataAdapter fData;
    
    public FixedPointXmlSourcePolicy(final FixedPointDataAdapter data) {
        fData = data;
    }
    
    public void setComputedXML(final XmlReader reader) {
        fData.setComputedFixedPointData(reader);
    }

    public void setAnnotatedXML(final XmlReader reader) {
        fData.setUserFixedPointData(reader);
    }

    public XmlReader getComputedXML() {
        return fData.getComputedFixedPointData();
    }

    public XmlReader getAnnotatedXML() {
        return fData.getUserFixedPointData();
    }

    public String convertFileToReference(File file) {
        return fData.fileToReference(file);
    }

    public File convertReferenceToFile(String ref) {
        return fData.referenceToFile(ref);
    }
}
