/*
 * Parses one package part's XML into a dom4j Document when constructed, and writes that same
 * Document back to the part on save.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.openxml4j.opc.PackagePart;

public class ReportPackagePart {
    
    PackagePart fPart;
    Document    fDocImpl;
    Element     fDocRootImpl;

    public ReportPackagePart(PackagePart part) throws StyledReportException{
        
        String errMsg = "Error occurred while trying to read report content.\n  ";
        
        fPart = part;
        // The stream is closed either way. Any failure, including a parse error, becomes a
        // StyledReportException that keeps only the original message.
        try (InputStream   docStream = fPart.getInputStream()){   
            SAXReader          reader = new SAXReader();
            // These three features turn off external general entities, external parameter entities
            // and external DTD loading, so only the part's own stream is parsed.
            reader.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fDocImpl = reader.read(docStream);
            fDocRootImpl = fDocImpl.getRootElement();
        }catch(Exception e){
            throw new StyledReportException(errMsg + e.getMessage());
        }

    }
    
    public final PackagePart getPart(){
        return fPart;
    }
    
    public final Document getDocImpl(){
        return fDocImpl;
    }
    
    public final Element getDocRootImpl(){
        return fDocRootImpl;
    }
    
    /**
     * Edits made through getDocImpl or getDocRootImpl are written here, because both return the
     * objects this serializes.
     */
    public void save(){
        XMLStreamer.saveXmlInStream(fDocImpl, fPart.getOutputStream());
    }
    
}
