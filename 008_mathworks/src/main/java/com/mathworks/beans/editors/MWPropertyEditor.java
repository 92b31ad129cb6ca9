package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;

/**
 * This interface provides extended bean property editor functionality while
 * maintaining compatibility with BeanBox PropertyEditors.
 */

public interface MWPropertyEditor
{

    // //////////////////////////////////////
    // Frame passing ////////////////////////

    /**
     * setFrame can be used to pass in the underlying frame /dialog which
     * contains the property which is being edited by a PropertyEditor.
     * PropertyEditors which use the underlying frame for centering / layout
     * purposes may choose to implement this method. This method is optional.
     * PropertyEditors which do not implement it will receive no frame.
     */
    public void setFrame(Frame frame);

    /**
     * Receives the objects whose property is being edited. MWPropertyEditorUtils.setEditObject
     * forwards only to MWPropertyEditor implementations, and MWPropertyEditorSupport ignores the
     * objects by default.
     */
    public void setEditObject(Object[] objs);

    // //////////////////////////////////////
    // Icon //////////////////

    /**
     * Returns the icon information for this Property Editor can be used by the
     * inspector.
     */
    public Image getIcon();

    // //////////////////////////////////////
    // Data interaction ////////////////////////

    /**
     * Indicates if the underlying PropertyEditor is an editor which works on
     * additional data. Property Editors which require/need additional relevant
     * data (other then the selected object/property) may choose to respond
     * affirmatively to this method. If this property is false any methods which
     * involve data, setData, or getDataKey will be ignored.
     */
    public boolean hasAttachedData();

    /**
     * This method should return unique key to identify the source of the data
     * if getData returns a value which depends on some underlying data source.
     * The key must be sufficiently descriptive to uniquely identify the
     * necessary state to restore the data.
     */
    public String getDataKey();

    /**
     * Sets the underlying data from the object obtained using the getData key.
     * This method is optional. Persistence using a key only makes sense if the
     * data source can be restored using a key. For arbitrary data key must be
     * null and this method should throw an UnsupportedOperationException.
     */
    public void setData(Object data);

    /**
     * Indicates if the underlying PropertyEditor is a CompoundPropertyEditor
     * value, in which the inspector will expand to display the value's internal
     * properties. In this case Return the same object as getValue(); However,
     * please note that any change made to the object which is obtained will
     * change value which is set at the next call to setIntrospectableValue().
     * In general modifying any value obtained from this method should be
     * considered completely unsafe, and should be performed only on a private
     * copy which is resent via setIntrospectableValue.
     */
    public boolean canExpand();

    /**
     * Indicates whether the editor is an inline editor for property values
     * using the string returned as the "Value" in the Property Summary Pane
     * It is used to indicate an inline editor for the Property Summary Pane. In
     * order to support this, the object returned by getIntrospectable value,
     * should have it's toString() method result in a useful string which can be
     * displayed in the table. Frequently this can be accomplished simply by
     * return "this"
     */
    public boolean supportsInPlaceEditing();

    /**
     * Indicates whether the top level PropertyEditor should be incorporated
     * into the PropetyTree There are a number if issues that make PropertyTree
     * editing difficult; however, editing values in the PropertySummary does
     * work. If the propertyEditor represented by this PropertyEditor is better
     * off not affecting the PropertyTree then this method should return false;
     * If property editor wants to dynamically choose, it should return the
     * opposite value from canExpand(). In other words the PropertyTree should
     * show our object (if this value is false) even if it supports expansion
     * and value setting.
     */
    public boolean isTopLevelEditable();

    /**
     * This should return the current "value" of the property being edited, in a
     * format suitable for introspection by the Inspector.. In some cases, this
     * may be the same object as getValue, however, the inspector does not know
     * to treat "some" objects differently, if it does not check if the property
     * editor implements CompoundPropertyEditor. Consequently, if getValue
     * returns an object that should only be edited as a whole you may wish this
     * method to return something different. Another difference may exist where
     * the value is only internal to the property editor and should not be
     * modified. In this case the internal properties of the object should be
     * returned.
     */
    public Object getIntrospectableValue();

    /**
     * This method is responsible for changing the value of an object for which
     * getIntrospectable value has returned. This is not necessarily the same
     * object as getValue but in principle is very similar to a value setting.
     * Since the value is not examined prior to calling this method, it is in
     * principle possible for this method to receive null objects as parameters.
     * It is the responsibility of the method to determine whether or not this
     * is acceptable.
     */
    public void setIntrospectableValue(Object object);

    /**
     * Decides whether to show apply button in property editor dialog. Should be
     * set to return true if a custom property editor's custom editor is editing
     * a working copy of the true value and needs to explicitly push this new
     * value back into the model.
     *
     * @return True if property editor dialog needs an apply button
     */
    public boolean canApply();

    /**
     * If this.canApply() returns true, it is important that
     * this.setValue() be called by the time this.apply() is complete, so that
     * the value edited in the custom editor actually becomes the property
     * editor's value.
     */
    public void apply();
}
