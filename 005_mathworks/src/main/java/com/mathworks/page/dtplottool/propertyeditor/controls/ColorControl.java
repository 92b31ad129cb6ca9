/*
 * Adapts a ColorPicker to the property editor, converting values in both directions. Incoming
 * Color, HGColor or HGMeshColor data is turned into a java.awt.Color for the picker, and mixed
 * values clear it. The picker's result is turned back into the HG type named by the property type.
 * Values are set without firing picker events, so only user choices reach the action listener
 * added by addEditStoppedSupport.
 */
package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.mlwidgets.graphics.ColorPicker;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.event.CellEditorListener;

public class ColorControl extends PropertyControl
{
    protected ColorPicker fColor;
    
    public ColorControl(int width, int height, String tooltip)
    {
        super();
        
        fColor = new ColorPicker(width, height, tooltip);
        this.setCustomEditor(fColor);
    }
    
    public ColorControl(String name, CellEditorListener t, int width,
            int height, String tooltip)
    {
        super(name, t);
        
        fColor = new ColorPicker(width, height, tooltip);
        this.setCustomEditor(fColor);
        // Caps the control at the picker's preferred size; the other constructor leaves the
        // maximum size unchanged.
        this.setMaximumSize(new Dimension(fColor.getPreferredSize().width,
                fColor.getPreferredSize().height));
    }
    
    public String getName()
    {
        return fColor.getName();
    }
    public void setName(String s)
    {
        if (fColor != null) // null while the base constructor names the control
            fColor.setName(s);
    }
    
    public void addEditStoppedSupport()
    {
        fColor.addActionListener(action);
    }
    
    public void setDisplayedValue(Object data)
    {
        // Compared by identity, so only the shared MIXED_VALUES marker clears the picker; data of
        // any other type leaves the current display as it is.
        if (data == PropertyControl.MIXED_VALUES)
        {
            fColor.setValueWithoutEvents(null);
        }
        else if (data instanceof Color)
        {
            fColor.setValueWithoutEvents(data);
        }
        else if (data instanceof HGColor)
        {
            Color color = HGColor.getColor((HGColor)data);
            fColor.setValueWithoutEvents(color);
        }
        else if (data instanceof HGMeshColor)
        {
            Color color = HGMeshColor.getColor((HGMeshColor)data);
            fColor.setValueWithoutEvents(color);
        }
    }
    
    public Object getDisplayedValue()
    {
        Object obj = fColor.getValue();
        Object returnVal = null;
        
        // The target type is matched by its class name string, so the branches below depend on
        // these exact fully qualified names.
        String type = getPropertyType().getName();
        
        // In some cases, we have to convert the color value to the appropriate
        // HG type in order to give the data back to HG.
        if (obj instanceof Color)
        {
            Color c = (Color)obj;
            
            if (type.equals("com.mathworks.hg.types.HGColor"))
            {
                // The components are floats from 0 to 1, so pure red becomes HGColor(1.0, 0.0,
                // 0.0).
                float[] rgb = c.getRGBColorComponents(null);
                returnVal = new HGColor(rgb[0], rgb[1], rgb[2]);
            }
            else if (type.equals("com.mathworks.hg.types.HGMeshColor"))
            {
                float[] rgb = c.getRGBColorComponents(null);
                returnVal = new HGMeshColor(rgb[0], rgb[1], rgb[2], 0);
            }
            else
                returnVal = c;
        }
        else if ((obj instanceof String) && 
                type.equals("com.mathworks.hg.types.HGMeshColor"))
        {
            // Unrecognized strings keep index 0; for example "interp" gives HGMeshColor(2, 0),
            // while "none" gives HGMeshColor(0, 0).
            int index = 0;
            
            if (obj.equals("flat"))
                index = 1;
            else if (obj.equals("interp"))
                index = 2;
            else if (obj.equals("texturemap"))
                index = 3;
            else if (obj.equals("auto"))
                index = 4;
            
            returnVal = new HGMeshColor(index, 0);
        }
        else
            returnVal = obj;
        
        return returnVal;
    }
}
