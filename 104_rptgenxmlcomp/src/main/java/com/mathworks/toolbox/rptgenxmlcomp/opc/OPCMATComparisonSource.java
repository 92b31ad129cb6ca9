package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ComparisonSourceImpl;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertySize;
import com.mathworks.comparisons.source.type.CSTypeFile;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.Validate;

/**
 * Comparison source wrapping a base source whose content is preceded by a 128 byte envelope.
 */
public class OPCMATComparisonSource extends ComparisonSourceImpl {
    
    /**
     * The base source holds the actual content. refresh() and dispose() are forwarded to it.
     */
    private final ComparisonSource fBaseSource;
    
    /**
     * Constructor for OPCMATComparisonSource. The input stream of this source hides the first
     * 128 bytes (envelope) of the base source's input stream.
     * @param aBaseComparisonSource - {@link ComparisonSource}
     */
    public OPCMATComparisonSource(ComparisonSource aBaseComparisonSource) {
	// Typed as a file regardless of the base source's type.
	super(new CSTypeFile());
	// A null base source throws IllegalArgumentException.
	Validate.notNull(aBaseComparisonSource);
	fBaseSource = aBaseComparisonSource;
    }
    
    @Override
    public void refresh() {
	fBaseSource.refresh();
    }
    
    @Override
    public void dispose() {
	super.dispose();
	// Own resources are released first, then the base source's.
	fBaseSource.dispose();
    }
    
    private long getSize() {
	return fBaseSource.getPropertyValue(CSPropertySize.getInstance(),
		new ComparisonSourcePropertyInfo[0]);
    }
    
    /**
     * Returns the base source's own stream, not a wrapper, after it has been advanced past the
     * envelope.
     */
    private InputStream getInputStream() {
	final InputStream inputStream = fBaseSource.getPropertyValue(
		CSPropertyInputStream.getInstance(), new ComparisonSourcePropertyInfo[0]);
	try {
	    inputStream.skip(128); // Hide first 128 bytes
	} catch (IOException aE) {
	    // Do nothing. Return the original input stream.
	}
	return inputStream;
    }
}
