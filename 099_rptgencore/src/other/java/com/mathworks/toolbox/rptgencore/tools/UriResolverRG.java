package com.mathworks.toolbox.rptgencore.tools;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Maps the Report Generator namespace URI to local files
 */
public class UriResolverRG implements EntityResolver, URIResolver {

	private static final String TMW_ROOT = "http://www.mathworks.com/namespace"; //$NON-NLS-1$

	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException {
		File f = null;
		if (publicId != null && publicId.startsWith(TMW_ROOT)) {
			f = makeTmwRootFile(systemId != null && systemId.startsWith(TMW_ROOT) ? systemId : publicId);
		} else if ("-//OASIS//DTD DocBook XML V4.2//EN".equals(publicId) 
                || "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd".equals(systemId)) {
            // Tell the parser that we will not be reading						
            // the (quite large) docbook DTD
			return new InputSource(new StringReader(" ")); //$NON-NLS-1$
        }else {
			f = new File(systemId);
		}

		if (f != null && f.exists()) {
			try {
				// Canonical path resolution can throw IOException; the absolute path is then used
				// instead.
				return new InputSource(RgXmlUtils.file2urn(f.getCanonicalPath()));
			} catch (IOException ex) {
				return new InputSource(
						RgXmlUtils.file2urn(f.getAbsolutePath()));
			}
		}
		// Null lets the parser fall back to its default entity resolution.
		return null;
	}

	public Source resolve(String href, String base) throws TransformerException {
		File f = null;
		if (href != null) {
			if (href.startsWith(TMW_ROOT)) {
				f = makeTmwRootFile(href);
			} else if (href
					.equals("http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd")) { //$NON-NLS-1$
				f = new File(RgXmlUtils.getAppRoot(),
						"/sys/namespace/docbook/v4/dtd/docbookx.dtd"); //$NON-NLS-1$
			}
		}

		if (f != null && f.exists()) {
			return new StreamSource(RgXmlUtils.file2urn(f.getAbsolutePath()));
		}
		// Null lets the transformer resolve the href itself.
		return null;
	}

	/**
	 * Maps namespace to a file starting at the matlabroot
	 * 
	 * @param href
	 *            a uri starting with TMW_ROOT
	 */
	public static File makeTmwRootFile(String href) {
		// Strips the TMW_ROOT prefix and keeps the rest as a path under the app root, so
		// ".../namespace/rptgen/a.dtd" becomes "sys/namespace/rptgen/a.dtd". The href must start
		// with TMW_ROOT.
		return new File(RgXmlUtils.getAppRoot(), "sys/namespace"
				+ href.substring(TMW_ROOT.length()));
	}
}
