/*
 * Lets the property editor show and edit a color-valued property with a color picker, converting
 * between what the picker holds (a Color, a StyledColor or a style-name string) and the HG color
 * types the property uses (HGColor, HGMeshColor, HGStyledColor). setDisplayedValue loads a
 * property value into the picker without firing events. getDisplayedValue turns the picker's value
 * back into the type the property expects. applyChanges writes that value to the beans: a null for
 * an HGColor property is written directly through the property's write method once MATLAB is idle,
 * and every other case goes to the superclass. addEditStoppedSupport makes each later picker
 * setValue notify the control's action listener.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.hg.types.HGStyledColor;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.page.plottool.plotbrowser.MLPropertyTypeConverter;
import com.mathworks.util.Log;
import com.mathworks.util.StyledColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.event.CellEditorListener;

public class ColorControl extends PropertyControl {
   
   /**
    * Created in constructorHelper and installed as the custom editor; every read or write of the
    * displayed value goes through it.
    */
   protected ColorControlColorPicker fColor;
        
   public ColorControl(String propName, CellEditorListener listener, int multipleCallBacks, int displayStyle, String propPrefix, String name) {
        super(propName, listener);
        constructorHelper(multipleCallBacks, displayStyle, propPrefix);
        setMaximumSize(new Dimension( fColor.getPreferredSize().width, fColor.getPreferredSize().height));
        // Composite name, e.g. name "Axes" and property "Color" give "Axes.Color", so getName
        // returns "Axes.Color.ColorControl".
        fColor.setName(name + "." + propName);
   }
   
   private void constructorHelper(int multipleCallBacks, int displayStyle, String propPrefix) {
       fColor = new ColorControlColorPicker(multipleCallBacks,displayStyle,propPrefix);
       setCustomEditor(fColor);
   }
   
   public String getName() {
       String name = null;
       // Returns null while fColor has not been created yet.
       if ( fColor != null ) { 
           name = fColor.getName() + "." + getClass().getSimpleName();
       }
       return name;
   }

   public void addEditStoppedSupport() {
       fColor.setColorActionListener(action);
    }
    
    public void applyChanges(final Object[] finalBeans) {
        final Object newValue = getDisplayedValue();
        String propType = getPropertyType().getName();
        // A string in the picker for an HGColor property makes getDisplayedValue return null; that
        // null bypasses the superclass and is written straight to each bean.
        if (newValue == null && propType.endsWith("HGColor")) {
            try {
                // The loop runs later, in the idle callback, which is why finalBeans and newValue
                // are captured as finals.
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                            for (int i = 0; i < finalBeans.length; i++) {
                                Method m = fProperty.getWriteMethod();
                                // With no write method, the whole loop stops and no bean is
                                // written.
                                if (m==null) return;
                                try {
                                    m.invoke(finalBeans[i], new Object[] {newValue});
                                } catch (Exception e) {
                                    // A failure on one bean is logged and the loop moves on to the
                                    // next bean.
                                    Log.log(e.toString());
                                }
                            }
                    }
                });
            } catch (Exception e) {
                // Only a failure to schedule the callback reaches the user.
                showBeanException(e);
            }
        } else {
            super.applyChanges(finalBeans);
        }
    }
    
    public void setDisplayedValue(Object value) {
        String propType = getPropertyType().getName();
        // A mixed multi-selection shows an empty picker.
        if(value == MIXED_VALUES) {
            fColor.setValueWithoutEvents(null); 
        } else if(value instanceof Color) {
            fColor.setValueWithoutEvents(value); 
        } else if(value instanceof HGStyledColor) {
            StyledColor sc = ((HGStyledColor)value).colorValue();
            // A styled color that is a real color is shown as that color; otherwise only its style
            // name is shown.
            if (sc.isColor())
                fColor.setValueWithoutEvents(sc);                
            else
                fColor.setValueWithoutEvents(sc.getStyleName());
        } else if(value instanceof HGColor) {
            fColor.setValueWithoutEvents(HGColor.getColor((HGColor)value));
        } else if(value instanceof HGMeshColor) {
            fColor.setValueWithoutEvents(HGMeshColor.getColor((HGMeshColor)value));
        } else if(value==null && propType.endsWith("HGColor")) {
            fColor.setValueWithoutEvents(null);
        }
    }
        
    public Object getDisplayedValue() {
        Object colorPickerValue = fColor.getValue();
        String propType = getPropertyType().getName();
        // Generic property types (MLArrayRef or Object) are resolved to a concrete data type from
        // the property name and the class of the current value.
        String modifiedType = ( propType.endsWith("MLArrayRef") || propType.equals("java.lang.Object") ) 
            ? MLPropertyTypeConverter.lookupDataType(getPropertyName(),getValue().getClass().getName())
            : propType;
        
        if(colorPickerValue instanceof Color) {
            Color val = (Color)colorPickerValue;
            if(modifiedType.equals("com.mathworks.hg.types.HGColor")) {
                // Components are floats from 0 to 1, e.g. Color(255,0,0) gives [1,0,0] and
                // HGColor(1,0,0).
                float[] cc = val.getRGBColorComponents(null);
                return new HGColor(cc[0],cc[1],cc[2]);
            } else if(modifiedType.equals("com.mathworks.hg.types.HGMeshColor")) {
                float[] cc = val.getRGBColorComponents(null);
                return new HGMeshColor(cc[0], cc[1], cc[2], 0);
            } else if(modifiedType.equals("com.mathworks.hg.types.HGStyledColor")) {
                float[] cc = val.getRGBColorComponents(null);
                // The allowed styles are copied from the current value, so the new color keeps the
                // same permitted styles.
                HGStyledColor sct = getHGStyledColor(getValue());
                return new HGStyledColor(cc[0],cc[1],cc[2],sct.getAllowedStyles());
            } else
                return val;
        } else if(colorPickerValue instanceof String && modifiedType.equals("com.mathworks.hg.types.HGMeshColor")) {
            // mesh color type codes: 0 direct, 1 flat, 2 interp, 3 texturemap, 4 auto
            int type = 0;
            // For example, "interp" gives type 2 and HGMeshColor(2,0); an unrecognised string
            // keeps type 0.
            if (colorPickerValue.equals("flat")) type = 1;
            else if (colorPickerValue.equals("interp")) type = 2;
            else if (colorPickerValue.equals("texturemap")) type = 3;
            else if (colorPickerValue.equals("auto")) type = 4;
            return new HGMeshColor(type,0);
        } else if (colorPickerValue instanceof String && modifiedType.equals("com.mathworks.hg.types.HGStyledColor")) {
            HGStyledColor sct = getHGStyledColor(getValue());
            return new HGStyledColor((String)colorPickerValue, sct.getAllowedStyles());
        } else if(colorPickerValue instanceof String && modifiedType.endsWith("HGColor")) {
            // A string for a plain HGColor becomes null, which applyChanges writes directly.
            return null;
        }
        
      return colorPickerValue;
    }

    /**
     * Accepts one value or an array of values from a multi-selection, taking the first element;
     * returns null for an empty array or any other type.
     */
    private static HGStyledColor getHGStyledColor(Object value) {
        HGStyledColor sct = null;
        if (value instanceof HGStyledColor)
            sct = (HGStyledColor)value;
        else if (value instanceof Object[]) {
            Object[] ovs = (Object[])value;
            if (ovs.length > 0 && ovs[0] instanceof HGStyledColor)
                sct = (HGStyledColor)ovs[0] ;
        }
        return sct;
    }
    public static class ColorControlColorPicker extends ColorPicker {
        /**
         * Stays null until addEditStoppedSupport sets it; after that, every setValue notifies it.
         */
        private ActionListener iColorActionListener;
        public ColorControlColorPicker(int mult, int disp,String txt) {
            super(mult, disp, txt);
        }

        private void setColorActionListener(ActionListener iListener) {
                iColorActionListener = iListener;
        }

        public void setValue(Object obj) {
            super.setValue(obj);
            // Fires after super.setValue, so the listener reads the new value.
            if (iColorActionListener != null)
                iColorActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
        }
    }

}
