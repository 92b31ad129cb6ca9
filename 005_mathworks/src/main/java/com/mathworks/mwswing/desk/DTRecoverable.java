package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * Implemented by docked components that can save their state to XML and
 * restore it later.
 */
public interface DTRecoverable {

    /**
     * A callback to save the component's settings.
     * 
     * @param document The document that owns the element given below
     * @param element The element where settings are to be saved
     */
    public void saveState(
        Document document,	
        Element element);
	
    /**
     * A callback to restore the component's state from the given XML element.
     * 
     * @param element The element where settings were saved
     */
    public void restoreState(SimpleElement element);
    
}
