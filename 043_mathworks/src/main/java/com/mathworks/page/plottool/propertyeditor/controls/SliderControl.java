package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJSlider;

import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider editor for a numeric property; the slider holds ints and the property value is the slider
 * position times fMultiplier.
 */
public class SliderControl extends PropertyControl {

	   // UI slider editor
    MJSlider fSlider = null;
    
    // standard constructor
    public SliderControl() {
    	constructorHelper(0,100);
    }
    
    public SliderControl(String label, CellEditorListener listener, String context) {
    	super(label, listener);
    	constructorHelper(0,100);
        fSlider.setName(context + "." + label);
    }
    
    public SliderControl(String label, CellEditorListener listener, int min, 
    						int max, String context) {
    	super(label, listener);
    	constructorHelper(min,max);
        fSlider.setName(context + "." + label);
    }
       
    private void constructorHelper(int min, int max) {
    	// The slider starts at min; the constructors without a range use 0 to 100.
    	fSlider = new MJSlider(SwingConstants.HORIZONTAL,min,max,min);
    	fSlider.setMajorTickSpacing(10);
    	fSlider.setPaintTicks(false);
    	setCustomEditor(fSlider);
    }
    
    /**
     * Gives null if called before constructorHelper has set fSlider, as can happen from the
     * superclass constructor.
     */
    public String getName() {
        if ( fSlider!=null ) {
            return fSlider.getName() + "." + 
            		this.getClass().getSimpleName();
        }
        
        return null;
    }
    
    // the control may publish a factor that will 
    // be used to scale the raw slider value to the appropriate
    // scale.
    private float fMultiplier = 1;
    public float getMultiplier() {
    	return fMultiplier;
    }
    public void setMultiplier(float multiplier) {
    	// A zero factor is ignored, so setDisplayedValue never divides by zero and
    	// getDisplayedValue never maps every position to 0.
    	if (multiplier != 0)
    		fMultiplier = multiplier;
    }
    
    /**
     * Displays the specified value.
     * In the case of the slider, this will convert the passed value into an 
     * appropriately-scaled int, set the slider to the apropriate value. 
     *
     * @param value a property value
     */
    public void setDisplayedValue(Object value) {
        // Null, MIXED_VALUES and any type not listed below all put the slider at 0.
        int sliderValue = 0;
        
        if ( value==null ) {
        	sliderValue=0;
            
        } else if ( value instanceof Integer ) {
        	// The division is truncated toward zero: with multiplier 0.1, a value of 0.55 gives
        	// 5.5, so the slider shows 5.
        	sliderValue=(int)(((Integer)value).floatValue()/fMultiplier);
            
        } else if ( value instanceof Float ) {
        	sliderValue=(int)((Float)value/fMultiplier);
            
        } else if ( value instanceof Double ) {
        	sliderValue=(int)((Double)value/fMultiplier);
            
        } else if ( value==MIXED_VALUES ) {
        	sliderValue=0;
        }

        fSlider.setValue(sliderValue);
    }
    
    /**
     * Adds support for signaling that editing has stopped to the specified
     * control. 
     */
    public void addEditStoppedSupport() {
    	fSlider.addChangeListener(new ChangeListener() {
    		public void stateChanged(ChangeEvent event) {
                // Commits once, when a drag is finished, not at each intermediate position.
                if (!fSlider.getValueIsAdjusting())        			
                		propertyEditStopped();
    		}
    	});        
    }
    
    /**
     * Returns the property value associated with the current value of the slider.
     * The property value is an appropriately scaled up or down value that
     * is within the property's range and that is of the appropriate type.
     *
     * @return a property value
     */
    public Object getDisplayedValue() {
        // convert from a value within the range of the slider to,
        // based on the factor, a value within the range of the actual property
        float value = fSlider.getValue()*fMultiplier;
        
        // new Float is default construction for any float property
        Number number = new Float(value);

        // reset the value type based on the property's actual type
        String type = getPropertyType().getName();
        // The Double is widened from the float product, so it has float precision: position 37
        // with multiplier 0.1 gives about 3.7. An int property truncates, so 3.7 becomes 3. Any
        // other type stays a Float.
        if ( type.equals("double") ) {
        	number = new Double(value);
            
        } else if ( type.equals("int") ) {
        	number = new Integer((int)value);
        }
        
        return number;
        
    }


}
