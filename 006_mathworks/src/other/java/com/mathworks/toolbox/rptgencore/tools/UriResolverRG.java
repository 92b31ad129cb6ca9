package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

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
 * MATLAB Report Generator implementation of the
 * <code>org.xml.sax.EntityResolver</code> and
 * <code>javax.xml.transform.URIResolver</code> interfaces.
 */
public class UriResolverRG
    implements EntityResolver, URIResolver {

    
    /**
     * URIs starting with this prefix are mapped into matlabroot/sys/namespace by makeTmwRootFile.
     */
    private static final String TMW_ROOT
        = "http://www.mathworks.com/namespace";
    
    /**
     * Converts the XML parser's entity resolver into our resolution format.
     */
    public InputSource resolveEntity(String pubId, String sysId)
            throws SAXException {
        
        File fileId = null;
        
        // Only the public id is tested for the prefix. The system id is mapped when it also has
        // the prefix, and the public id otherwise.
        if ((pubId != null)
            && pubId.startsWith(TMW_ROOT)) {
            
            fileId = makeTmwRootFile(sysId != null && sysId.startsWith(TMW_ROOT) ? sysId : pubId);
                    
        } else if ("-//OASIS//DTD DocBook XML V4.2//EN".equals(pubId)
            || "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd".equals(sysId)) {
                
            // The DocBook 4.2 DTD is replaced by an empty entity
            // rather than being read.
            return new InputSource(new StringReader(" "));

        } else {

            // Any other system id is taken as a local path; a relative one resolves against the
            // working directory. It is used only if that file exists.
            fileId = new File(sysId);
        }

        // The canonical path resolves ".." and links so equal files give equal URNs. The absolute
        // path is used only if canonicalizing fails.
        if (fileId != null && fileId.exists()) {
            try {
                return new InputSource(
                    RgXmlUtils.file2urn(fileId.getCanonicalPath()));

            } catch (IOException e) {
                // fall back to the absolute path
                return new InputSource(
                    RgXmlUtils.file2urn(fileId.getAbsolutePath()));
            }
        }
        
        // anything else is left to the parser's default resolution
        return null;
    }


    /**
     * Converts the XML transformer's URI resolver into our resolution format.
     */
    public Source resolve(String href, String base)
            throws TransformerException {
        
        File fileId = null;
        
        // href is mapped without reference to base, so relative hrefs always go to the
        // transformer's default resolution.
        if (href != null) {
         
            if (href.startsWith(TMW_ROOT)) {

                fileId = makeTmwRootFile(href);

            } else if (href.equals(
                    "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd")) {
                
                // Unlike resolveEntity, which substitutes an empty entity, the transformer gets
                // the DocBook DTD from a copy under matlabroot.
                fileId = new File(Matlab.matlabRoot(),
                        "/sys/namespace/docbook/v4/dtd/docbookx.dtd");
     
            }            

        }
        
        if (fileId != null && fileId.exists()) {
            return new StreamSource(
                RgXmlUtils.file2urn(fileId.getAbsolutePath()));
        }

        // anything else is left to the transformer's default resolution
        return null;

    }

    /**
     * The TMW root namespace transformation rule is that
     *
     * http://www.mathworks.com/namespace  [X]  ->  ${matlabROOT}/sys/namespace  [X]
     *
     */
    public static File makeTmwRootFile(String theUri) {
        return new File(
            Matlab.matlabRoot(),
            "sys/namespace"
                + theUri.substring(TMW_ROOT.length()));
    }

}
