/*
 * Wraps the document body element, holds one insertion point over its children, and finds
 * bookmarks with XPath. getBookmark finds the bookmarkStart by name, then the bookmarkEnd with the
 * same w:id. It builds a point for each, placed first on the enclosing paragraph and then on the
 * marker inside it.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

public class ReportBody extends ReportContainerElement{

    /**
     * Created once in the constructor and returned by getInsertionPoint, so every caller moves
     * this same cursor.
     */
    ReportBodyPoint fInsertionPoint;

    public ReportBody(Element impl) throws StyledReportException{
        super(impl);
        fInsertionPoint = new ReportBodyPoint(getContent());
    }    
    
    /**
     * Returns the current insertion point of this object.
     */
    public ReportBodyPoint getInsertionPoint(){
        return fInsertionPoint;
    }

    /**
     * The expression is evaluated with this body element as context. Absolute paths such as
     * /w:document still resolve from the document root. A malformed expression throws
     * InvalidXPathException.
     */
    public List<Element> selectNodes(String xPathExpression){ 
		return 	DocumentHelper
			.createXPath(xPathExpression)
			.selectNodes(getImpl());
	}

    // Evaluates the expression with the value bound to $variableName
    // instead of being pasted into the expression text.
    private List<Element> selectNodes(String xPathExpression,
            String variableName, String value){
        XPath xPath = DocumentHelper.createXPath(xPathExpression);
        SimpleVariableContext variables = new SimpleVariableContext();
        variables.setVariableValue(variableName, value);
        xPath.setVariableContext(variables);
        return xPath.selectNodes(getImpl());
    }
	
    public Bookmark getBookmark(String bookmarkName) 
        throws StyledReportException{
		List<Element> startElements;
		List<Element> endElements;
		String startElementNodeId = "";
		ReportBodyPoint bStart = null;
		ReportBodyPoint bEnd = null;
		Element e = null;
		try{
			// Only markers that are direct children of body-level paragraphs match, and only the
			// first match is used.
			startElements = selectNodes(
				"/w:document/w:body/w:p/w:bookmarkStart[@w:name=$name]",
				"name", bookmarkName);
			if (startElements != null && !startElements.isEmpty()){
				startElementNodeId = 
                    startElements.get(0).attributeValue(AttributeType.W_ID);
				
				e = startElements.get(0); 
				bStart = new ReportBodyPoint(getContent());                
				bStart.moveToNode(e.getParent());
                bStart.getParagraph().getPoint().moveToNode(e);
			}else{
				// A missing start or end gives null rather than an exception.
				return null;
			}
			
			endElements = selectNodes(
				"/w:document/w:body/w:p/w:bookmarkEnd[@w:id=$id]",
				"id", startElementNodeId);
			if (endElements != null && !endElements.isEmpty()){
				e = endElements.get(0); 
				bEnd = new ReportBodyPoint(getContent());
				bEnd.moveToNode(e.getParent());
                bEnd.getParagraph().getPoint().moveToNode(e);
			}else{
				return null;
			}    		
		}
		catch(InvalidXPathException ex){
			throw new StyledReportException("Invalid XPath: " 
                + ex.getMessage());
		}
		return new Bookmark(bookmarkName, bStart, bEnd);
	}
    

}
