/*
 * Holds print and export settings as a map from property names to String, Double or double[]
 * values. It keeps the paper size, figure size, paper position, units and orientation consistent
 * with one another as any of them changes. Every typed setter goes through setProperty, which
 * fires a bean event to each registered listener except the one that caused the change, then posts
 * one "PropertyChange" notice through a Callback unless the shared fDoSendMcallback flag is off.
 * Compound setters switch that flag off for their intermediate steps, so a single notice goes out
 * at the end. Settings can be filled from key/value arrays, saved to or loaded from a text file
 * with one property per line, or turned into a MATLAB function opened in the editor; unit
 * conversions use the stored PaperSize as their reference.
 */
package com.mathworks.page.export;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.Callback;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

//=============================================================================
// This class defines all of the persistant user settings for printing.
//  It uses the callback notification feature that enables client code to bind
//  UI components to the individual properties.
//  Clients are expected to use the getXXX and setXXX methods (Java Beans)
//  to manipulate this class
//-----------------------------------------------------------------------------
public class PrintExportSettings {
    /**
     *  The paper type labels known to this class
     */
    public static final String[] MATLAB_PAPER_TYPES = { "USLetter", "USLegal", "A0", "A1",
                                                        "A2", "A3", "A4", "A5", "B0",
														"B1", "B2", "B3", "B4", "B5",
                                                        "arch-A", "arch-B", "arch-C", "arch-D", "arch-E", "A", "B", "C", "D", "E", "Tabloid"};
    /**
     * Widths in inches, one per entry of MATLAB_PAPER_TYPES at the same index; setPaperType reads
     * this array and the height array at the index it matched, e.g. index 6 ("A4") gives 8.267716
     * by 11.692913. All three arrays must keep the same length and order.
     */
    public static final double[] MATLAB_PAPER_WIDTH_ARRAY  = { 8.5, 8.5, 33.1354, 23.4036, 
                                                               16.5480,11.6944, 8.267716,5.8472,
															   40.5426, 28.6832, 20.2516, 14.3416, 10.1258, 7.1708,
															   9, 12, 18, 24, 36, 8.5, 11, 17, 22, 34, 11};
    /**
     * Heights in inches, index-aligned with the widths and labels; setPaperType swaps width and
     * height for landscape or rotated orientation instead of keeping separate rotated entries.
     */
    public static final double[] MATLAB_PAPER_HEIGHT_ARRAY = { 11, 14, 46.8466, 33.1354, 
                                                                23.4036, 16.5278, 11.692913, 8.2639,
                                                                57.3664, 40.5032, 28.6832, 20.2516, 14.3416, 10.1258,
																12, 18, 24, 36, 48, 11, 17, 22, 34, 44, 17};
		public static final String[] RENDERER_CODE_ARRAY = { "auto", "painters", "zbuffer", "opengl"};    
    
    public static final String[] MATLAB_PAPER_UNITS = { "inches", "centimeters", "points"};
    /**
     * setPaperOrientation only compares against ORIENT_PORTRAIT, so landscape and rotated give the
     * same width and height.
     */
    public static final String[] MATLAB_PAPER_ORIENTATION_TYPES = { "portrait", "landscape", "rotated"};
		public static final String[] MATLAB_FONTANGLES = {"normal", "italic", "oblique"};
		public static final String[] MATLAB_FONTWEIGHTS = {"normal", "light", "demi", "bold"};
		public static final String[] MATLAB_LINESTYLES = {"solid", "dashed", "dotted", "dash-dot", "cycle through styles"};
    public static final String ORIENT_PORTRAIT = "portrait";
    public static final String ORIENT_LANDSCAPE = "landscape";
    public static final String ORIENT_ROTATED = "rotated";
    /**
     * Values of PaperPositionMode; in "auto" the size setters recenter the paper position through
     * setFigPositionAuto, while any other value leaves the stored position alone.
     */
    public static final String POSITIONMODE_AUTO = "auto";
    public static final String POSITIONMODE_MANUAL = "manual";
    /**
     * Paper type recorded when the size is set directly; setPaperType stores it without looking up
     * a size, and getPaperTypeEnum reports -1 for it because it is not in MATLAB_PAPER_TYPES.
     */
    public static final String MATLAB_PAPERTYPE_CUSTOM = "<custom>";

    /**
     * Scale from paper units to the integer reference Dimension that both convertUnits overloads
     * pass to UnitPos; set once by the constructor.
     */
    private double fResolution;
    /**
     * Figure handle and preview axes handle kept as doubles; initialize stores them only when it
     * receives a non-null key array.
     */
    private double fFig;
    private double fAxPreview;
    /**
     * All property values keyed by the PROP_ names; a Hashtable rejects null keys and values, and
     * initializeChildrenOnAWTThread turns null values into empty strings before storing them.
     */
    private Map fHashProps = new Hashtable(42,5);  // number of properties
    /**
     * Listeners in registration order; the Vector accepts the same listener twice, and that
     * listener then receives each event twice.
     */
    private List fPropChangeListeners = new Vector(4, 2);
    
	 	private static final int NUM_PROPS = 42;

		/*************************************
		* Constants
		*************************************/
		// stylesheet
		public static final String PROP_STYLESHEET = "StyleSheet";

    // paper
    public static final String PROP_PAPER_NAME = "PaperType";       // PaperType
    public static final String PROP_PAPER_SIZE = "PaperSize";       // PaperSize
    public static final String PROP_PAPER_UNITS = "PaperUnits";     // PaperUnits
    public static final String PROP_PAPER_POSITION = "PaperPosition"; // PaperPosition
    public static final String PROP_PAPER_POSITIONMODE = "PaperPositionMode"; // PaperPositionMode
    public static final String PROP_PAPER_ORIENTATION = "PaperOrientation";     // PaperOrientation
    
    // figure
    public static final String PROP_FIG_SIZE = "FigSize";             // FigSize - double[]
    
    // font
    public static final String PROP_FONT_NAME = "FontName";           // FontName
    public static final String PROP_FONT_SIZE = "FontSize";           // FontSize
    public static final String PROP_FONT_SIZETYPE = "FontSizeType";   // FontSizeType
    public static final String PROP_FONT_ANGLE = "FontAngle";         // FontAngle
    public static final String PROP_FONT_WEIGHT = "FontWeight";       // FontWeight
    public static final String PROP_FONT_COLOR = "FontColor";         // FontColor
    
    // line
    public static final String PROP_LINE_WIDTH = "LineWidth";       // LineWidth
    public static final String PROP_LINE_WIDTHTYPE = "LineWidthType"; // LineWidthType
    public static final String PROP_LINE_MINWIDTH = "LineMinWidth";   // LineMinWidth
    public static final String PROP_LINE_STYLE = "LineStyle";         // LineStyle
    public static final String PROP_LINE_COLOR = "LineColor";         // LineColor
    
    // Advanced
    public static final String PROP_BKCOLOR = "BkColor";
    public static final String PROP_INVERTHARDCOPY = "InvertHardCopy"; // InvertHardCopy
    public static final String PROP_PRINTUI = "PrintUI";               // PrintUI
    public static final String PROP_PRINTACTIVEX = "PrintActiveX";     // PrintActiveX
    public static final String PROP_AXES_FREEZETICKS = "AxesFreezeTicks"; // AxesFreezeTicks
		public static final String PROP_AXES_FREEZELIMS = "AxesFreezeLimits";	
		public static final String PROP_DRIVERCOLOR = "DriverColor";
		
    // Renderer
    public static final String PROP_GRAYSCALE = "GrayScale";           // GrayScale
    public static final String PROP_CMYK = "CMYK";                     // CMYK
    public static final String PROP_RENDERER = "Renderer";             // Renderer
    public static final String PROP_RESOLUTION = "DPI";                // DPI
    public static final String PROP_RESOLUTIONMODE = "ResolutionMode"; // ResolutionMode
    
  // Print
    public static final String PROP_FILENAME = "FileName";             // FileName
    public static final String PROP_DESTINATION = "Destination";       // Destination
    public static final String PROP_PRINTDRIVER = "PrintDriver";       // PrintDriver
    public static final String PROP_DEFPRINTER = "defPrinter";         // defPrinter
    public static final String PROP_PRINTER_COLOR = "PrinterColor";    // PrinterColor
    public static final String PROP_NUM_COPIES = "copies";             // copies
    
  // Header
    public static final String PROP_HEADER_TEXT = "HeaderText";             // HeaderText
		public static final String PROP_HEADER_FONTNAME = "HeaderFontName";
		public static final String PROP_HEADER_FONTSIZE = "HeaderFontSize";
		public static final String PROP_HEADER_FONTWEIGHT = "HeaderFontWeight";
		public static final String PROP_HEADER_FONTANGLE = "HeaderFontAngle";
  	public static final String PROP_HEADER_DATEFORMAT = "HeaderDateFormat";             // HeaderDateFormat
  
    /**
     * Carries the "PropertyChange" notice with this settings object as payload; clients reach it
     * through getCallback.
     */
    private Callback fCallback = new Callback();
    
    public Callback getCallback() {
        return fCallback;
    }

    /**
     * When true, setProperty posts one Callback notice after storing its value. setProperty clears
     * it during its own listener round, and the compound setters clear it through
     * setFireMATLABCallback around their intermediate steps.
     */
    private boolean fDoSendMcallback = true;
    
    // Use the new Java preview.
    private static boolean sUseNewPrintPreview = true;
    /**
     * Static, so the choice applies to every instance; this class only stores the flag that
     * IsNewPreviewUsed returns.
     */
    public static void UseNewPreview(boolean bUseNew) {
    	sUseNewPrintPreview = bUseNew;
    }
    public static boolean IsNewPreviewUsed() {
    	return sUseNewPrintPreview;
    }
    
    /**
     * Static string shared by all instances, empty until set; this class only stores and returns
     * it.
     */
    private static String sFigPos = "";
    public static String getFigPos() { return sFigPos; }
    public static void setFigPos(String pos) { sFigPos = pos; }
    
    
  //-----------------------------------------------------------------------------
  //  Convert from a paper type to its MATLAB_PAPER_TYPES label.  Used to normalize the 
  //  case of the label.
  //-----------------------------------------------------------------------------
    public static String convertMatlabPaperType( String paperTypeLabel ) {
        String normalizedLabel = paperTypeLabel;
        
        // The match ignores case: "a4" returns "A4" and "usletter" returns "USLetter". A label not
        // in MATLAB_PAPER_TYPES, including "<custom>", comes back exactly as given.
        for( int i=0; i < MATLAB_PAPER_TYPES.length; i++ ) {
            if( MATLAB_PAPER_TYPES[i].compareToIgnoreCase(paperTypeLabel) == 0 ) {
                normalizedLabel = MATLAB_PAPER_TYPES[i];
                break;
            }
        }
        
        return normalizedLabel;
    }
    
    
  //-----------------------------------------------------------------------------
  // Constructor
  //-----------------------------------------------------------------------------
    public PrintExportSettings(double resolution) {
        // No properties exist yet, so getters return null; convertUnits needs a stored PaperSize,
        // which only initialize, LoadStyleSheet or a size setter provides.
        fResolution = resolution;
    }
    
  //-----------------------------------------------------------------------------
  // Add and remove listeners that are notified of changes
  //-----------------------------------------------------------------------------
    public void addPropertyChangeListener( PropertyChangeListener l) {
        fPropChangeListeners.add(l);
    }
    
    public void removePropertyChangeListener( PropertyChangeListener l) {
        // List.remove drops only the first occurrence of a listener that was added twice.
        fPropChangeListeners.remove(l);
    }
  
  // notifies the change listeners of a property value change.
    protected void firePropertyChangeEvent(Object originator, String propertyName, Object oldVal, Object newVal) {
        // stop if no change or both null
        if( newVal != null && newVal.equals(oldVal) ) {
            return;
        }
        else if( newVal == null && oldVal == null) {
            return;
        }
    
        // Equality uses equals, which for double[] is identity: a new array holding the same
        // numbers still counts as a change and fires, while setting the very same array object
        // again does not.
        PropertyChangeEvent event = new PropertyChangeEvent( this, propertyName, oldVal, newVal);
        int i, size;
        PropertyChangeListener l = null;
        // The event source is this settings object, not the originator.
        size = fPropChangeListeners.size();
        for( i = 0; i < size; i++) {
            l = (PropertyChangeListener)fPropChangeListeners.get(i);
            // The comparison is by reference, so a caller must pass the same object it registered
            // as a listener for the skip to apply; internal setters pass this, so every listener
            // is told.
            if(l != originator) { // don't notify the originator, so that he will avoid spurious callbacks
                l.propertyChange( event);
            }
        }
    }


    //=============================================================================
    // Public access to the state of this class
    //-----------------------------------------------------------------------------
    public void initialize(double fig, double print, final Object[] optKeys, final Object[] optVals)
    {
        // A null key array returns before the handles are stored, leaving any earlier fFig and
        // fAxPreview values in place.
        if ( optKeys==null ) return;
        fFig = fig;
        fAxPreview = print;
        
        // Storage and listener events run on the event dispatch thread: from another thread the
        // work is wrapped in a Runnable and handed to SynchronousInvokeUtility as a synchronous
        // event, otherwise it runs directly.
        if( !SwingUtilities.isEventDispatchThread() ) {
            final Runnable innerInitialize = new Runnable() {
                public void run() {
                    initializeChildrenOnAWTThread(optKeys, optVals);
                }
            };
            SynchronousInvokeUtility.queueSynchronousEvent( 
                    new SynchronousInvokeUtility.SynchronousEventAdapter( innerInitialize ) );
        }
        else {
            initializeChildrenOnAWTThread(optKeys, optVals);
        }
    }
    /**
     * Stores each key/value pair, overwriting matching entries and keeping keys not in the arrays,
     * then fires one event per key with old value null, so listeners refresh from every supplied
     * value even when it is unchanged. optKeys and optVals must be the same length, and optVals is
     * modified in place. LoadStyleSheet calls this directly, without switching threads.
     */
    private void initializeChildrenOnAWTThread(Object[] optKeys, Object[] optVals)
    {
        for (int ii=0; ii<optKeys.length; ++ii)
        {
            // Boolean and Character values may be passed in.
            // Convert them to match the required type for this class.
            if ( optVals[ii] instanceof Boolean )
                optVals[ii] = new Double( ((Boolean)optVals[ii]).booleanValue() ? 1 : 0 );
            else if ( optVals[ii] instanceof Character )
                optVals[ii] = optVals[ii].toString();
            else if ( optVals[ii] == null )
                optVals[ii] = "";
            // After the conversions a Boolean true is stored as Double 1.0, a Character 'x' as the
            // String "x" and null as "", so the typed Double getters can cast values that arrived
            // as Booleans.
            fHashProps.put( optKeys[ii], optVals[ii] );
        }

        // the stylesheet change is fired once more, after all other properties
        String propValue = (String)fHashProps.get( PrintExportSettings.PROP_STYLESHEET );

        // Because every old value is null and no new value is null any longer, each of these
        // events fires.
        for (int ii=0; ii<optKeys.length; ++ii)
            firePropertyChangeEvent( this, (String)optKeys[ii], null  , optVals[ii] );
            
        // Example: keys {PaperType, StyleSheet} produce the events PaperType, StyleSheet,
        // StyleSheet. If no StyleSheet is stored, old and new values are both null and nothing
        // fires.
        firePropertyChangeEvent( this, PrintExportSettings.PROP_STYLESHEET, null, propValue );
    }

    public Object[] getKeys()
    {
        // Returned separately; GenerateMCode and SaveStyleSheet pair keys[i] with values[i], which
        // holds because the key and value views of one unchanged Hashtable walk its entries in the
        // same order.
        return fHashProps.keySet().toArray();
    }

    public Object[] getValues()
    {
        return fHashProps.values().toArray();
    }

    public double getFigureHandle()
    {
        return fFig;
    }

    public double getPreviewAxesHandle()
    {
        return fAxPreview;
    }


    public void GenerateMCode() throws Exception
    {
        // The text is built in memory and opened in a new editor buffer; nothing is written to
        // disk and no setting changes.
        StringWriter sw = new StringWriter();
        BufferedWriter writer = new BufferedWriter(sw);
        Object[] keys = getKeys();
        Object[] values = getValues();
        
        writer.write("function setupprint(fig)");
        writer.newLine();
        writer.write("%SETUPPRINT(FIG)");
        writer.newLine();
        writer.write("%  FIG:  The figure handle to setup for printing");
        writer.newLine();
        writer.newLine();
        writer.write("%  Autogenerated by MATLAB");
        writer.newLine();
        writer.newLine();
                
        // Each property becomes one assignment to a struct field named after its key, e.g.
        // PaperSize {8.5, 11} gives "pt.PaperSize = [8.5,11.0];" and DPI 300 gives "pt.DPI =
        // 300.0;". A value of any other type writes nothing after the equals sign.
        for(int i = 0; i < keys.length; i++) {
            writer.write("pt.");
            writer.write(keys[i].toString());            
            writer.write(" = ");
            if( values[i] instanceof String ) {
                writer.write( '\''  );
                // Single quotes are doubled to form a valid MATLAB string literal, so it's is
                // written as 'it''s'.
                writer.write( values[i].toString().replace("'", "''") );
                writer.write( '\''  );
            }
            else if ( values[i] instanceof Double ) {                
                writer.write( values[i].toString() );
            }
            else if ( values[i] instanceof double[] ) {
               double arr[] = ((double[])values[i]);
               writer.write( '[' );
               for (int ii=0; ii<arr.length; ++ii) {
               	if (ii>0) writer.write( ',' );
               	String newV = Double.toString( arr[ii] );
                writer.write( newV );
               }
               writer.write( ']' );
            }
            writer.write(';');
            writer.newLine();
        }
        
        // The generated function ends by passing the assembled struct and its figure argument to
        // setprinttemplate.
        writer.write("setprinttemplate(fig, pt);");
        writer.newLine();

        writer.close();

        MLEditorServices.getEditorApplication().newEditor( sw.getBuffer().toString() );
   }


    public void SaveStyleSheet(String optFileName) throws Exception
    {
        File stylesFile = new File(optFileName);
        String stylesheetName = stylesFile.getName();
        // The stylesheet name is the file name without its last extension, e.g. "dir/default.txt"
        // gives "default". The name must contain a dot, since lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws.
        stylesheetName = stylesheetName.substring( 0, stylesheetName.lastIndexOf( '.' ));
        // Renamed before writing so the saved StyleSheet line carries the new name; with a null
        // originator every listener is told, and the notice is posted if fDoSendMcallback is set.
        setStylesheet( null, stylesheetName );  // rename stylesheet
        // create the directory as required
        File parentDir = stylesFile.getParentFile();
        if( parentDir != null && !parentDir.exists() ) {
            // Creates any missing parent directories; a bare file name has no parent and is
            // written relative to the working directory.
            parentDir.mkdirs();
        }
        
        BufferedWriter writer = new BufferedWriter( new FileWriter(stylesFile) );
        try {
        Object[] keys = getKeys();
        Object[] values = getValues();
        
        // One "Key value" line per property in the form LoadStyleSheet parses: strings in single
        // quotes without escaping, Doubles in Double.toString form, arrays as [a,b]. Any other
        // value type leaves only "Key " on its line.
        for(int i = 0; i < keys.length; i++) {
            writer.write(keys[i].toString());
            writer.write( ' '  );
            if( values[i] instanceof String ) {
                writer.write( '\''  );
                writer.write( values[i].toString() );
                writer.write( '\''  );
            }
            else if ( values[i] instanceof Double ) {                
                writer.write( values[i].toString() );
            }
            else if ( values[i] instanceof double[] ) {
               double arr[] = ((double[])values[i]);
               writer.write( '[' );
               for (int ii=0; ii<arr.length; ++ii) {
               	if (ii>0) writer.write( ',' );
               	String newV = Double.toString( arr[ii] );
                writer.write( newV );
               }
               writer.write( ']' );
            }
            writer.newLine();
        }
        } finally {
            // Closed in finally so the file handle is released even when a write throws.
            writer.close();
        }
        // notify MCallback if we're saving "default".
        if( stylesheetName.equals("default") ) {
            // Only the "default" sheet gets this extra notice, and it is posted whatever the state
            // of fDoSendMcallback.
            fCallback.postCallback(new Object[] { "PropertyChange", this });
        }
    }
    
    
    public void LoadStyleSheet(String optFileName) throws Exception 
    {
        File stylesFile = new File(optFileName);
        // A missing file is not an error: every property, including PaperSize, is cleared and the
        // notice is posted, but listeners get no bean events for the removed values.
        if ( !stylesFile.exists() ) {        
            fHashProps.clear();
            fCallback.postCallback(new Object[] { "PropertyChange", this });
            return;
        }

        BufferedReader reader = new BufferedReader( new FileReader(stylesFile) );
        List keys = new Vector();
        List values = new Vector();
        try {
        while( reader.ready() ) {
            String line = reader.readLine();
            
            // Each line splits at its first space into key and value, and the value's first
            // character selects its kind: 'A4' gives the String A4, [8.5,11.0] gives double[]{8.5,
            // 11.0}, and anything else becomes a Double when it parses (300.0) or stays a String
            // (auto).
            int idx = line.indexOf( ' ' );
            String key = line.substring(0, idx);
            String value = line.substring(idx+1);
            
            keys.add( key );
            // Dropping only the first and last characters keeps inner quotes, matching
            // SaveStyleSheet, which wraps strings in quotes without escaping them.
            if( value.charAt(0) == '\'' ) {
                values.add(value.substring(1,value.length()-1));
            }
            else if( value.charAt(0) == '[' ) {
                String left = value.substring(1);
                List attrs = new Vector();
                // Splits on commas; the last element loses its final character, the closing
                // bracket, before all elements are parsed with Double.parseDouble.
                while ((idx=left.indexOf( ',' )) != -1) {
                    attrs.add( left.substring(0, idx) );
                    left = left.substring( idx+1 );
                }
                attrs.add( left.substring(0, left.length()-1) );
								
                double attrArr[] = new double[attrs.size()];
                for (int ii=0; ii<attrs.size(); ++ii) {
                	String attr = (String)attrs.get( ii );
                	double val = Double.parseDouble( attr );
                	attrArr[ii] = val;
                }
                values.add( attrArr );
            } else {
                try {
                    Double numeric = new Double( value );
                    values.add(numeric);
                }
                catch( Exception e ) {
                    // is a string value
                    values.add(value);
                }
            }
        }
        } finally {
            reader.close();
        }
        // Loaded pairs are merged into the existing map rather than replacing it, and their events
        // fire on the calling thread. The notice after them is posted whatever the state of
        // fDoSendMcallback.
        initializeChildrenOnAWTThread(keys.toArray(), values.toArray());	
        fCallback.postCallback(new Object[] { "PropertyChange", this });
    }    
    
  //=============================================================================
  // Public access to the setup of this class
  //-----------------------------------------------------------------------------
    
    private void setPropertyNoMCallback(Object originator, String key, Object val) {
        // Restores the saved flag rather than forcing it to true, so a call nested inside another
        // suppressed section leaves notices off.
        boolean prevCallbackFlag = setFireMATLABCallback(false);
        setProperty(originator, key, val);
        setFireMATLABCallback(prevCallbackFlag);
    }
    
    
    /**
     * The event fires before the new value is stored, so a listener that reads the settings during
     * propertyChange still gets the old value from getProperty.
     */
    private void setProperty(Object originator, String key, Object val) {
        boolean newMatlabCallbackFlag = false;
        
        newMatlabCallbackFlag = fDoSendMcallback; 
        // Cleared during the listener round so any setter a listener calls posts no notice of its
        // own; only this outermost call posts, after the new value is stored.
        fDoSendMcallback = false;
        firePropertyChangeEvent(originator, key, fHashProps.get(key), val);
        fHashProps.put(key, val);  
        if( newMatlabCallbackFlag ) {
            // If the flag was already false it stays false and nothing is posted.
            fCallback.postCallback(new Object[] { "PropertyChange", this });
            fDoSendMcallback = true;    // re-established newMatlabCallbackFlag
        }
    }
    
    private Object getProperty(String key) {
        return fHashProps.get(key);
    }
    
    /**
     * Returns the previous state so callers can restore it afterwards, as setPaperSize and
     * setUnits do.
     */
    public boolean setFireMATLABCallback(boolean fireCallback) {
        boolean currState = fDoSendMcallback;
        fDoSendMcallback = fireCallback;
        return currState;        
    }
    
  //=============================================================================
  // Helper routines
  //-----------------------------------------------------------------------------
    public double[] convertUnits(double width, double height, int fromUnits, int toUnits ) {
        double[] results = new double[2];
        HGRectangle rect = new HGRectangle(0,0,width,height);
        
        // The reference Dimension is the current PaperSize, in its own units, times fResolution,
        // truncated to int; e.g. 8.5 by 11 with fResolution 100 gives 850 by 1100. The rectangle
        // starts at the origin, so only its converted width and height are returned.
        double[] paperSize = (double[])getProperty( PROP_PAPER_SIZE );
        rect = UnitPos.convertPosition( rect, fromUnits, toUnits, 
                                        new Dimension( (int)(paperSize[0]*fResolution), 
                                                       (int)(paperSize[1]*fResolution) ));
        results[0] = rect.getWidth();
        results[1] = rect.getHeight();
        
        return results;
    }
    
    public double[] convertUnits(double x, double y, double width, double height, int fromUnits, int toUnits ) {
        double[] results = new double[4];
        HGRectangle rect = new HGRectangle(x,y,width,height);
        
        // Same conversion as the two-value form but keeps the origin, returned as {x, y, width,
        // height}.
        double[] paperSize = (double[])getProperty( PROP_PAPER_SIZE );
        rect = UnitPos.convertPosition( rect, fromUnits, toUnits, 
                                        new Dimension( (int)(paperSize[0]*fResolution), 
                                                       (int)(paperSize[1]*fResolution) ));
        results[0] = rect.getX();
        results[1] = rect.getY();
        results[2] = rect.getWidth();
        results[3] = rect.getHeight();
        
        return results;
    }
    
  //=============================================================================
  //  Access to the various properties as 1st class items
  //-----------------------------------------------------------------------------
    public void setStylesheet(Object originator, String stylesheetName) {
        setProperty( originator, PROP_STYLESHEET, stylesheetName );
    }
    public String getStylesheet() {
        return (String)getProperty( PROP_STYLESHEET );
    }
    
  //==============================================================================
  // All of the paper properties
  //------------------------------------------------------------------------------
    public String getPaperType() {
        return (String)getProperty( PROP_PAPER_NAME );
    }
    
    /**
     * Returns the index into MATLAB_PAPER_TYPES, ignoring case, or -1 when nothing matches; e.g.
     * "a4" gives 6 and "<custom>" gives -1.
     */
    public int getPaperTypeEnum() {
        String paperTypeLabel = (String)getProperty( PROP_PAPER_NAME );
        
        int i = 0;
        for(; i < MATLAB_PAPER_TYPES.length; i++)
            if( paperTypeLabel.compareToIgnoreCase(MATLAB_PAPER_TYPES[i]) == 0 )
                break;
        
        if (i == MATLAB_PAPER_TYPES.length) i=-1;
        return i;
    }
  
    public void setPaperType(Object originator, String paperType) {
        // "<custom>" is stored with a plain setProperty, so it posts the notice and leaves the
        // size unchanged; setPaperSize relies on this to post its single notice last.
        if ( paperType.equals( MATLAB_PAPERTYPE_CUSTOM ) ) { // ignore custom type
        	setProperty(originator, PROP_PAPER_NAME, paperType); 
            return; 
            
        }
        
        // Don't fire the MATLAB callback for the paper type alone
        setPropertyNoMCallback(originator, PROP_PAPER_NAME, paperType );  
          
        int iPaperType = 0;
        String[] paperTypes = MATLAB_PAPER_TYPES;
        // The match ignores case, like convertMatlabPaperType. An unknown name keeps the current
        // size.
        for(iPaperType=0; iPaperType<paperTypes.length && paperType.equalsIgnoreCase(paperTypes[iPaperType])==false; ++iPaperType ) {}
        if (iPaperType == paperTypes.length)
            return;
        // Example: "A4" in landscape with inch units matches index 6, gives 8.267716 by 11.692913,
        // is swapped to 11.692913 by 8.267716, and the conversion from unit code 0 leaves it as
        // is. The single notice then comes from setPaperSize2.
        double paperSize[] = new double[2];        
        paperSize[0] = MATLAB_PAPER_WIDTH_ARRAY[iPaperType];
        paperSize[1] = MATLAB_PAPER_HEIGHT_ARRAY[iPaperType];
        
        // rotate dimensions as required
        String paperOrientation = getPaperOrientation();
        if( paperOrientation.equals(ORIENT_LANDSCAPE) || paperOrientation.equals(ORIENT_ROTATED) ) {
            double tmp = paperSize[0];
            paperSize[0] = paperSize[1];
            paperSize[1] = tmp;
        } 
        // Convert from inches (0) to the appropriate units
        paperSize = convertUnits(paperSize[0], paperSize[1], 0, UnitPos.unitsToInt(getUnits()) );

        // update value
        setPaperSize2(this, paperSize);
    
    }
    
    /**
     * Returns a copy, so callers such as setPaperOrientation can swap elements without touching
     * the stored array or the old value listeners receive.
     */
    public double[] getPaperSize() {
        double[] paperSize = (double[])(getProperty(PROP_PAPER_SIZE));
        return paperSize.clone();
    }
    
    public double[] getPaperSizeInInches() {
        double[] paperSize = (double[])(getProperty(PROP_PAPER_SIZE));
        String units = (String)getProperty(PROP_PAPER_UNITS);
	
        // Unit code 0 is the inch code, as in setPaperType.
        return convertUnits(paperSize[0],paperSize[1], UnitPos.unitsToInt( units ), 0 );
    }
    
    /**
     * The size is stored with notices off, then the type becomes "<custom>" with originator this,
     * so every listener gets the PaperType event and its setProperty posts the one notice.
     */
    public void setPaperSize(Object originator, double[] paperSize) {
        boolean prevCallbackFlag = setFireMATLABCallback(false);
        setPaperSize2( originator, paperSize );
        setFireMATLABCallback(prevCallbackFlag);
        setPaperType(this, MATLAB_PAPERTYPE_CUSTOM);  // setPaperType is set last so its callback is sent last
    }
    
    public void setPaperSizeInInches(Object originator, double[] paperSize) {        
        String units = (String)getProperty(PROP_PAPER_UNITS);
        
        // Converted with the current PaperSize as reference, before the new size is stored.
        paperSize = convertUnits(paperSize[0], paperSize[1], 0, UnitPos.unitsToInt(units) );
        setPaperSize(originator, paperSize);
    }
    
    private void setPaperSize2(Object originator, double[] paperSize) {		
        // In auto position mode the paper position is recentered after the size changes.
        String posmode = getPaperPositionMode();
        if ( posmode.equals( POSITIONMODE_AUTO ) ) {
            // Stored quietly so that the notice comes from setPaperPosition inside
            // setFigPositionAuto, after the position has been recentered for the new size.
            setPropertyNoMCallback(originator, PROP_PAPER_SIZE, paperSize); // Don't fire.
            setFigPositionAuto();
        }
        else { 
        	setProperty(originator, PROP_PAPER_SIZE, paperSize);
        }
    }
    
    public String getPaperOrientation() {
        return (String)getProperty(PROP_PAPER_ORIENTATION);
    }
  
    public void setPaperOrientation(Object originator, String paperOrientation) {
    
    	// PaperOrientation must already be stored, since the old value's equals is called below.
    	Object oldOrientation = getProperty(PROP_PAPER_ORIENTATION);
        setPropertyNoMCallback(originator, PROP_PAPER_ORIENTATION, paperOrientation);
                
        // Width and height swap when exactly one of the old and new orientations is portrait:
        // portrait to landscape turns 8.5 by 11 into 11 by 8.5, while landscape to rotated keeps
        // the size.
        double[] paperSize = getPaperSize();

        // rotate dimensions as required
        if ( (paperOrientation.equals(ORIENT_PORTRAIT) ^ oldOrientation.equals(ORIENT_PORTRAIT)))  {
            double tmp = paperSize[0];
            paperSize = new double [] {paperSize[1], tmp};
        }
        
        // Originator this means the caller also receives the PaperSize event; the single notice
        // comes from setPaperSize2.
        setPaperSize2(this, paperSize);
    }
    
    public double[] getPaperPosition() {
        double[] paperPosition = (double[])(getProperty(PROP_PAPER_POSITION));
        return paperPosition.clone();
    }
    
    public double[] getPaperPositionInInches() {
        double[] paperPosition = (double[])(getProperty(PROP_PAPER_POSITION));
        paperPosition = paperPosition.clone();
        String units = (String)getProperty(PROP_PAPER_UNITS);
        
        // Converts {x, y, width, height} from the current paper units to unit code 0.
        return convertUnits(paperPosition[0],paperPosition[1],paperPosition[2],paperPosition[3], UnitPos.unitsToInt( units ), 0);
    }
    
    public void setPaperPosition(Object originator, double[] paperPosition) {    
        // Stored as given even in auto mode; the next size change in auto mode recenters it again.
        setProperty(originator, PROP_PAPER_POSITION, paperPosition);
    }
    
    public void setPaperPositionInInches(Object originator, double[] paperPosition) {
        String units = (String)getProperty(PROP_PAPER_UNITS);
        
        paperPosition = convertUnits(paperPosition[0],paperPosition[1],paperPosition[2],paperPosition[3],0,UnitPos.unitsToInt(units));
        setPaperPosition(originator, paperPosition);
    }
    
    public String getUnits() {
        return (String)getProperty(PROP_PAPER_UNITS);
    }
    
    public void setUnits(Object originator, String units) {
        // get old values
        double[] oldPaperSize = getPaperSize();
        // All old values are read before the units change, and the conversions run while PaperSize
        // still holds the old-unit size, so the reference rectangle is in the units being
        // converted from.
        double[] oldPrintSize = getFigSize();
        double[] oldPaperPosition = getPaperPosition();
        String oldUnits = getUnits();
        
        // determine new units
        int oldUnitsInt = UnitPos.unitsToInt(oldUnits);
        int newUnitsInt = UnitPos.unitsToInt(units);
        
        // set Paper Units with no callback
        setPropertyNoMCallback(originator, PROP_PAPER_UNITS, units);
        
        // change paperSize
        double[] newPaperSize = convertUnits(oldPaperSize[0],oldPaperSize[1],oldUnitsInt,newUnitsInt);
        double[] newPrintSize = convertUnits(oldPrintSize[0],oldPrintSize[1],oldUnitsInt,newUnitsInt);
        double[] newPaperPosition = convertUnits(oldPaperPosition[0],oldPaperPosition[1],oldPaperPosition[2],oldPaperPosition[3],oldUnitsInt,newUnitsInt);

        boolean prevCallbackFlag = setFireMATLABCallback(false);
        
        // Size and figure size are stored with notices off. In auto mode each of these calls
        // recenters the position, but setPaperPosition then overwrites it with the converted old
        // position and posts the only notice.
        setPaperSize2(this, newPaperSize);
        setFigSize(this, newPrintSize);
        setFireMATLABCallback(prevCallbackFlag);

        setPaperPosition(this, newPaperPosition);        
    }
    
    public String getPaperPositionMode() {
        return (String)getProperty(PROP_PAPER_POSITIONMODE);
    }
      
    public void setPaperPositionMode(Object originator, String paperPositonMode) {
    	// "auto" is stored quietly and the recentering posts the notice; any other mode posts
    	// directly and leaves the position where it is.
    	if(  paperPositonMode.equals( POSITIONMODE_AUTO ) ) {
            setPropertyNoMCallback(originator, PROP_PAPER_POSITIONMODE, paperPositonMode );
            setFigPositionAuto();
        } else {
        	setProperty(originator, PROP_PAPER_POSITIONMODE, paperPositonMode);
        }        	
    }
    
    private void setFigPositionAuto() {
        // Centers the figure on the paper: paper 8.5 by 11 with figure 6 by 4 gives {1.25, 3.5, 6,
        // 4}, and a figure larger than the paper gives negative offsets. Both sizes are in the
        // paper units, since every setter stores values in PaperUnits.
        double[] printSize  = getFigSize();
        double[] paperSize  = getPaperSize();

        double x = (paperSize[0] - printSize[0])/2;
        double y = (paperSize[1] - printSize[1])/2;
        double[] newPaperPosition = { x, y, printSize[0], printSize[1] };

        setPaperPosition(this, newPaperPosition);
    }
    
    public double[] getFigSize() {
        double[] printSize = (double[])(getProperty(PROP_FIG_SIZE));
        // Unlike getPaperSize, an unset figure size returns null instead of throwing.
        if( printSize != null ) return printSize.clone();
        else return null;
    }
    
    public double[] getFigSizeInInches() {
        double[] figSize = (double[])(getProperty(PROP_FIG_SIZE));
        String units = (String)getProperty( PROP_PAPER_UNITS );
        
        return convertUnits(figSize[0], figSize[1], UnitPos.unitsToInt( units ), 0 );
    }
    
    public void setFigSize(Object originator, double width, double height) {
        double size[] = new double[2];
        size[0] = width;
        size[1] = height;
        setFigSize(originator, size);
    }
    
    public void setFigSize(Object originator, double[] figSize) {
    	// Same pattern as setPaperSize2: in auto mode the size is stored quietly and the
    	// recentering posts the notice.
    	if ( isPositionModeAuto() ) {
    		setPropertyNoMCallback(originator, PROP_FIG_SIZE, figSize);
    		setFigPositionAuto();
    	} else {
            setProperty(originator, PROP_FIG_SIZE, figSize);
    	}
    }

    boolean isPositionModeAuto() {
    	// Package-private; PaperPositionMode must be stored, since equals is called on it.
    	return (getPaperPositionMode().equals(POSITIONMODE_AUTO)); 
    }
    
    public void setFigSizeInInches(Object originator, double[] figSize) {
        String units = (String)getProperty(PROP_PAPER_UNITS);
        
        // Converted from unit code 0 to the current paper units, using the stored PaperSize as
        // reference.
        figSize = convertUnits(figSize[0], figSize[1], 0, UnitPos.unitsToInt(units));
        setFigSize(originator, figSize);
    }

  //==============================================================================
  // All of the font properties
  //------------------------------------------------------------------------------
    public void setFontName(Object originator, String fontName) {
        setProperty(originator, PROP_FONT_NAME, fontName);
    }
    
    public String getFontName() {
        return (String)getProperty( PROP_FONT_NAME );
    }
    
    public void setFontSize(Object originator, Double fontSize) {
        setProperty(originator, PROP_FONT_SIZE , fontSize);
    }
    
    public Double getFontSize() {
        // Numbers loaded from a stylesheet are stored as Double, so this cast holds for
        // file-loaded values.
        return (Double)getProperty(PROP_FONT_SIZE );
    }
    
    public void setFontSizeType(Object originator, String fontSizeType) {
        setProperty( originator, PROP_FONT_SIZETYPE, fontSizeType );
    }
    
    public String getFontSizeType() {
        return (String)getProperty(PROP_FONT_SIZETYPE);
    }
    
    public void setFontAngle(Object originator, String fontAngle) {
        setProperty( originator, PROP_FONT_ANGLE, fontAngle );
    }
    
    public String getFontAngle() {
        return (String)getProperty( PROP_FONT_ANGLE );
    }
    
    public void setFontWeight(Object originator, String fontWeight) {
        setProperty(originator, PROP_FONT_WEIGHT, fontWeight);
    }
    
    public String getFontWeight() {
        return (String)getProperty(PROP_FONT_WEIGHT);
    }
    
    public void setFontColor(Object originator, String fontColor) {
        setProperty( originator, PROP_FONT_COLOR,  fontColor );
    }
    
    public String getFontColor() {
        return (String)getProperty(PROP_FONT_COLOR);
    }
    
  //==============================================================================
  // All of the line properties
  //------------------------------------------------------------------------------
    public void setLineWidth(Object originator, Double lineWidth) {
        setProperty( originator, PROP_LINE_WIDTH, lineWidth );
    }
    
    public Double getLineWidth() {
        return (Double)getProperty(PROP_LINE_WIDTH);
    }
    
    public void setLineWidthType(Object originator, String lineWidthType) {
        setProperty( originator, PROP_LINE_WIDTHTYPE, lineWidthType );
    }
    
    public String getLineWidthType() {
        return (String)getProperty(PROP_LINE_WIDTHTYPE);
    }
    
    public void setLineMinWidth(Object originator, Double lineMinWidth) {
        setProperty( originator, PROP_LINE_MINWIDTH, lineMinWidth );
    }
    
    public Double getLineMinWidth() {
        return (Double)getProperty(PROP_LINE_MINWIDTH );
    }
    
    public void setLineStyle(Object originator, String lineStyle) {
        setProperty( originator, PROP_LINE_STYLE, lineStyle );
    }
    
    public String getLineStyle() {
        return (String)getProperty(PROP_LINE_STYLE);
    }
    
    public void setLineColor(Object originator, String lineColor) {
        setProperty( originator, PROP_LINE_COLOR, lineColor );
    }
    
    public String getLineColor() {
        return (String)getProperty(PROP_LINE_COLOR);
    }
  
  //==============================================================================
  // All of the Advanced properties
  //------------------------------------------------------------------------------
    public String getBackgroundColor() {
    	String bkColor = (String)getProperty(PROP_BKCOLOR);
    	// An unset or empty BkColor reads as "white"; the stored value itself is not changed.
    	if ( bkColor==null || bkColor.length()==0 )
    	{
    		bkColor = "white";
    	}
        return bkColor;
    }
    public void setBackgroundColor(Object originator, String bkColor) {
        setProperty( originator, PROP_BKCOLOR, bkColor );
    }
  
    public String getInvertHardCopy() {
        return (String)getProperty(PROP_INVERTHARDCOPY);
    }
  
    public void setInvertHardCopy(Object originator, String invertHardCopy) {
        setProperty( originator, PROP_INVERTHARDCOPY, invertHardCopy );
    }
    
    public Double getPrintUI() {
        // Boolean input to initialize is stored as Double 1.0 or 0.0, so this cast also holds for
        // flags passed as Booleans.
        return (Double)getProperty(PROP_PRINTUI);
    }
    
    public void setPrintUI(Object originator, Double printUI) {
        setProperty( originator, PROP_PRINTUI, printUI);
    }
    
    public Double getPrintActiveX() {
        return (Double)getProperty(PROP_PRINTACTIVEX);
    }
    
    public void setPrintActiveX(Object originator, Double printActiveX) {
        setProperty( originator, PROP_PRINTACTIVEX, printActiveX);
    }
    
    public Double getAxesTicksLims() {
        return (Double)getProperty(PROP_AXES_FREEZETICKS);
    }
    
    public void setAxesTicksLims(Object originator, Double axesFreezTicks) {
        setProperty( originator, PROP_AXES_FREEZETICKS, axesFreezTicks);
        // After setProperty, FreezeTicks is put again with the same value and FreezeLimits gets it
        // directly, so listeners only see an event for FreezeTicks and FreezeLimits changes
        // without one.
        fHashProps.put( PROP_AXES_FREEZETICKS, axesFreezTicks );
        fHashProps.put( PROP_AXES_FREEZELIMS, axesFreezTicks );
    }
    
    public Double getDriverColor() {
        return (Double)getProperty(PROP_DRIVERCOLOR);
    }
    
    public void setDriverColor(Object originator, Double driverColor ) {
        setProperty( originator, PROP_DRIVERCOLOR, driverColor);
    }

  //==============================================================================
  // All of the Renderer properties
  //------------------------------------------------------------------------------
    public Double getGrayScale() {
        Double grayScale = (Double)getProperty(PROP_GRAYSCALE);
        // An unset GrayScale reads as 0.0 instead of null; CMYK and the other Double getters have
        // no such default.
        if (grayScale == null) grayScale = new Double(0);
        return grayScale;
    }
  
    public void setGrayScale(Object originator, Double grayScale) {
        setProperty(originator, PROP_GRAYSCALE, grayScale);
    }
    
    public Double getCMYK() {
        return (Double)getProperty(PROP_CMYK);
    }
  
    public void setCMYK(Object originator, Double CMYK) {
        setProperty(originator, PROP_CMYK, CMYK);
    }
    
    public String getRenderer() {
        return (String)getProperty( PROP_RENDERER );
    }
  
    public void setRenderer(Object originator, String renderer) {
        setProperty(originator, PROP_RENDERER, renderer);
    }
    
    public String getResolution() {
        Object resolution = getProperty(PROP_RESOLUTION);
        // Returned as text, e.g. Double 300 gives "300.0", or null when unset.
        return resolution == null ? null : resolution.toString();
    }
  
    public void setResolution(Object originator, Double resolution) {
        setProperty(originator, PROP_RESOLUTION, resolution);
    }
    
    public String getResoulutionMode() {
        return (String)getProperty(PROP_RESOLUTIONMODE);
    }
  
    public void setResoulutionMode(Object originator, String resolutionMode) {
        setProperty(originator, PROP_RESOLUTIONMODE, resolutionMode);
    }
    
  //==============================================================================
  // All of the Print properties
  //------------------------------------------------------------------------------
    public String getFilename() {
        return (String)getProperty(PROP_FILENAME);
    }
    
    public void setFilename(Object originator, String filename) {
        setProperty(originator, PROP_FILENAME, filename);
    }
    
    public String getDestination() {
        return (String)getProperty(PROP_DESTINATION);
    }
    
    public void setDestination(Object originator, String destination) {
        setProperty(originator, PROP_DESTINATION, destination);
    }
    
    public String getPrintDriver() {
        return (String)getProperty(PROP_PRINTDRIVER);
    }
    
    public void setPrintDriver(Object originator, String printDriver) {
        setProperty(originator, PROP_PRINTDRIVER, printDriver);
    }
    
    public String getDefPrinter() {
        return (String)getProperty(PROP_DEFPRINTER);
    }
    
    public void setDefPrinter(Object originator, String defPrinter) {
        setProperty(originator, PROP_DEFPRINTER, defPrinter);
    }
    
    public Double getPrinterColor() {
        return (Double)getProperty(PROP_PRINTER_COLOR);
    }
  
    public void setPrinterColor(Object originator, Double printerColor) {
        setProperty(originator, PROP_PRINTER_COLOR, printerColor);
    }
    
    public Double getNumCopies() {
        // Stored as a Double like other numeric settings, so a count of 2 reads back as 2.0.
        return (Double)getProperty(PROP_NUM_COPIES);
    }
  
    public void setNumCopies(Object originator, Double numCopies) {
        setProperty(originator, PROP_NUM_COPIES, numCopies);
    }
    
    
  //==============================================================================
  // All of the Header properties
  //------------------------------------------------------------------------------
    public void setHeaderFont( String fontName, double fontSize, 
				 String fontWeight, String fontAngle ) {
		// Header font values go straight into the map, with no listener event and no notice, yet
		// they are saved, loaded and generated like any other key.
		fHashProps.put( PROP_HEADER_FONTNAME , fontName );
		// Boxed to Double so the size matches the numeric form used by the other settings and by
		// stylesheet files.
		fHashProps.put( PROP_HEADER_FONTSIZE , new Double(fontSize) );
		fHashProps.put( PROP_HEADER_FONTWEIGHT , fontWeight );
		fHashProps.put( PROP_HEADER_FONTANGLE , fontAngle );
    }

    public String getHeaderText() {
    	String headerText = (String)getProperty( PROP_HEADER_TEXT );
    	// An unset header text reads as "" rather than null.
    	if ( headerText==null ) headerText = "";
        return headerText;
    }
    public void setHeaderText(Object originator, String newHeaderText) {
        setProperty(originator, PROP_HEADER_TEXT, newHeaderText);
    }

    public String getHeaderDateFormat() {
    	String dateFormat = (String)getProperty( PROP_HEADER_DATEFORMAT );
    	// An unset date format reads as "" rather than null.
    	if ( dateFormat==null ) dateFormat = "";
        return dateFormat;
    }
    public void setHeaderDateFormat(Object originator, String newDateFormat) {
        setProperty(originator, PROP_HEADER_DATEFORMAT, newDateFormat);
    }
  
  //==============================================================================
  // All helper aliases
  //------------------------------------------------------------------------------

    public static Double convertToDoubleOrZero(String text)
    {
        Double d;
        try
        {
            // "12.5" gives 12.5, while text that doesn't parse, such as "abc" or "", gives 0.0.
            d = new Double(text);
        } catch(NumberFormatException nfe)
        {
            d = new Double(0);
        } 
        return d;
    }
}
