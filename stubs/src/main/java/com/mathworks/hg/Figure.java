package com.mathworks.hg;

import com.mathworks.jmi.bean.UDDObject;

import java.util.Map;

/*
 * Stand-in for the host engine's figure class as Java sees it (in no part): an engine object (its
 * properties) whose bean class is named "figure" (FigureBeanInfo), as the layout editor's object
 * browser and inspector read the class of a figure.
 */
public class Figure extends UDDObject {
    public Figure(Map<String, ?> properties) {
        super(properties);
    }
}
