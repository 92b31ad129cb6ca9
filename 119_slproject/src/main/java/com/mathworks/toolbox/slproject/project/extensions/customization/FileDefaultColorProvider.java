/*
 * Supplies a file description paired with a default AWT Color.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import java.awt.Color;

public interface FileDefaultColorProvider {

    public String getFileDescription();

    public Color getColor();
}
