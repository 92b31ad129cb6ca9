package com.mathworks.toolbox.testmeas.propertyeditor;

/**
 * Gives the widget that edits a property. The caller of PropertyEditor hands it in.
 */
public interface PropertyWidgetMap {

    Widget getWidget(Property property);
}
