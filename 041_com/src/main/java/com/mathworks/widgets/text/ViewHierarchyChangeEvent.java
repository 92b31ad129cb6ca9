package com.mathworks.widgets.text;

import java.util.EventObject;

/**
 * Event version used to indicate changes in the view hierarchy-- sent
 * to a ViewHierarchyChangeListener when the view hierarchy changes.
 */
public class ViewHierarchyChangeEvent extends EventObject {
    /**
     * This shadows EventObject's source field, and getSource returns this copy.
     */
    private Object source;     //could be myself or someone else
    private String changeHint; //could be name of the property that changed
    private Object extSource; // extra source

     /**
      * Constructs a <code>ViewHierarchyChangeEvent</code> object.
      * @param src the object on which the event occurred.
      * @exception  IllegalArgumentException  if <code>src</code> is <code>null</code>.
      *
      */
    public ViewHierarchyChangeEvent(Object src) {
        // EventObject rejects a null source with IllegalArgumentException before the field is set.
        super(src);
        source = src;
    }

    /**
      * Constructs a <code>ViewHierarchyChangeEvent</code> object.
      * @param src the object on which the event occurred.
      * @param hint describes what changed.
      * @exception  IllegalArgumentException  if <code>src</code> is <code>null</code>.
      *
      */
    public ViewHierarchyChangeEvent(Object src, String hint) {
        super(src);
        source = src;
        changeHint = hint;
    }

    /**
     * extsource is an optional second object tied to the change. The other constructors leave it
     * null.
     */
    public ViewHierarchyChangeEvent(Object src, String hint, Object extsource) {
        super(src);
        source = src;
        changeHint = hint;
        extSource = extsource;
    }

    /**
     * The object on which the Event initially occurred.
     *
     *
     * @return   Object value.
     */
    public Object getSource() {
        return source;
    }

    /**
     * Returns the hint.
     *
     * @return String
     */
    public String getChangeHint() {
        return changeHint;
    }
    /**
     * Returns the extsource
     *
     * @return Object value.
     */
    public Object getExtSource() {
        return extSource;
    }
}
