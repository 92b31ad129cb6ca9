package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.ComponentBridge;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.util.List;

import javax.swing.JComponent;

/**
 * A generic editor to edit any arbitrary set of properties.
 * 
 * An implementation of IPropertySetter is passed in, which is used when a property
 * is set. The edited Properties can also be retrieved through getProperties().
 *
 * DO NOT FORGET to call the destroy method when the editor is no longer needed.
 */
public class PropertyEditor implements ComponentBridge {
    
  /**
   * The editor panel displaying all the properties.
   */
  private PropertyContainer fEditorPanel;
  
  /**
   * Created once and returned by getEditor(), so callers get the same panel for this editor's
   * whole life.
   */
  private TMNoMarginPanel fEditorContainer = new TMNoMarginPanel();
  
  public PropertyEditor(
    IPropertySetter target,
    List<Property> properties,
    PropertyWidgetMap widgetMap,
    boolean autoApply,
    boolean resizeVertically) {
    
    // The short form always allows horizontal resizing and uses the non-table label alignment.
    this(
      target,
      properties,
      widgetMap,
      autoApply,
      resizeVertically,
      true,
      false
    );
  }
  
  /**
   * Creates a Property Editor.
   * 
   * @param target The target.
   * @param properties The properties the property editor should display.
   * @param widgetMap The widget map.
   * @param autoApply Whether changing a property should automatically apply it (true)
   *                  or if it should only be applied when the apply button is
   *                  clicked (false).
   * @param resizeVertically Whether the property editor will allow vertical resizing
   *                         or not.
   * @param resizeHorizontally Whether the property editor will allow horizontal
   *                           resizing or not.
   * @param isTable The label alignment of the property container.
   */
  public PropertyEditor(
    IPropertySetter target,
    List<Property> properties,
    PropertyWidgetMap widgetMap,
    boolean autoApply,
    boolean resizeVertically,
    boolean resizeHorizontally,
    boolean isTable) {
    
    createEditor(
      target,
      widgetMap,
      properties,
      autoApply,
      resizeVertically,
      resizeHorizontally,
      isTable
    );
    
  }
  
  /**
   * Sets the state of this Property Editor.
   * 
   * @param isRunning Whether the editor is to be in the running state or not.
   */
  public void setRunning(boolean isRunning) {
    
    // This is inverted on purpose: while running is true, the container gets false for properties
    // that can be edited while running.
    fEditorPanel.enableWhileRunningProperties(!isRunning);
  }
  
  /**
   * @return the master panel of this editor.
   */
  public TMAbstractStyleGuideJPanel getEditor() {
    return fEditorContainer;
  }
  
  /**
   * @return the list of properties this editor was built with.
   */
  public List<Property> getProperties() {
    // Taken from the container rather than the constructor argument. With an empty list this is
    // whatever EmptyPropertyContainer returns.
    return fEditorPanel.getProperties();
  }
  
  /**
   * Clean up all resources and listeners associated with this property editor.
   */
  public void destroy() {
    // Only the property container is destroyed; fEditorContainer and its contents are left as they
    // are.
    fEditorPanel.destroy();
  }
  
  /**
   * Creates the property container requested and adds its content to the global editor
   * container for display.
   * 
   * @param target The target.
   * @param widgetMap The widgets to be used to edit the properties.
   * @param properties The properties to be edited.
   * @param autoApply Whether changing a property should automatically apply it (true)
   *                  or if it should only be applied when the apply button is
   *                  clicked (false). 
   * @param resizeVertically Whether the container will allow vertical resizing or not.
   * @param resizeHorizontally Whether the container will allow horizontal resizing or
   *                           not.
   * @param isTable The label alignment of the property container.
   */
  private void createEditor(
    IPropertySetter target,
    PropertyWidgetMap widgetMap,
    List<Property> properties,
    boolean autoApply,
    boolean resizeVertically,
    boolean resizeHorizontally,
    boolean isTable) {
    
    // The factory may return an EmptyPropertyContainer, so the calls below must work for both
    // container kinds.
    fEditorPanel = PropertyContainerFactory.getPropertyContainer(
      target,
      widgetMap,
      properties,
      autoApply,
      resizeVertically,
      resizeHorizontally
    );
    
    // Alignment is set before draw() so the drawn layout uses it.
    fEditorPanel.setLabelAlignment(isTable);
    
    fEditorPanel.draw();
    
    // A single row holding the container's component followed by a null cell.
    fEditorContainer.addLine(
      new JComponent[][] {{fEditorPanel.getPropertyContainer(), null}},
      0,
      1
    );
  }
}
