package com.mathworks.bde.components.widgets;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a slider with a draggable line
 */
public abstract class LineSlider extends JComponent
            implements MouseMotionListener, MouseListener {

    /**
     * The default range is 0 to 10, and the value starts at the midpoint, 5.
     */
    protected  double min = 0, max = 10;
     // Initial slider value. Set to mid range.
    protected  double value = min + (max - min)/2;

    /**
     * This is null here. The four getters need it to hold at least four entries, in the order top,
     * bottom, left, right.
     */
    protected int dimensionInfo[] = null;

     /**
     *  The change listeners notified whenever
     *  the slider value is set.
     *
     */
    private Vector listeners = new Vector();

    /**
     * Constructor
     */
    public LineSlider(){
        super();
        addMouseMotionListener(this);

        addMouseListener(this);
        setDoubleBuffered(true);
    }


    /**
     * Gets the location of the draggable line.
     */
    protected int getTopSlider(){
        return this.dimensionInfo[0];
    }

    /**
     * Gets the location of the draggable line.
     */
    protected int getBottomSlider(){
        return this.dimensionInfo[1];
    }

    /**
     * Gets the location of the draggable line.
     */
    protected int getLeftSlider(){
        return this.dimensionInfo[2];
    }

    /**
     * Gets the location of the draggable line.
     */
    protected int getRightSlider(){
        return this.dimensionInfo[3];
    }

    /**
     * Computes the top/left of the component, taking insets into account.
     */
    protected  int calculateTopComponent(){
        Insets inset = this.getInsets();
        int topComponent  = inset.top;
        return topComponent;
    }

    /**
     * Computes the bottom/right of the component,
     * taking insets into account.
     */
    protected  int calculateBottomComponent(){
        Insets inset = this.getInsets();
        int bottomComponent  = this.getHeight() - inset.bottom;
        return bottomComponent;
    }


    /**
     * Computes the height/width of the current value of the draggable line,
     * taking the the min and max values of the slider,
     * the insets, the graphical characteristics of the draggable line.
     * @return the slider value, in pixel units.
     */
    protected int calculateCurrentHeight(){
        double currentValue = calculateCurrentValue();
        int currentHeight = value2height(currentValue);
        return currentHeight;
    }

    /**
     * Computes the current value of the draggable line, as a normalized value
     *  between 0 and 1, corresponding to the minimum and maximum values
     * of the slider.
     * @return the slider value, normalized to a value between 0 and 1,
     * corresponding to the minimum and maximum values of the slider.
     */
    protected double calculateCurrentValue(){
        double currentValue = (getValue() - getMinimum()) / getRange();
        return currentValue;
    }


    /**
     * Converts a normalized double value to an absolute height/width
     * in pixels, taking the top/left and the bottom/right of the component,
     * and taking into account the graphical characteristics of the draggable
     * line.
     * @param value a normalized value between 0 and 1, to be converted to
     * a height or width within the slider range.
     * @return the absolute height/width (in pixels) corresponding to the
     * passed in normalized value.
     */
    protected int value2height(double value){
        // A normalized 0 maps to areaTop and 1 maps to areaBottom, with the fraction truncated.
        // With top 10, bottom 110 and value 0.25, the result is 35.
        int areaTop = calculateTopSlider();
        int areaBottom = calculateBottomSlider();
        int v = areaTop + (int)((areaBottom - areaTop)*value);
        return v;
    }

    protected abstract  int calculateTopSlider();
    protected abstract  int calculateBottomSlider();


    /**
     * Converts a normalized height/width to a slider value,
     * counting down from the maximum value.
     * @param value a normalized height/width between 0 and 1.
     * @return the slider value corresponding to the
     * passed in normalized height/width.
     */
    protected double height2value(double value){
        // This is inverted: 0 gives max and 1 gives min.
        return max - value*getRange();
    }

    protected double getRange(){
        return max - min;
    }

    /**
     * A press is handled as a drag, so a click jumps the value straight to the mouse position.
     */
    public void mousePressed(MouseEvent event){
        mouseDragged(event);
    }

    public void mouseDragged(MouseEvent event){
        setVerticalValue(event);
    }

    public void setVerticalValue(MouseEvent event){
        int mouseY = event.getY();
        int topSlider  = this.calculateTopSlider();
        int bottomSlider = this.calculateBottomSlider();
        int absEdge = topSlider + bottomSlider;

        if (mouseY < topSlider) mouseY = topSlider;
        if (mouseY > bottomSlider) mouseY = bottomSlider;
        double newNval;
        // Since absEdge − topSlider equals bottomSlider, this is (bottom − mouseY) / (bottom −
        // top). With top 10, bottom 110 and mouseY 35, this gives 0.75, which becomes 2.5 on the
        // default range. That matches value2height(0.25) = 35.
        newNval = (absEdge - mouseY - topSlider)/((double)bottomSlider-(double)topSlider);

        setValue(height2value(newNval));
    }


    public void setMaximum(double max){
        this.max = max;
        // The value is clamped to the new maximum, but listeners are not notified. Only setValue
        // notifies them.
        if (this.value > this.max) this.value = this.max;
        repaint();
    }

    public double getMaximum(){
        return max;
    }

    public void setMinimum(double min){
        this.min = min;
        if(this.value < this.min) this.value = this.min;
        repaint();
    }

    public double getMinimum(){
        return min;
    }

    /**
     * The value is clamped into [min, max], and listeners are notified on every call, even when
     * the value is unchanged.
     */
    public void setValue(double value){
        if (value > max){
            this.value =  max;
        }
        else if (value < min){
            this.value = min;
        }else{
            this.value = value;
        }
        repaint();
        postStateChanged();
    }

    public double getValue(){
        return this.value;
    }

       /**
     * Registers a change listener with this object, which will listen for
     * change events.
     * <p>
     * A listener that is already registered is not added again.
     */
    public void addChangeListener(ChangeListener l) {
        // Duplicates are found with equals, through Vector.contains.
        if (!listeners.contains(l)){
            listeners.addElement(l);
        }
    }

    /**
     * Removes the change listener from this object so that it will no longer
     * receive change events.
     */
    public void removeChangeListener(ChangeListener l) {
        listeners.removeElement(l);
    }

    /**
     * Packages the event into a ChangeEvent which is then passed along to each
     * of this object's change listeners.
     */
    private void postStateChanged() {
        int    i;

        // The size is read on each pass, so a listener added during notification is also called.
        // Each listener gets its own ChangeEvent.
        for (i = 0; i < listeners.size(); i += 1) {
            ((ChangeListener)listeners.elementAt(i)).
                stateChanged(new ChangeEvent(this));
        }
    }


    // Unused mouse events
    public void mouseMoved(MouseEvent event){}
    public void mouseEntered(MouseEvent event){}
    public void mouseExited(MouseEvent event){}
    public void mouseClicked(MouseEvent event){}
    public void mouseReleased(MouseEvent event){}
    
}
