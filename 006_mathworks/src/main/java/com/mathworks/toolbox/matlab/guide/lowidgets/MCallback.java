package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * MCallback is the object stored in the callback properties table
 * of each uicomponent.  Rather than storing the actual text of the
 * callback in the uicomponents, we generate the name of the callback m-function
 * based on the name of the component and the callback type.
 */
public class MCallback
                implements  ActionListener,
                            MouseListener,
                            MouseMotionListener,
                            ItemListener,
                            AdjustmentListener,
                            ValueListener,
                            TextListener,
                            FocusListener
{
    /**
     * The callback type. It selects which listener method runs, and it is the suffix of the
     * argument string passed to MATLAB.
     */
    private String      fName;
    private boolean     fActive;
    private LOEvents    fEvents;

/**
 * Constructors
 */
    public MCallback() {
        this(null, null);
    }
    public MCallback(String name) {
        this(null, name);
    }
    /**
     * The events object may be null at first and set later with setEvents. getLayoutEditor,
     * getFunctionName, getArgument and every event method read it, so it must be set before any of
     * them run.
     */
    public MCallback(LOEvents events, String name) {
        fEvents = events;
        fName = name;
        // New callbacks start active.
        fActive = true;
    }

    public void setEvents(LOEvents events) {
        fEvents = events;
    }

/**
 * Name accessor
 */
    public void setName(String name) {
        fName = name;
    }
    public String getName() {
        return fName;
    }

/**
 * Activate/deactivate callback execution based on status of callback name
 */
    public void setActive(boolean active) {
        fActive = active;
    }
    public boolean isActive() {
        return fActive;
    }

/**
 * Return the LayoutEditor of this callback's events
 */
    public LayoutEditor getLayoutEditor() {
        return fEvents.getLayoutEditor();
    }

/**
 * Return function name to be executed when this callback is activated
 */
    public String getFunctionName() {
        return fEvents.getFunctionName();
    }

/**
 * String to be passed to m-function as first argument when this callback is activated
 */
    public String getArgument() {
        // Example: component name "push1" and callback name "click" give "push1_click".
        String      componentName = fEvents.getComponentName();
        return componentName + "_" + fName;
    }

/**
 * Callback methods.  Each one runs only if this callback's name is the
 * entry of LOEvents.NAMES for its event.
 */
    public void actionPerformed(ActionEvent ae) {
        // One MCallback implements every listener interface. Each method runs only when this
        // callback's name matches its entry, so an object registered for many events fires for
        // just one of them. The order of LOEvents.NAMES must match this method-to-index mapping.
        if(fActive && fName.equals(LOEvents.NAMES[0]))

            execute();
    }
    public void mousePressed(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[1]))
            execute();
    }
    public void mouseReleased(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[2]))
            execute();
    }
    public void mouseClicked(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[3]))
            execute();
    }
    public void mouseEntered(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[4]))
            execute();
    }
    public void mouseExited(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[5]))
            execute();
    }
    public void mouseMoved(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[6]))
            execute();
    }
    public void mouseDragged(MouseEvent me) {
        if(fActive && fName.equals(LOEvents.NAMES[7]))
            execute();
    }
    public void itemStateChanged(ItemEvent ie) {
        if(fActive && fName.equals(LOEvents.NAMES[8]))
            execute();
    }
    public void adjustmentValueChanged(AdjustmentEvent ae) {
        if(fActive && fName.equals(LOEvents.NAMES[9]))
            execute();
    }
    public void valueChanged(ValueEvent ve) {
        if(fActive && fName.equals(LOEvents.NAMES[10]))
            execute();
    }
    public void textValueChanged(TextEvent te) {
        if(fActive && fName.equals(LOEvents.NAMES[11]))
            execute();
    }
    public void focusGained(FocusEvent fe) {
        if(fActive && fName.equals(LOEvents.NAMES[12]))
            execute();
    }
    public void focusLost(FocusEvent fe) {
        if(fActive && fName.equals(LOEvents.NAMES[13]))
            execute();
    }

/**
 * Execute the respective callback by calling the function in MATLAB
 * with the callback's argument
 */
    private void execute() {
        String      funcName;
        String      funcArg;

        // The layout's function name and the argument are read anew on each run, so renaming takes
        // effect at once.
        funcName = getFunctionName();
        funcArg = getArgument();

        Object[] arguments = new Object[] { funcArg } ;

        Matlab m = new Matlab();
        // Evaluates a statement such as myfig('push1_click'); with console output.
        m.evalConsoleOutput(funcName + "('" + funcArg + "');");
    }

}
