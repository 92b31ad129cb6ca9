/*
 * Chooses the container for a property list: an EmptyPropertyContainer for an empty list,
 * otherwise an EditorPanel already given the properties. Callers still call draw().
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import java.util.List;

public class PropertyContainerFactory {

    public static PropertyContainer getPropertyContainer(final Object mlObject, final PropertyWidgetMap map,
            final List<Property> properties) {
        PropertyContainer propertyContainer;
        // A null list throws NullPointerException here.
        if (properties.isEmpty()) {
            propertyContainer = new EmptyPropertyContainer();
        } else {
            propertyContainer = new EditorPanel(mlObject, map);
            propertyContainer.setProperties(properties);
        }
        return propertyContainer;
    }

}
