/*
 * Tallies generation messages by priority, counting errors (priority 1) and warnings (priority 2)
 * and remembering the last error, and prints those at or below the filter level. When built with a
 * DOM document, each shown message is also appended under the document's root as a formalpara.
 * clearMessages resets counts and last error but keeps context and filter.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationMessageClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class qe_MessageClient implements GenerationMessageClient {
	// Report Generator Framework display levels 
	private int fFilterLevel = 2; // display errors and warnings
	private Document fCurrDoc = null; // if null, just print to screen
	private int fErrorCount = 0;
	private int fWarningCount = 0;
	private String fMessageContext = "";
	private String fLastError = "";
	
	public qe_MessageClient() {
		//Empty Constructor
	}
	
	public qe_MessageClient(Document d) {
		fCurrDoc = d;
	}
	
	public void clearMessages() {
		fErrorCount = 0;
		fWarningCount = 0;
		fLastError = "";
	}
	
	public void setMessageContext(String context) {
		fMessageContext = context;
	}

	
	public void addMessage(String msg, int priority) {
		
		// Counting happens before filtering, so hidden errors and warnings still count.
		if (priority == 1 ) {
			fErrorCount += 1;
			fLastError = msg;
		} else if (priority ==2) {
			fWarningCount+= 1;
		}
		
		// Lower numbers are more severe: with the default filter of 2, priority 3 is neither
		// printed nor added.
		if (priority <= fFilterLevel) {			
			System.out.println("qe> " + msg);
			
			if (fCurrDoc !=null) {
				Element formalPara = fCurrDoc.createElement("formalpara");
				Element title = fCurrDoc.createElement("title");
				Text titleText = fCurrDoc.createTextNode("(Status " + Integer.toString(priority) + ")");
				title.appendChild(titleText);
				Element para = fCurrDoc.createElement("para");
				
				// A non-empty context is prefixed in brackets, e.g. " [ ctx ] msg".
				if(fMessageContext !=null && fMessageContext.length()>0) {
					Text con = fCurrDoc.createTextNode(" [ " + fMessageContext + " ] ");
					para.appendChild(con);
				}
				Text mes = fCurrDoc.createTextNode(msg);
				para.appendChild(mes);
				
				formalPara.appendChild(title);
				formalPara.appendChild(para);
				
				// The document must already have a root element.
				fCurrDoc.getDocumentElement().appendChild(formalPara);
			}
		}
	}
	
	
	
	public void setPriorityFilter(int level) {
		fFilterLevel = level;
	}
	
	public int getPriorityFilter() {
		return fFilterLevel;
	}
	
	public int getNumErrors() {
		return fErrorCount;
	}
	
	public String getLastError() {
		return fLastError;
	}
	
	public int getNumWarnings() {
		return fWarningCount;
	}
}
