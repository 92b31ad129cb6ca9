package com.mathworks.toolbox.physmod.pmwt;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

/**
 * This provides a way for the user to create layouts of property/value pairs.
 * The property and value entry objects are nicely abutted up against each other
 * using gridlayouts.
 */
public class PropertyValuePanel extends MWGroupbox {

    /**
     * Style values must stay 0 to NUM_STYLES-1 with no gaps, because setLayoutStyle accepts only
     * that range. The initial fStyle of -42 lies outside it, so the first setLayoutStyle call
     * always builds the containers.
     */
    public static final int LEFT_RIGHT      = 0;
    public static final int ABUT_PREF       = 1;
    public static final int ABUT_STRETCH    = 2;
    public static final int COLUMN_PREF     = 3;
    public static final int COLUMN_STRETCH  = 4;
    public static final int TOP_BOTTOM      = 5;
    /* Number of LayoutStyles */
    private static final int NUM_STYLES     = 6;

    /* Current style of the panel */
    private int             fStyle          = -42;
    /* Table of properties entered */
    private Vector          fProperties     = new Vector( 5, 5 );
    /* Table of values entered */
    private Vector          fValues         = new Vector( 5, 5 );
    /* Horizontal gap */
    private int             fHGap           = 5;
    /* Vertical gap */
    private int             fVGap           = 5;
    /* Panel that holds the properties */
    private MWPanel         fPropertyPanel  = null;
    /* Panel that holds the values */
    private MWPanel         fValuePanel     = null;

    /**
     * Creates an empty property/value panel.  The default layout style
     * is <code>PropertyValuePanel.COLUMN_PREF</code>.
     * @see PropertyValuePanel#COLUMN_PREF
     */
    public PropertyValuePanel( ) {
        this( COLUMN_PREF );
    }

    /**
     * Creates an empty property/value panel.  The style of the 
     * panel is set with the given parameter.
     */
    public PropertyValuePanel( int pingyLayoutStyle ) {
        super( "", 5 );

        setLayout( new BorderLayout( ) );
        setInsets( new Insets( fVGap, fHGap, fVGap, fHGap ) );
        // This must run before any pair is added, because it creates fPropertyPanel and
        // fValuePanel, which every add and remove method uses.
        setLayoutStyle( pingyLayoutStyle );
    }

    /**
     * Adds a property/value label pair to the panel and returns
     * the property label added.  The label properties defaults
     * to the style given in the constructor. The values are created
     * as MWTextFields.
     */
    public Component addPVPair( String pingyPropertySchemaStr, 
                        String pingyValueSchemaStr ) {
        MWLabel pingyLabel;

        // The value becomes an MWTextField showing the given string. The returned label is the key
        // that removePVPair needs.
        pingyLabel = new MWLabel( pingyPropertySchemaStr );
        this.addPVPair( pingyLabel, new MWTextField( pingyValueSchemaStr ) );
        return pingyLabel;
    }

    /**
     * Adds a property/value label pair to the panel and returns
     * the property label added.  The label properties defaults
     * to the style given in the constructor. 
     */
    public Component addPVPair( String pingyPropertySchemaStr, 
                        Component pingyVComponent ) {
        MWLabel pingyLabel;

        pingyLabel = new MWLabel( pingyPropertySchemaStr );
        this.addPVPair( pingyLabel, pingyVComponent );
        return pingyLabel;
    }

    public void addPVPair( Component pingyPropertyComponent, 
                           Component pingyVComponent )
    {
        // Uses the panel's current style, which is fixed for this pair once it is added.
        this.addPVPair( pingyPropertyComponent, pingyVComponent, fStyle );
    }

    /**
     * This adds one property/value pair to the panel with the
     * layout of <CODE>pingyLayout</CODE>. <CODE>pingyLayout</CODE> can
     * be any of the following:
     * <dl>
     * <dt>LEFT_RIGHT</dt>
     * <dd>The property is drawn on the far left and the value object is 
     *     right justified, with an expanding area in between showing the background color.</dd>
     * <dt>ABUT_PREF</dt>
     * <dd>This layout creates grids that abut the property grid with the
     *     value grid.  The cell sizes are a preferred size</dd>
     * <dt>ABUT_STRETCH</dt>
     * <dd>This layout creates grids that abut the property grid with the
     *     value grid.  The cell sizes are a stretched size</dd>
     * <dt>COLUMN_PREF</dt>
     * <dd>This layout creates 2 columns with the property on the left and
     *     the value on the right. The cell size is at the preferred minimum size of the
     *     value column and the property columns size is variable</dd>
     * <dt>COLUMN_STRETCH</dt>
     * <dd>This layout creates 2 columns with the property on the left and
     *     the value on the right. The maximum amount of width will be alloted to each
     *     column.</dd>
     */
    private synchronized void addPVPair( Component pingyPropertyComponent, 
                                         Component pingyVComponent, 
                                         int pingyLayout )
    {
        // Ignore null components
        if( pingyPropertyComponent == null || pingyVComponent == null ) {
            return;
        }

        // Check Duplicates
        if( fProperties.contains( pingyPropertyComponent ) ) {
            // Duplicates are found by equals on the property only. The first pair stays and the
            // new value is dropped.
            return;
        }

        // fProperties and fValues are parallel: index i in both belongs to one pair. Every add and
        // remove keeps them aligned.
        fProperties.addElement( pingyPropertyComponent );
        fValues.addElement( pingyVComponent );

        // The style is chosen per pair here, so one panel can mix styles. A later style change
        // rebuilds every stored pair in the single new style.
        switch( pingyLayout ) {
            case LEFT_RIGHT :
                addLeftRightPair( pingyPropertyComponent, pingyVComponent );
                break;

            case ABUT_PREF :
                addAbutPrefPair( pingyPropertyComponent, pingyVComponent );
                break;

            case ABUT_STRETCH :
                addAbutStretchPair( pingyPropertyComponent, pingyVComponent );
                break;

            case COLUMN_PREF :
                addColumnPrefPair( pingyPropertyComponent, pingyVComponent );
                break;

            case COLUMN_STRETCH :
                addColumnStretchPair( pingyPropertyComponent, pingyVComponent );
                break;

            case TOP_BOTTOM :
            // Any value outside the known styles is laid out as TOP_BOTTOM.
            default :
                addTopBottomPair( pingyPropertyComponent, pingyVComponent );
                break;
        }
        // Marks the panel for a new layout pass so the added pair gets placed.
        invalidate( );
    }

    /**
     * Gets the property objects of panel
     */
    public Component[] getProperties( )
    {
        Component[] pingyProperties;
        int pingyCount;

        // Copies into a new array while holding the vector's lock. Later adds or removes do not
        // change the result, but the components themselves are shared.
        synchronized( fProperties ) {
            pingyCount = fProperties.size( );
            pingyProperties = new Component[pingyCount];
            for( int pingyI = 0; pingyI < pingyCount; ++pingyI ) {
                pingyProperties[pingyI] = (Component)fProperties.elementAt( pingyI );
            }
            return pingyProperties;
        }
    }

    /**
     * Gets the value objects of panel
     */
    public Component[] getValues( )
    {
        Component[] pingyRetObjects;
        int pingyCount;

        // Values come back in the same order as getProperties, so index i pairs them.
        synchronized( fValues ) {
            pingyCount = fValues.size( );
            pingyRetObjects = new Component[pingyCount];
            for( int pingyI = 0; pingyI < pingyCount; ++pingyI ) {
                pingyRetObjects[pingyI] = (Component)fValues.elementAt( pingyI );
            }
            return pingyRetObjects;
        }
    }

    /**
     * Removes the P/V pair given the <CODE>pingyPropertyComponent</CODE>
     * Doesn't remove the pair if the property was not there.
     */
    public synchronized void removePVPair( Component pingyPropertyComponent )
    {
        int pingyIndex;
        Component pingyPComponent, pingyVComponent;

        // A null or unknown property is ignored.
        if( pingyPropertyComponent != null ) {
            pingyIndex = fProperties.indexOf( pingyPropertyComponent );
            
            // Found it ?
            if( pingyIndex != -1 ) {
                pingyPComponent = (Component)fProperties.elementAt( pingyIndex );
                // In the column styles the property sits directly in fPropertyPanel. In the other
                // styles it sits in a per-pair wrapper, and the whole wrapper is removed.
                if( fPropertyPanel.equals( pingyPComponent.getParent( ) ) ) {
                    fPropertyPanel.remove( pingyPComponent );
                } else {
                    // otherwise remove Cell ( property > panel > cells )
                    fPropertyPanel.remove( pingyPComponent.getParent( ) );
                }

                // Get Values Component and make sure it is removed
                pingyVComponent = (Component)fValues.elementAt( pingyIndex );
                // COLUMN_STRETCH holds the value directly in fValuePanel, while COLUMN_PREF wraps
                // it, so the wrapper is removed. Where property and value share one wrapper, that
                // wrapper already went with the property.
                if( fValuePanel.equals( pingyVComponent.getParent( ) ) ) {
                    fValuePanel.remove( pingyVComponent );
                // Property and Value shared same cells ( property > panel > value )
                } else if( !pingyVComponent.getParent( ).equals( 
                             pingyPComponent.getParent( ) ) ) {
                    // Otherwise, remove Cell
                    fValuePanel.remove( pingyVComponent.getParent( ) );
                }
                // Removing at the same index in both vectors keeps them parallel.
                fProperties.removeElementAt( pingyIndex );
                fValues.removeElementAt( pingyIndex );
            }
        }
    }

    public int getLayoutStyle( )
    {
        return fStyle;
    }

    /**
     * This sets the style to a different configuration and re-layouts the 
     * components already added. This function won't be used much.
     */
    public void setLayoutStyle( int pingyStyle )
    {
        // An out-of-range or unchanged style does nothing. Otherwise the containers are rebuilt
        // and every stored pair is added again in the new style. AWT takes each component out of
        // its old parent when it is added to a new one.
        if( pingyStyle >= 0 && pingyStyle < NUM_STYLES && fStyle != pingyStyle ) {
             fStyle = pingyStyle;
             switch( fStyle ) {
                case LEFT_RIGHT :      
                    setupLeftRight( );
                    break;
                case ABUT_PREF :        
                    setupAbutPref( );
                    break; 
                case ABUT_STRETCH :     
                    setupAbutStretch( );
                    break; 
                case COLUMN_PREF :      
                    setupColumnPref( );
                    break; 
                case COLUMN_STRETCH :   
                    setupColumnStretch( );
                    break; 
                case TOP_BOTTOM :       
                default :               
                    setupTopBottom( );
                    break; 
            }
            invalidate( );
        } 

    }

    /**
     * Sets the horizontal gap in pixels.  If the gap is different,
     * this method causes the layout of the values and properties
     * to be reset with the new horizontal gap, otherwise, the horizontal
     * gap is the same as the provided argument and this method has no
     * effect.
     * @param pingyHorizontalGap Gap in pixels of the horizontal gap, unsigned.
     */
    public void setHGap( int pingyHorizontalGap )
    {
        if( fHGap != pingyHorizontalGap ) {
            fHGap = pingyHorizontalGap;
            int pingyStyle = fStyle;
            fStyle = -42;
            setLayoutStyle( pingyStyle );
        }
    }

    /**
     * Returns the horizontal gap in pixels.
     */
    public int getHGap( )
    {
        return fHGap;
    }

    /**
     * Sets the vertical gap in pixels.  If the gap is different,
     * this method causes the layout of the values and properties
     * to be reset with the new vertical gap, otherwise, the vertical
     * gap is the same as the provided argument and this method has no
     * effect.
     * @param pingyVerticalGap Gap in pixels of the vertical gap, unsigned.
     */
    public void setVGap( int pingyVerticalGap )
    {
        if( fVGap != pingyVerticalGap ) {
            fVGap = pingyVerticalGap;
            int pingyStyle = fStyle;
            fStyle = -42;
            setLayoutStyle( pingyStyle );
        }
    }

    /**
     * Returns the vertical gap in pixels.
     */
    public int getVGap( )
    {
        return fVGap;
    }

    /**
     * Function that defines the Layout for the ABUT_PREF
     */
    private void addAbutPrefPair( Component pingyPropertyComponent, 
                                  Component pingyValueComponent )
    {
        // Create Panel and add to Grid Layout
        MWPanel pingyTemp = new MWPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        // A left-aligned FlowLayout with zero gaps keeps the property, spacer and value at their
        // preferred sizes within one grid row.
        pingyTemp.add( pingyPropertyComponent );
        pingyTemp.add( new MWCanvas( fHGap, fVGap ) );
        pingyTemp.add( pingyValueComponent );
        fPropertyPanel.add( pingyTemp );
    }

    /**
     * Function that defines the Layout for the ABUT_STRETCH
     */
    private void addAbutStretchPair( Component pingyPropertyComponent, 
                                     Component pingyValueComponent )
    {
        // Create Panel and add to Grid Layout
        MWPanel pingyTemp = new MWPanel( new BorderLayout( fHGap, 0 ) );
        // The property keeps its preferred width at West, and the value in Center takes the rest
        // of the row.
        pingyTemp.add( pingyPropertyComponent, "West" );
        pingyTemp.add( pingyValueComponent, "Center" );
        fPropertyPanel.add( pingyTemp );
    }

    /**
     * Function that defines the Layout for the COLUMN_PREF
     */
    private void addColumnPrefPair( Component pingyPropertyComponent, 
                                    Component pingyValueComponent )
    {
        // Add Components to the Sub panels
        fPropertyPanel.add( pingyPropertyComponent );

        // wrap the value in a left-aligned panel so it keeps its preferred size
        MWPanel pingyTemp = new MWPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        pingyTemp.add( pingyValueComponent );
        fValuePanel.add( pingyTemp );
    }

    /**
     * Function that defines the Layout for the COLUMN_STRETCH
     */
    private void addColumnStretchPair( Component pingyPropertyComponent, 
                                       Component pingyValueComponent )
    {

        // Add Components to the Sub panels
        fPropertyPanel.add( pingyPropertyComponent );
        // Both grids get one row per pair, so row i of the value column lines up with row i of the
        // property column.
        fValuePanel.add( pingyValueComponent );
    }

    /**
     * Function that defines the Layout for the LEFT_RIGHT
     */
    private void addLeftRightPair( Component pingyPropertyComponent, 
                                   Component pingyValueComponent )
    {
        // Create Panel and add to Grid Layout
        MWPanel pingyTemp = new MWPanel( new BorderLayout( fHGap, 0 ) );
        pingyTemp.add( pingyPropertyComponent, "West" );
        // Center takes up spare width, which pushes the property to the left edge and the value to
        // the right edge.
        pingyTemp.add( new MWCanvas( fHGap, fVGap ), "Center" );
        pingyTemp.add( pingyValueComponent, "East" );
        fPropertyPanel.add( pingyTemp );
    }

    /**
     * Function that defines the Layout for the TOP_BOTTOM
     */
    private void addTopBottomPair( Component pingyPropertyComponent, 
                                   Component pingyValueComponent )
    {
        // Create Panel and add to Grid Layout
        MWPanel pingyTemp = new MWPanel( new BorderLayout( 0, fVGap ) );
        // The property sits above the value, fVGap apart.
        pingyTemp.add( pingyPropertyComponent, "North" );
        pingyTemp.add( pingyValueComponent, "Center" );
        fPropertyPanel.add( pingyTemp );
    }

    /**
     * Resets the Layout to the ABUT_PREF rendering
     */
    private void setupAbutPref( )
    {
        removeAll( );
        // GridLayout with 0 rows and 1 column adds one equal-height row per pair. fValuePanel
        // points to the same grid because property and value share one wrapper.
        fPropertyPanel = new MWPanel( new GridLayout( 0, 1, fHGap, fVGap ) );
        fValuePanel    = fPropertyPanel;
        // At North the grid keeps its preferred height instead of stretching to fill the groupbox.
        add( fPropertyPanel, "North" );

        synchronized( fProperties ) {
            for( int pingyI = 0; pingyI < fProperties.size( ); ++pingyI ) {
                addAbutPrefPair( (Component)fProperties.elementAt( pingyI ),
                               (Component)fValues.elementAt( pingyI ) );
            }
        }
    }

    /**
     * Resets the Layout to the ABUT_STRETCH rendering
     */
    private void setupAbutStretch( )
    {
        removeAll( );
        fPropertyPanel = new MWPanel( new GridLayout( 0, 1, fHGap, fVGap ) );
        fValuePanel    = fPropertyPanel;
        add( fPropertyPanel, "North" );

        synchronized( fProperties ) {
            for( int pingyI = 0; pingyI < fProperties.size( ); ++pingyI ) {
                addAbutStretchPair( (Component)fProperties.elementAt( pingyI ),
                                  (Component)fValues.elementAt( pingyI ) );
            }
        }
    }

    /**
     * Resets the Layout to the COLUMN_PREF rendering
     */
    private void setupColumnPref( )
    {
        removeAll( );

        MWPanel pingyTemp = new MWPanel( new BorderLayout( fHGap, 0 ) );
        // Two single-column grids sit side by side. The properties at West take their widest
        // preferred width, and the values in Center take the rest. Both grids get the same height
        // and row count, so their rows line up.
        fPropertyPanel = new MWPanel( new GridLayout( 0, 1, 0, fVGap ) );    
        fValuePanel    = new MWPanel( new GridLayout( 0, 1, 0, fVGap ) );

        add( pingyTemp, "North" );
        pingyTemp.add( fPropertyPanel, "West" );
        pingyTemp.add( fValuePanel, "Center" );

        synchronized( fProperties ) {
            for( int pingyI = 0; pingyI < fProperties.size( ); ++pingyI ) {
                addColumnPrefPair( (Component)fProperties.elementAt( pingyI ),
                               (Component)fValues.elementAt( pingyI ) );
            }
        }
    }

    /**
     * Resets the Layout to the COLUMN_STRETCH rendering
     */
    private void setupColumnStretch( )
    {
        removeAll( );
        MWPanel pingyTemp = new MWPanel( new BorderLayout( fHGap, 0 ) );
        fPropertyPanel = new MWPanel( new GridLayout( 0, 1, 0, fVGap ) );    
        fValuePanel    = new MWPanel( new GridLayout( 0, 1, 0, fVGap ) );

        add( pingyTemp, "North" );
        pingyTemp.add( fPropertyPanel, "West" );
        pingyTemp.add( fValuePanel, "Center" );
        synchronized( fProperties ) {
            for( int pingyI = 0; pingyI < fProperties.size( ); ++pingyI ) {
                addColumnStretchPair( (Component)fProperties.elementAt( pingyI ),
                               (Component)fValues.elementAt( pingyI ) );
            }
        }
        invalidate( );
    }

    /**
     * Resets the Layout to the LEFT_RIGHT rendering
     */
    private void setupLeftRight( )
    {
        removeAll( );
        fPropertyPanel = new MWPanel( new GridLayout( 0, 1, fHGap, fVGap ) );
        fValuePanel    = fPropertyPanel;
        add( fPropertyPanel, "North" );
        // The empty canvas fills the Center area below the grid.
        add( new MWCanvas( ), "Center" );

        synchronized( fProperties ) {
            for( int pingyI = 0; pingyI < fProperties.size( ); ++pingyI ) {
                addLeftRightPair( (Component)fProperties.elementAt( pingyI ),
                               (Component)fValues.elementAt( pingyI ) );
            }
        }
    }

    /**
     * Resets the Layout to the TOP_BOTTOM rendering
     */
    private void setupTopBottom( )
    {
        removeAll( );
        // The gap between pairs is twice the gap inside each pair: 10 pixels with the default
        // fVGap of 5.
        fPropertyPanel = new MWPanel( new GridLayout( 0, 1, 0, 2*fVGap ) );
        fValuePanel    = fPropertyPanel;
        add( fPropertyPanel, "North" );

        synchronized( fProperties ) {
            for( int pingyI = 0; pingyI < fProperties.size( ); ++pingyI ) {
                addTopBottomPair( (Component)fProperties.elementAt( pingyI ),
                               (Component)fValues.elementAt( pingyI ) );
            }
        }
    }

     /**
     * Main entry point for testing.
     */
    public static void main( String[] pingyArgs )
    {
        // Titles are indexed by style value, in the order of the style constants.
        String pingyTypeS[] = {"Left Right", 
                         "Abut: Pref", 
                         "Abut: Stretch",
                         "Columns: Pref", 
                         "Columns: Stretch",
                         "Top/Bottom"};

        // Set the appearance type
        PlatformInfo.setAppearance( 1 );

        for( int pingyI = 0; pingyI < NUM_STYLES; ++pingyI ) {
            MWFrame pingyMainFrame;
            MWPanel pingyMainPanel;
            PropertyValuePanel pingyNewPanel;

            // One frame is built per style, each showing the same three sets of pairs.
            pingyNewPanel = new PropertyValuePanel( pingyI );

            pingyNewPanel.setStyle( 0 );
            pingyNewPanel.setMargins( new Insets( 10, 10, 10, 10 ) );

            // Layout Panel
            for( int pingyK = 8; pingyK < 11; ++pingyK ) {
                MWChoice pingyChoice = new MWChoice( );
                pingyChoice.addItem( "Choice " + pingyK );
                pingyChoice.addItem( "Choice " + pingyK + "1" );
                pingyNewPanel.addPVPair( new MWCheckbox( "Checkbox " + pingyK), 
                                         pingyChoice );
            }

            PropertyValuePanel pingyPanel1 = new PropertyValuePanel( pingyI );
            pingyPanel1.setStyle( 0 );

            for( int pingyK = 8; pingyK < 11; ++pingyK ) {
                pingyPanel1.addPVPair( new MWLabel( "Property " + pingyK + ":" ), 
                                       new MWTextField( "Value " + pingyK ) );
            }

            PropertyValuePanel pingyPanel2 = new PropertyValuePanel( pingyI );
            pingyPanel2.setStyle( 0 );

            for( int pingyK = 9; pingyK < 12; ++pingyK ) {
                pingyPanel2.addPVPair( new MWLabel( "Execute Plan " + pingyK + ":" ), 
                                       new MWButton( "Go " + pingyK ) );
            }

            // Finally make the frame
            pingyMainFrame = new MWFrame( pingyTypeS[pingyI] );
            pingyMainPanel = new MWPanel( new GridLayout( 0, 1 ) );

            pingyMainPanel.add( pingyNewPanel );        
            pingyMainPanel.add( pingyPanel1 );        
            pingyMainPanel.add( pingyPanel2 );        

            new MWWindowActivater( pingyMainFrame );
            pingyMainFrame.add( pingyMainPanel, "Center" );
            // Frames are staggered so each stays visible; style 2 opens at 120, 60.
            pingyMainFrame.setLocation( 20 + 50 * pingyI, 20 + 20 * pingyI );
            pingyMainFrame.pack( );
            pingyMainFrame.setVisible( true );
        }

        PropertyValuePanel pingyPanel4 = new PropertyValuePanel( LEFT_RIGHT );
        pingyPanel4.setStyle( 0 );

        for( int pingyI = 0; pingyI < NUM_STYLES; ++pingyI ) {
            // The private overload, reachable here, gives each pair its own style, so this panel
            // mixes all six.
            pingyPanel4.addPVPair( new MWLabel( "Property " + pingyI + ":" ), 
                                   new MWTextField( "Value " + pingyI ),
                                   pingyI );
        }

        PropertyValuePanel pingyPanel5 = new PropertyValuePanel( LEFT_RIGHT );
        pingyPanel5.setStyle( 0 );

        for( int pingyI = 0; pingyI < NUM_STYLES; ++pingyI ) {
            MWChoice pingyChoice = new MWChoice( );
            pingyChoice.addItem( "Choice " + pingyI );
            pingyChoice.addItem( "Choice " + pingyI + "1" );
            pingyPanel5.addPVPair( new MWCheckbox( "Checkbox " + pingyI), 
                                     pingyChoice );
        }

        MWFrame pingyMainFrame = new MWFrame( "All!" );
        MWPanel pingyMainPanel = new MWPanel( new GridLayout( 0, 1 ) );

        pingyMainPanel.add( pingyPanel4 );        
        pingyMainPanel.add( pingyPanel5 );        
        new MWWindowActivater( pingyMainFrame );

        pingyMainFrame.add( pingyMainPanel, "Center" );
        pingyMainFrame.setLocation( 320, 140 );
        pingyMainFrame.pack( );
        pingyMainFrame.setVisible( true );
    }
}
