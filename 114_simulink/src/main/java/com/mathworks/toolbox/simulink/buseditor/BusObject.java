package com.mathworks.toolbox.simulink.buseditor;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Bus object class.
 */
public class BusObject {
    /** This bus's name. */
    private String fName = null;
    
    /** The vector of this bus's elements. */
    private Vector fElements = null;
    
    /** The description string of the bus. */
    private String fDescription = null;

    /** The header file name. */
    private String fHeader = null;
    
    /** The bus icon. */
    private final ImageIcon fIcon = new ImageIcon(this.getClass().getResource("resources/bus_object.gif"));
       
    /**
     * Bus object constructor.
     * @param name The name of this bus.
     */
    public BusObject(String name) {
        fName = name;
        // Starts with room for 5 elements and grows by 5 at a time.
        fElements = new Vector(5,5);
    }
   
    /**
     * Bus object constructor with description and header file.
     * @param name The bus object's name.
     * @param description The bus object's description.
     * @param header The bus object's header file.
     */
    public BusObject(String name, String description, String header) {
        fName = name;
        fElements = new Vector(5,5);
        fDescription = description;
        fHeader = header;
    }

    /**
     * Set the name of this bus object.
     * @param name The name of this bus object.
     */
    public void setName(String name) {
        fName = name;
    }
    
    /**
     * Return the name of this bus object.
     * @return The name of this bus object.
     */
    public String getName() {
        return fName;
    }
    
    /**
     * Return this bus object's icon.
     * @return This bus object's icon.
     */
    public ImageIcon getIcon() {
        return fIcon;
    }
    
    /**
     * Return the elements contained in this bus object.
     * @return The elements contained in this bus object.
     */
    public Vector getElements() {
        // Returns the live vector. Changes made through it bypass setBus, so the back-links can go
        // stale.
        return fElements;
    }

    /**
     * Add an element to this bus.
     * @param element The element to add. 
     */
    public void addElement(BusElement element) {
        fElements.add(element);
        // Rule: every element in fElements has getBus() returning this bus. Removal clears the
        // link.
        element.setBus(this);
    }
 
    
    /**
     * Insert the element at the specified position.
     * @param element The element to add. 
     * @param position The position to insert the element.
     */
    public void insertElementAt(BusElement element, int position) {
        // position must be from 0 to size, or the Vector throws ArrayIndexOutOfBoundsException.
        fElements.insertElementAt(element, position);
        element.setBus(this);
    }

    /**
     * Insert the element after the specified element.
     * @param element The element to add. 
     * @param elementReference The element to insert the element after.
     */
    public void insertAfter(BusElement element, BusElement elementReference) {
        // If the reference is not in this bus, indexOf gives -1, so the element goes in at
        // position 0.
        int position = fElements.indexOf(elementReference) + 1;
        fElements.insertElementAt(element, position);
        element.setBus(this);
    }
 
    /**
     * Remove a bus element from this bus.
     * @param element The element to be removed.
     */
    public void removeElement(BusElement element) {
        // Removes the first entry equal to the element, which is by identity since BusElement has
        // no equals. The link is cleared even if the element was not in the list.
        fElements.remove(element);
        element.setBus(null);
    }

        /**
     * Remove the bus element at the specified position.
     * @param position The position of the bus element to be removed.
     */
    public void removeElementAt(int position) {
        // The element is fetched before removal so its link can be cleared. An out-of-range
        // position throws.
        BusElement elem = (BusElement) fElements.elementAt(position);
        fElements.removeElementAt(position);
        elem.setBus(null);
    }
    
    /**
     * Return the bus object's description.
     * @return The bus object's description.
     */
    public String getDescription() {
        return fDescription;
    }
    
    /**
     * Set the bus object's description.
     * @param description The bus object's description.
     */
    public void setDescription(String description) {
        fDescription = description;
    }
    
    /**
     * Return the bus object's header file.
     * @return The bus object's header file.
     */
    public String getHeader() {
        return fHeader;
    }
    
    /**
     * Set the bus object's header file.
     * @param header The bus object's header file.
     */
    public void setHeader(String header) {
        fHeader = header;
    }
     
    /**
     * Return the bus object's name.
     * @return The bus object's name.
     */
    public String toString() {        
        // The name alone is the node label in the tree.
        return fName;
    }
}
