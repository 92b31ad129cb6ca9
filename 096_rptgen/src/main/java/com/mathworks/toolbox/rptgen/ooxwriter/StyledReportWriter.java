/*
 * Builds a new report by copying a template file byte for byte, then reopening the copy to
 * recreate its main document part and attach the template through the settings part. The main
 * part's relationships and XML are read out first, the part is deleted and recreated under the
 * same name, and both are written back before the settings are edited. Opening an existing report
 * only constructs a StyledReport and calls open on it. Errors are printed rather than thrown, so
 * both methods always return a StyledReport object.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.openxml4j.opc.PackageAccess;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackageRelationshipCollection;
import org.openxml4j.opc.PackagingURIHelper;
import org.openxml4j.opc.TargetMode;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creates and opens OOXML reports, using a template file as the basis
 * for the stylesheet of a new report.
 */
public class StyledReportWriter 
{
    public StyledReport createStyledReport(String reportPath, String templatePath) 
    {
        // Create the new report from the template.
        File tempFile = new File(templatePath);
        File newFile = new File(reportPath);
        // The copy runs before any package work; if it fails, the open below fails and its error
        // is printed.
        copyReport(tempFile, newFile);
        
    	try 
    	{
    		// Open the new report.
    		org.openxml4j.opc.Package pack = org.openxml4j.opc.Package.open(reportPath, PackageAccess.READ_WRITE);
    		PackagePartName documentPartName = PackagingURIHelper.createPartName("/word/document.xml"); 
    		PackagePart documentPart = pack.getPart(documentPartName);
    		
    		// Save the list of relationships for later.
    		PackageRelationshipCollection relColl = documentPart.getRelationships();
    		
    		// Save the content for later.
    		InputStream docStream = documentPart.getInputStream();
    		// The whole DOM is read and its stream closed before the part is deleted.
    		Document document = createReader().read(docStream);
    		docStream.close();
    		
    		// Create the primary document for the new report.
    		pack.deletePart(documentPartName);
    		// The package-level officeDocument relationship is given id rId1 and points at the
    		// part recreated below.
    		pack.addRelationship(documentPartName, TargetMode.INTERNAL, 
    		                     "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", 
                                 "rId1");
    		// Same part name as before, with the main-document content type.
    		PackagePart newDocPart = pack.createPart(
                              documentPartName, 
                              "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml" );
    		
    		// Add back all the relationships we deleted.
    		Iterator<PackageRelationship> relIt = relColl.iterator();
    		while (relIt.hasNext()) {
    			PackageRelationship rel = relIt.next();
    			// Each saved relationship is re-added with its original id, so r:id references in
    			// the saved XML still resolve.
    			PackagePartName pName = PackagingURIHelper.createPartName(rel.getTargetURI());
    			newDocPart.addRelationship(pName,
    			                           rel.getTargetMode(),
    			                           rel.getRelationshipType(),
    			                           rel.getId());
    		}

    		// Add back the content we deleted.
    		OutputStream docOutStream = newDocPart.getOutputStream();
    		XMLStreamer.saveXmlInStream(document, docOutStream);

    		// Attach the template to the new report.
    		// The attached template is referenced from the settings part, so we need to get to that.
    		PackagePartName settingsPartName = PackagingURIHelper.createPartName("/word/settings.xml");
    		PackagePart settingsPart = pack.getPart(settingsPartName);
    		String relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/attachedTemplate";
    		String relId = "rIdAttachedTemplate";
    		// External relationship to the template file's URI, under the fixed id that the
    		// settings element below refers to.
    		settingsPart.addExternalRelationship(tempFile.toURI().toString(), relType, relId);
    		
    		// Now add a reference to that relationship in the settings part.
    		InputStream settingsStream = settingsPart.getInputStream();
    		Document settings = createReader().read(settingsStream);
    		settingsStream.close();
    		List<Node> settingsContent = settings.getRootElement().content(); 
    		// The new element goes at index 0 of the settings root content, and its r:id carries
    		// the same fixed id.
    		Element attachedTemplateElement = DocumentFactory.getInstance().createElement(new QName("attachedTemplate", Namespaces.W));
    		attachedTemplateElement.addAttribute("r:id", relId);
    		settingsContent.add(0, attachedTemplateElement);
    		
    		// Save and close the new report.
    		OutputStream settingsOutStream = settingsPart.getOutputStream();
    		XMLStreamer.saveXmlInStream(settings, settingsOutStream);
    		// Closing the package writes both modified parts to the report file.
    		pack.close();
    		
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
    	
    	// Returned unopened; callers must call open before inserting or querying.
    	return new StyledReport(newFile);
    }

    /**
     * External general and parameter entities are turned off, and any entity the parser asks to
     * resolve is replaced with empty input.
     */
    private static SAXReader createReader() throws SAXException
    {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    public void copyReport(File fromFile, File toFile)
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        int c;
        
        try 
        {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
        
            // One byte per read call on unbuffered streams; read returns -1 at end of file.
            while ((c = in.read()) != -1)
            {
                out.write(c);
            }
        } 
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the copy succeeded; either stream may be null if its constructor
            // failed.
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    public StyledReport openReport(String reportPath)
    {
        // open prints errors rather than throwing, so check isOpen on the result.
        StyledReport newReport = new StyledReport(new File(reportPath));
        newReport.open();
        return newReport;
    }

}
