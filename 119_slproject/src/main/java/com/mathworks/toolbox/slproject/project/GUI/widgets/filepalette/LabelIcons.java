/*
 * Looks up the category and label icons from the project icon resources by their fixed keys.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.toolbox.slproject.resources.SlProjectIcons;

import javax.swing.Icon;

public class LabelIcons {
    
    public static Icon getCategoryIcon(){
        return SlProjectIcons.getIcon("icon.fileMetadataCategory");
    }

    public static Icon getLabelIcon(){
        return SlProjectIcons.getIcon("icon.fileMetadataLabel");

    }
}
