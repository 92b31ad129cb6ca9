package com.mathworks.toolbox.testmeas.propertyeditor;

import java.util.List;

/**
 * This factory creates the type of property container requested.
 */
public class PropertyContainerFactory {
  /**
   * Creates the requested type of property container.
   * 
   * @param target The target.
   * @param widgetMap The widgets to be used to edit the properties.
   * @param properties The properties to be edited.
   * @param autoApply Whether changing a property should automatically apply it (true)
   *                  or if it should only be applied when the apply button is
   *                  clicked (false). 
   * @param resizeVertically Whether the container will allow vertical resizing or
   *                         not.
   * @param resizeHorizontally Whether the container will allow horizontal resizing or
   *                           not.
   * @return The requested type of property container.
   */
  public static PropertyContainer getPropertyContainer(IPropertySetter target,
                                                       PropertyWidgetMap widgetMap,
                                                       List<Property> properties,
                                                       boolean autoApply,
                                                       boolean resizeVertically,
                                                       boolean resizeHorizontally) {
    // An empty list gets an EmptyPropertyContainer, so callers always receive a container. In that
    // case no EditorPanel is built and target, widgetMap and the flags are unused.
    if (properties.isEmpty()) {
      return new EmptyPropertyContainer();
    } else {
      EditorPanel editor = new EditorPanel(target,
                                           widgetMap,
                                           autoApply,
                                           resizeVertically,
                                           resizeHorizontally);
      // Properties are handed over only after the panel is constructed with its target, widget map
      // and flags.
      editor.setProperties(properties);
      return editor;
    }
  }
}
