/*
 * Holds one OOXML word-processing package on disk and gives access to its main document,
 * stylesheet and optional glossary of building blocks. open must run before the insert and query
 * methods, which act through the main document and its insertion point. close saves the main
 * document and releases the package. A static map from each open main document's DOM to its
 * report, plus one active report, lets callers holding a Document find the report that owns it.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackageAccess;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackagingURIHelper;

public class StyledReport
{
    /**
     * Keyed by the main document's dom4j Document; filled by open and emptied for a report by
     * close.
     */
    private static Map<Document, StyledReport> sOpenReports = new HashMap<Document, StyledReport>();
    /**
     * The most recently opened report; closing any report sets it to null even if another is still
     * open.
     */
    private static StyledReport sActiveReport = null;
    
    
    protected File fReportFile;
    protected org.openxml4j.opc.Package fReportPackage;
    
    protected MainReport fMainReport; // Primary document
    protected Stylesheet fStyles;
    protected BuildingBlocks fBuildingBlocks;
    
    /**
     * Only records the file; nothing is read until open.
     */
    public StyledReport(File reportFile)
    {
        fReportFile = reportFile;
    }
    
    public File getReportFile()
    {
        return fReportFile;
    }
    
    public void open()
    {
        try
        {
            // Opened for read and write, so changes made through the parts are written back to the
            // same file when the package closes.
            fReportPackage = org.openxml4j.opc.Package.open(fReportFile.toString(), PackageAccess.READ_WRITE);

            // Main document.
            PackagePartName relPartName = PackagingURIHelper.createPartName("/word/document.xml");
            // The main part is fetched by a fixed part name rather than through the package
            // relationships.
            PackagePart part = fReportPackage.getPart(relPartName);
            fMainReport = new MainReport(part);

            // Stylesheet.
            relPartName = PackagingURIHelper.createPartName("/word/styles.xml");
            part = fReportPackage.getPart(relPartName);
            // The Stylesheet constructor parses every style at once, so an unrecognised style type
            // in the part surfaces here as StyledReportException.
            fStyles = new Stylesheet(part);

            // Building blocks (optional).
            relPartName = PackagingURIHelper.createPartName("/word/glossary/document.xml");
            part = fReportPackage.getPart(relPartName);
            // A package without a glossary part leaves fBuildingBlocks null; insertBuildingBlock
            // requires it.
            if(part != null){
	            fBuildingBlocks = new BuildingBlocks(part);
            }

            // Add to map of open reports.
            sOpenReports.put(fMainReport.getDocImpl(), this);
            sActiveReport = this;
            
        }
        catch (InvalidFormatException e)
        {
            System.out.println(fReportFile.getName() + "does not exist or its format is invalid. Cannot open.");
            e.printStackTrace();
        }
        catch (StyledReportException e)
        {
            System.out.println("IO error occurred while reading " + fReportFile.getName() + ".");
            e.printStackTrace();
            // On StyledReportException the package is reverted and dropped, so isOpen then reports
            // false.
            if (fReportPackage != null)
            {
                fReportPackage.revert();
                fReportPackage = null;
            }
        }
    }
    
    public void close()
    {
        try
        {
            // Unregistering happens after saving, so if the save fails the report stays open and
            // registered. Only the main document is saved before the package closes.
            fMainReport.save();
            fReportPackage.close();
            fReportPackage = null;
            
            sOpenReports.remove(fMainReport.getDocImpl());
            sActiveReport = null;
        }
        catch (IOException e)
        {
            System.out.println("Cannot close " + fReportFile.getName() + ".");
        }
    }
    
    /**
     * Open means a package is held; false before open, after close, or after open fails on a
     * StyledReportException.
     */
    public final boolean isOpen()
    {
        return fReportPackage != null;
    }

    public final Stylesheet getStylesheet()
    {
        return fStyles;
    }

    public Bookmark getBookmark(String bookmarkName) throws StyledReportException
    {
        return fMainReport.getBookmark(bookmarkName);
    }

    public ReportBodyPoint getInsertionPoint()
    {
        return fMainReport.getReportBody().getInsertionPoint();
    }
    
    /**
     * The paragraph is built detached and then placed at the main document's insertion point.
     */
    public Paragraph insertParagraph(String text, String styleName) throws StyledReportException
    {
    	Paragraph p = Paragraph.createInstance(text, styleName);
    	fMainReport.getInsertionPoint().insertParagraph(p);
    	
    	return p;
    }

    public Run insertText(String text) throws StyledReportException
    {
        return fMainReport.getInsertionPoint().insertText(text);
    }
    
    /**
     * Style lookup failures propagate as StyledReportException.
     */
    public Run insertText(String text, String styleName) throws StyledReportException
    {
        return fMainReport.getInsertionPoint().insertStyledText(text, styleName);
    }

    public void insertImage(String path)
    {
        fMainReport.insertImage(path);
    }

	/**
	 * Insert a new table at the insertion point.
	 */
    public Table insertTable(int rows, String styleName) throws StyledReportException {
		// The table is built detached with the requested row count and then inserted.
		Table t = Table.createInstance(rows,styleName);
    	getInsertionPoint().insertTable(t);
    	
    	return t;
    }
	
	/**
	 * False when the report has no building blocks part.
	 */
	public boolean hasBuildingBlock(String buildingBlockName){
		return fBuildingBlocks != null && fBuildingBlocks.getBuildingBlock(buildingBlockName) != null;
	}
	
	public Paragraph insertBuildingBlock(String buildingBlockName){
		
		// Call hasBuildingBlock first, which checks both the glossary part and the name.
		BuildingBlock bb = fBuildingBlocks.getBuildingBlock(buildingBlockName);
		ReportBodyPoint destination = getInsertionPoint();
		return destination.insertBuildingBlock(bb);
	}
    
	public void replaceBookmark(String bookmarkName, String replacementText) throws StyledReportException{
		
		// Deletion and insertion act on the same insertion point object, with the bookmark removed
		// before the text goes in.
		ReportBodyPoint inPt = fMainReport.getInsertionPoint();
		
		// Get rid of start and end of bookmark.
		inPt.deleteBookmark(getBookmark(bookmarkName));
		
		// Insert the desired text
		inPt.insertText(replacementText);
		
	}
    
    /*
     * XPath utility functions.
     */
    
    public List<Element> selectReportBodyNodes(String path)
    {
        return fMainReport.getReportBody().selectNodes(path);
    }

    public List<Run> getRunsMatching(String text){
    	
    	List<Run> runs = new Vector<Run>();
    	// Reference all runs with text equal to the param
    	String xpath = "(/w:document/w:body//w:r)[w:t=" + toXPathLiteral(text) + "]";
    	
    	// XPath compares a node-set with a string by checking each node, so a run matches when any
    	// of its w:t children equals the text exactly.
    	List<Element> queryElems = selectReportBodyNodes(xpath);
    	if(queryElems != null){
    		for(Element elem : queryElems){
    			runs.add(new Run(elem));
    		}
    	}
    	
    	return runs;
    	
    }

    public List<Run> getRunsContaining(String text){
    	
    	List<Run> runs = new Vector<Run>();
    	// Reference all runs whose text contains the param
    	String xpath = "(/w:document/w:body//w:r)[contains(./w:t, " + toXPathLiteral(text) + ")]";
    	
    	// contains() converts the w:t node-set to the string value of its first node only, so
    	// later w:t children of a run are not searched.
    	List<Element> queryElems = selectReportBodyNodes(xpath);
    	if(queryElems != null){
    		for(Element elem : queryElems){
    			runs.add(new Run(elem));
    		}
    	}
    	
    	return runs;
    	
    }

    /*
     * Quotes a string as an XPath 1.0 literal, using concat() when it
     * contains both kinds of quote.
     */
    private static String toXPathLiteral(String text)
    {
        // String.valueOf turns null into the text "null", which is then quoted like any other
        // string.
        String s = String.valueOf(text);
        if (s.indexOf('\'') < 0)
            return "'" + s + "'";
        if (s.indexOf('"') < 0)
            return "\"" + s + "\"";
        // Each ' closes the current quoted piece, adds "'" and reopens; for a'b"c the result is
        // concat('a', "'", 'b"c').
        return "concat('" + s.replace("'", "', \"'\", '") + "')";
    }
    
    /*
     * Static utility methods for supporting manipulation of multiple open
     * reports
     */
    
    protected static StyledReport getOpenReport(Document reportImpl){
    	// Null when the document is not registered, that is, its report was never opened or has
    	// been closed.
    	return sOpenReports.get(reportImpl);
    }
    
    protected static StyledReport getActiveReport()
    {
        return sActiveReport;
    }
}
