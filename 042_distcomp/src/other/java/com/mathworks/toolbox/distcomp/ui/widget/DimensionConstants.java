package com.mathworks.toolbox.distcomp.ui.widget;

/**
 * Collects all dimensional constants required by the Property UI Classes.
 */
public class DimensionConstants {
    // Instances of this class should not be created
    private DimensionConstants() {}
    
    // StringView
    /** Dimension of the StringView JTextField */
    public static final int STRINGVIEW_UI_WIDTH = 250;
    
    // IntegerView
    /** Dimension of the IntegerView JTextField */
    public static final int INTEGERVIEW_UI_WIDTH = 250;
    
    // IntegerVectorView
    /** Dimension of the IntegerVectorView JTextField */
    public static final int INTEGERVECTORVIEW_UI_WIDTH = 250;
    
    // EnumView
    /** Dimension of the EnumView JComboBox */
    public static final int ENUMVIEW_UI_WIDTH = 250;
    
    // BooleanView
    /** Dimension of the BooleanView JComboBox */
    public static final int BOOLEANVIEW_UI_WIDTH = 250; 

    // StringVectorView
    /** Smallest minimum dimension of the StringVectorView JList */
    public static final int STRINGVECTORVIEW_SCROLL_PANE_MIN_WIDTH = 250;
    
    /** Height of the of the StringVectorView JList */
    public static final int STRINGVECTORVIEW_SCROLL_PANE_HEIGHT = 100;
    
}
