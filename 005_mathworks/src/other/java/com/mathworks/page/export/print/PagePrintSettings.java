package com.mathworks.page.export.print;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.hg.types.HGRectangle;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the print and export settings of one figure as named values in a table, and tells
 * registered listeners when a value changes. Sizes and positions are kept in the current
 * PaperUnits. The position's vertical coordinate is kept measured from the top of the paper.
 */
public class PagePrintSettings {
    // paper type indices into MATLAB_PAPER_TYPES
    public static final int MATLAB_PAPER_TYPE_USLETTER = 0;
    public static final int MATLAB_PAPER_TYPE_USLEGAL = 1;
    public static final int MATLAB_PAPER_TYPE_A0 = 2;
    public static final int MATLAB_PAPER_TYPE_A1 = 3;
    public static final int MATLAB_PAPER_TYPE_A2 = 4;
    public static final int MATLAB_PAPER_TYPE_A3 = 5;
    public static final int MATLAB_PAPER_TYPE_A4 = 6;
    public static final int MATLAB_PAPER_TYPE_A5 = 7;
    public static final int MATLAB_PAPER_TYPE_B0 = 8;
    public static final int MATLAB_PAPER_TYPE_B1 = 9;
    public static final int MATLAB_PAPER_TYPE_B2 = 10;
    public static final int MATLAB_PAPER_TYPE_B3 = 11;
    public static final int MATLAB_PAPER_TYPE_B4 = 12;
    public static final int MATLAB_PAPER_TYPE_B5 = 13;
    public static final int MATLAB_PAPER_TYPE_ARCH_A = 14;
    public static final int MATLAB_PAPER_TYPE_ARCH_B = 15;
    public static final int MATLAB_PAPER_TYPE_ARCH_C = 16;
    public static final int MATLAB_PAPER_TYPE_ARCH_D = 17;
    public static final int MATLAB_PAPER_TYPE_ARCH_E = 18;
	public static final int MATLAB_PAPER_TYPE_A = 19;
    public static final int MATLAB_PAPER_TYPE_B = 20;
    public static final int MATLAB_PAPER_TYPE_C = 21;
    public static final int MATLAB_PAPER_TYPE_D = 22;
    public static final int MATLAB_PAPER_TYPE_E = 23;
	public static final int MATLAB_PAPER_TYPE_TABLOID = 24;

    /**
     * Entry i is the name for the index constant with value i. It must stay in the same order as
     * MATLAB_PAPER_WIDTH_ARRAY and MATLAB_PAPER_HEIGHT_ARRAY, because setPaperType reads both size
     * tables by the index it finds here.
     */
    public static final  String [] MATLAB_PAPER_TYPES= {
        "USLetter",      /*!< USA-Letter sized paper */
        "USLegal",       /*!<  USA-Legal sized paper */
        "A0",            /*!<     A0  size paper */
        "A1",            /*!<     A1  size paper */
        "A2",            /*!<     A2  size paper */
        "A3",            /*!<     A3  size paper */
        "A4",            /*!<     A4  size paper */
        "A5",            /*!<     A5  size paper */
        "B0",            /*!<     B0  size paper */
        "B1",            /*!<     B1  size paper */
        "B2",            /*!<     B2  size paper */
        "B3",            /*!<     B3  size paper */
        "B4",            /*!<     B4  size paper */
        "B5",            /*!<     B5  size paper */
        "arch-A",        /*!< USA architect's A size paper */
        "arch-B",        /*!< USA architect's B size paper */
        "arch-C",        /*!< USA architect's C size paper */
        "arch-D",        /*!< USA architect's D size paper */
        "arch-E",        /*!< USA architect's E size paper */
		"A",             /*!< ANSI A size paper -- idem to USLetter */
		"B",	         /*!< ANSI B size paper */
		"C",			 /*!< ANSI C size paper */
		"D",			 /*!< ANSI D size paper */
		"E",			 /*!< ANSI E size paper */
		"Tabloid"
    };

    /*  ----  set width of paper sizes  ----
     * 
     *  This specifies the width of these paper sizes in inches.
     *  The order of these constants must match the order of
     *  MATLAB_PAPER_TYPES.
     */
    public static final double[] MATLAB_PAPER_WIDTH_ARRAY = {
        8.5,        /* width in inches of paper type USLetter */
        8.5,        /* width in inches of paper type USLegal */
        33.1354,    /* width in inches of paper type A0 */
        23.4036,    /* width in inches of paper type A1 */
        16.5480,    /* width in inches of paper type A2 */
        11.6944,    /* width in inches of paper type A3 */
        8.267716,   /* width in inches of paper type A4 */
        5.8472,     /* width in inches of paper type A5 */
        40.5426,    /* width in inches of paper type B0 */
        28.6832,    /* width in inches of paper type B1 */
        20.2516,    /* width in inches of paper type B2 */
        14.3416,    /* width in inches of paper type B3 */
        10.1258,    /* width in inches of paper type B4 */
        7.1708,     /* width in inches of paper type B5 */
        9.0,        /* width in inches of paper arch-A  */
        12.0,       /* width in inches of paper arch-B */
        18.0,       /* width in inches of paper arch-C  */
        24.0,       /* width in inches of paper arch-D  */
        36.0,       /* width in inches of paper arch-E */
		8.5,
		11.0,
		17.0,
		22.0,
		34.0,
		11.0		/* width in inches of USA tabloid paper */
    };


    /* Height of the paper sizes in inches, in the order of MATLAB_PAPER_TYPES. */
    public static final double[] MATLAB_PAPER_HEIGHT_ARRAY = {
        11.0,       /* height in inches of paper type USLetter */
        14.0,       /* height in inches of paper type USLegal */
        46.8466,    /* height in inches of paper type A0 */
        33.1354,    /* height in inches of paper type A1 */
        23.4036,    /* height in inches of paper type A2 */
        16.5278,    /* height in inches of paper type A3 */
        11.692913,  /* height in inches of paper type A4 */
        8.2639,     /* height in inches of paper type A5 */
        57.3664,    /* height in inches of paper type B0 */
        40.5032,    /* height in inches of paper type B1 */
        28.6832,    /* height in inches of paper type B2 */
        20.2516,    /* height in inches of paper type B3 */
        14.3416,    /* height in inches of paper type B4 */
        10.1258,    /* height in inches of paper type B5 */
        12.0,       /* height in inches of paper arch-A  */
        18.0,       /* height in inches of paper arch-B  */
        24.0,       /* height in inches of paper arch-C  */
        36.0,       /* height in inches of paper arch-D  */
        48.0,       /* height in inches of paper arch-E  */
		11.0,
		17.0,
		22.0,
		34.0,
		44.0,
		17.0        /* height in inches of USA Tabloid paper */
    };

	public static final String [] RENDERER_CODE_ARRAY = {
        "auto",
        "painters",
        "zbuffer",
        "opengl"
	};
	
	public static final String ORIENT_PORTRAIT = "portrait";
	public static final String ORIENT_LANDSCAPE = "landscape";
	public static final String ORIENT_ROTATED = "rotated";
	public static final String POSITIONMODE_AUTO = "auto";
	public static final String POSITIONMODE_MANUAL = "manual";
    
    /**
     * This name is not in MATLAB_PAPER_TYPES, so getPaperTypeEnum returns -1 for it. setPaperType
     * stores it without looking up a size.
     */
    public static final String PAPERTYPE_CUSTOM = "<custom>";

    
    /* Cache screen resolution
     * Will not track screen resolution changes
     */
    public static double RESOLUTION = Toolkit.getDefaultToolkit().getScreenResolution();

    private Object[] fOptKeys;
    private Object[] fOptVals;
    /**
     * Hashtable rejects null keys and values. A setter given null therefore throws before any
     * event fires, and initialize skips null values.
     */
    private Hashtable fOptions = new Hashtable(NUM_PROPS, 5);
    private Vector fPropChangeListeners = new Vector(4, 2);
    private static int NUM_PROPS = 33;
    
    /* The name of the properties of 'PrintSettings' that can be
     * set by a user; providing setter and getter management.
     */
    public final static String PROP_VERSION = "VersionNumber";
	public final static String PROP_NAME = "Name";
    public final static String PROP_FRAMENAME = "FrameName";
    public final static String PROP_LINE_COLOR = "DriverColor";
    public final static String PROP_TICKSTATE = "tickState";
    public final static String PROP_LIMSTATE = "limTicks";
    public final static String PROP_AXES_FREEZELIMS = "AxesFreezeLimits";
    public final static String PROP_AXES_FREEZETICKS = "AxesFreezeTicks";
    public final static String PROP_LOOSE = "Loose";
    public final static String PROP_CMYK = "CMYK";
    public final static String PROP_APPEND = "Append";
    public final static String PROP_ADOBECSET = "Adobecset";
    public final static String PROP_PRINTUI = "PrintUI";
    public final static String PROP_RENDERER = "Renderer";
    public final static String PROP_RESOLUTIONMODE = "ResolutionMode";
    public final static String PROP_DPI = "DPI";
    public final static String PROP_FILENAME = "FileName";
    public final static String PROP_DESTINATION = "Destination";
    public final static String PROP_PRINTDRIVER = "PrintDriver";
    public final static String PROP_DEBUGMODE = "DebugMode";
    public final static String PROP_FIG_POSITIONMODE = "PaperPositionMode";
    public final static String PROP_PAPER_UNITS = "PaperUnits";
    public final static String PROP_FIG_POSITION = "PaperPosition";
    public final static String PROP_PAPER_ORIENTATION = "PaperOrientation";
    public final static String PROP_PAPER_TYPE = "PaperType";
    public final static String PROP_PAPER_SIZE = "PaperSize";
    public final static String PROP_FIG_SIZE = "FigSize";
    public final static String PROP_BKCOLOR = "InvertHardCopy";
    public final static String PROP_DLGPOS = "DlgPos";
    public final static String PROP_DEFPRINTER = "defPrinter";
    public final static String PROP_PRINTER_COLOR = "PrinterColor";
    public final static String PROP_PAPER_NAMELIST = "PaperNames";
    public final static String PROP_PAPER_SIZELIST = "PaperSizes";
    public final static String PROP_NUM_COPIES = "copies";
    public final static String PROP_PRINT_DRIVERINDEX = "PrintDriverIndex";
    public final static String PROP_PRINTER_NAMELIST = "printerList";
    public final static String PROP_EXT_LIST = "extList";
    public final static String PROP_DRIVER_NAMELIST = "driverNameList";
    
    private boolean fBoolInitialized = false;


    // **********************************************************
    // ***                Property Management                 ***
    // **********************************************************
    
    public void addPropertyChangeListener(PropertyChangeListener propChangeListener) {
        // Duplicates are kept, so a listener added twice is notified twice. Each remove drops one
        // occurrence.
        fPropChangeListeners.add(propChangeListener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener propChangeListener) {
        fPropChangeListeners.remove(propChangeListener);
    }
    
    /**
     * Fires property change, notifying all property listeners except
     * the source of the change.
     * @param src the object that made the change
     * @param propName which property changed?
     * @param oldValue the old value of our property
     * @param newValue the new value of our property
     */

    protected void firePropertyChangeEvent(Object src, String propName, Object oldValue, Object newValue) {
        // Arrays compare by identity here, so a new array always fires even when it holds the same
        // numbers.
        if ((newValue != null) && 
            (newValue.equals(oldValue))) {
            return;
        }
        else if ((newValue == null) && 
                 (oldValue == null)) {
            return;
        }

        // The event source is always this object; src is used only to skip one listener. When src
        // is this object, every listener is notified.
        PropertyChangeEvent e = new PropertyChangeEvent(this, propName, oldValue, newValue);
        PropertyChangeListener l = null;
        for (int k = 0, nsize = fPropChangeListeners.size(); k < nsize; k++){
            l = (PropertyChangeListener)fPropChangeListeners.get(k);
            // Compared by identity, not equals.
            if (l != src){ // skip the source of the change
                l.propertyChange(e);
            }
        }
    }


    /**
     *
     * Initialize PrintSettings storage with a set of values.  In assigning
     * the values, this updates and validates data values when
     * there is a conversion problem between incoming data and the data
     * model kept by this class.
     *
     * @param names the property names
     * @param values the property values, in the order of names
     */

    public void initialize(Object[] names, Object[] values) {
        // The caller's arrays are kept by reference. getAllProperties later writes the current
        // values back into values.
        fOptKeys = names;
        fOptVals = values;

        // With null names nothing is stored and isInitialized stays false.
        if (names == null) return;
        
        for (int i = 0; i < names.length; i++) {
            // A value past the end of values or a null value is skipped and never stored.
            if (i < values.length && values[i] != null) {
                // Booleans are stored as doubles, characters as strings
                if (values[i] instanceof java.lang.Boolean) {
                    // This replaces the element in the caller's array too: true becomes 1.0 and
                    // false becomes 0.0.
                    values[i] =  new Double(((Boolean)values[i]).booleanValue() ? 1 : 0);
                }
                else if (values[i] instanceof java.lang.Character) {
                    values[i] = values[i].toString();
                }
                fOptions.put(names[i], values[i]);
            }
        }

        // Flip the vertical coordinate of the position so it is measured from the top of the paper
        double[] pos = (double[]) fOptions.get(PROP_FIG_POSITION);
        // PaperPosition and PaperSize must both have been supplied as double arrays. Example:
        // paper height 11, y 1 and height 4 are stored as y = 11 - 1 - 4 = 6. The flip writes into
        // the supplied array itself.
        pos[1] = ((double[])fOptions.get(PROP_PAPER_SIZE))[1] - pos[1] - pos[3];

        fBoolInitialized = true;
        // must set paper names and paper sizes
        String [] s = MATLAB_PAPER_TYPES;
        
        // The name list always comes from this class, replacing any supplied value.
        fOptions.put(PROP_PAPER_NAMELIST, s);
        firePropertyChangeEvent(this, PROP_PAPER_NAMELIST, null, s);
        
        double [][] ss = new double[2][];
        ss[0] = MATLAB_PAPER_WIDTH_ARRAY;
        ss[1] = MATLAB_PAPER_HEIGHT_ARRAY;
        // Row 0 holds widths and row 1 holds heights, indexed like MATLAB_PAPER_TYPES. No event is
        // fired for this list here. The later loop fires one only if PaperSizes was among the
        // names.
        fOptions.put(PROP_PAPER_SIZELIST,ss);


        // paper type needs to be cased properly
        String paperTypeData = (String)fOptions.get(PROP_PAPER_TYPE);
        // PaperType must have been supplied. A value that matches no name, such as the custom
        // marker, is kept as given.
        for (int i=0; i<MATLAB_PAPER_TYPES.length; i++)
            if (paperTypeData.compareToIgnoreCase(MATLAB_PAPER_TYPES[i]) == 0)
            {
                fOptions.put(PROP_PAPER_TYPE, MATLAB_PAPER_TYPES[i]);
                break;
            }
        // Fire all property-specific events, except paper names, which was already fired
        for (int i = 0; i < names.length; i++) {
            // The event for the paper name list already fired above, so it is skipped here. The
            // new value is read back from the table, so converted booleans and recased paper types
            // reach listeners.
            if (i < values.length && values[i] != null && !names[i].equals(PROP_PAPER_NAMELIST)) {
                firePropertyChangeEvent(this, (String) names[i], null, fOptions.get(names[i]));
            }
        }

    }

    public boolean isInitialized() {
        return fBoolInitialized;
    }
    
    /**
     * The reference size passed to UnitPos is the stored paper size, in current units, times the
     * screen resolution, truncated to int. Example: 8.5 × 96 gives 816.
     */
    public double[] convertUnits(double width, double height, int fromUnits, int toUnits) {
        double[] newSize = new double[2];
        HGRectangle oldSize = new HGRectangle(0, 0, width, height);
		double [] size = (double [])fOptions.get(PagePrintSettings.PROP_PAPER_SIZE);
        Dimension sizeInPixels = new Dimension((int)(size[0] * RESOLUTION),(int)(size[1] * RESOLUTION));
        HGRectangle ret = UnitPos.convertPosition(oldSize, fromUnits, toUnits, sizeInPixels);
        newSize[0] = ret.getWidth();
        newSize[1] = ret.getHeight();
        return newSize;
    }

    // Convert units to the units given by toUnits.
    public double[] convertUnits(double x, double y, double width, double height, int fromUnits, int toUnits) {
        double[] newSize = new double[4];
        HGRectangle oldSize = new HGRectangle(x, y, width, height);
		double [] size = (double [])fOptions.get(PagePrintSettings.PROP_PAPER_SIZE);
        Dimension sizeInPixels = new Dimension((int)(size[0] * RESOLUTION),(int)(size[1] * RESOLUTION));
        HGRectangle ret = UnitPos.convertPosition(oldSize, fromUnits, toUnits, sizeInPixels);
        newSize[0] = ret.getX();
        newSize[1] = ret.getY();
        newSize[2] = ret.getWidth();
        newSize[3] = ret.getHeight();
        return newSize;
    }

    /**
     * Returns the names and values with the vertical position flipped back to be measured from the
     * bottom. The stored array is flipped in place and handed out. A copy carrying the top-based y
     * is then put back, so the returned and stored positions are separate arrays.
     */
    public Object[][] getAllProperties() {
        double [] pos = (double [])fOptions.get(PROP_FIG_POSITION);
        double [] size = (double [])fOptions.get(PROP_PAPER_SIZE);
        double tmp = pos[1];

        pos[1] = size[1] - pos[1] - pos[3];
        Object[][] allProps = new Object[2][];
        allProps[0] = fOptKeys;
        // Only indices present in both arrays are refreshed. A name with no table entry gets null.
        for (int i = 0; i < fOptKeys.length && i < fOptVals.length; i++) {
            fOptVals[i] = fOptions.get(fOptKeys[i]);
        }
        allProps[1] = fOptVals;
        pos = (double [])pos.clone();
        pos[1] = tmp;
        fOptions.put(PROP_FIG_POSITION, pos);
        return allProps;
    }

    // ******************************************************************
    // ***                 Getters/Setters for properties             ***
    // ******************************************************************


    public double getVersionNumber(){
        return ((Double)fOptions.get(PROP_VERSION)).doubleValue(); 
    }
    /**
     * Every setter follows the same pattern: it stores the value, then fires a change event that
     * skips src.
     */
    public void setVersionNumber(Object src, double e){
        Object oldVal = fOptions.get(PROP_VERSION);
        Double val = new Double(e);
        fOptions.put(PROP_VERSION, new Double(e));
        firePropertyChangeEvent(src, PROP_VERSION, oldVal, val);
    }

	public String getName(){
        return ((String)fOptions.get(PROP_NAME)); 
    }
	public void setName(Object src, String v){
        Object oldVal = fOptions.get(PROP_NAME);
        fOptions.put(PROP_NAME, v);
        firePropertyChangeEvent(src, PROP_NAME, oldVal, v);
    }

    public String getFrameName(){
        return ((String)fOptions.get(PROP_FRAMENAME)); 
    }
	public void setFrameName(Object src, String v){
        Object oldVal = fOptions.get(PROP_FRAMENAME);
        fOptions.put(PROP_FRAMENAME, v);
        firePropertyChangeEvent(src, PROP_FRAMENAME, oldVal, v);
    }

    public Double getLineColor(){
        return (Double)fOptions.get(PROP_LINE_COLOR); 
    }
	public void setLineColor(Object src, Double v){
        Double oldVal = getLineColor();
        fOptions.put(PROP_LINE_COLOR, v);
        firePropertyChangeEvent(src, PROP_LINE_COLOR, oldVal, v);
    }

    public String getBackgroundColor(){
        return (String)fOptions.get(PROP_BKCOLOR); 
    }
    public void setBackgroundColor(Object src, String state){
        String oldVal = getBackgroundColor();
        fOptions.put(PROP_BKCOLOR, state);
        firePropertyChangeEvent(src, PROP_BKCOLOR, oldVal, state);
    }

    public Double getAxesFreezeTicks(){
        Double oldVal = (Double)fOptions.get(PROP_AXES_FREEZETICKS); 
        return oldVal; 
    }
	public void setAxesFreezeTicks(Object src, Double v){
        Double oldVal = getAxesFreezeTicks();
        fOptions.put(PROP_AXES_FREEZETICKS, v);
        firePropertyChangeEvent(src, PROP_AXES_FREEZETICKS, oldVal, v);
    }

    public Double getAxesFreezeLims(){
        Double oldVal = (Double)fOptions.get(PROP_AXES_FREEZELIMS); 
        return oldVal; 
    }
	public void setAxesFreezeLims(Object src, Double v){
        Double oldVal = getAxesFreezeLims();
        fOptions.put(PROP_AXES_FREEZELIMS, v);
        firePropertyChangeEvent(src, PROP_AXES_FREEZELIMS, oldVal, v);
    }

	public String getTickState(){
        return (String)fOptions.get(PROP_TICKSTATE); 
    }
	public void setTickState(Object src, String v){
        Object oldVal = fOptions.get(PROP_TICKSTATE);
        fOptions.put(PROP_TICKSTATE, v);
        firePropertyChangeEvent(src, PROP_TICKSTATE, oldVal, v);
    }

	public String getLimState(){
        return (String)fOptions.get(PROP_LIMSTATE); 
    }
	public void setLimState(Object src, String v){
        Object oldVal = fOptions.get(PROP_LIMSTATE);
        fOptions.put(PROP_LIMSTATE, v);
        firePropertyChangeEvent(src, PROP_LIMSTATE, oldVal, v);
    }

    public Double getLoose(){
        return (Double)fOptions.get(PROP_LOOSE); 
    }
	public void setLoose(Object src, Double v){
        Double oldVal = getLoose();
        fOptions.put(PROP_LOOSE, v);
        firePropertyChangeEvent(src, PROP_LOOSE, oldVal, v);
    }

    public Double getCMYK(){
        return (Double)fOptions.get(PROP_CMYK); 
    }
	public void setCMYK(Object src, Double v){
        Double oldVal = getCMYK();
        fOptions.put(PROP_CMYK, v);
        firePropertyChangeEvent(src, PROP_CMYK, oldVal, v);
    }

    public Double getAppend(){
        return (Double)fOptions.get(PROP_APPEND); 
    }
	public void setAppend(Object src, Double v){
        Double oldVal = getAppend();
        fOptions.put(PROP_APPEND, v);
        firePropertyChangeEvent(src, PROP_APPEND, oldVal, v);
    }

    public Double getAdobecset(){
        return (Double)fOptions.get(PROP_ADOBECSET); 
    }
	public void setAdobecset(Object src, Double v){
        Double oldVal = getAdobecset();
        fOptions.put(PROP_ADOBECSET, v);
        firePropertyChangeEvent(src, PROP_ADOBECSET, oldVal, v);
    }

    public Double getPrintUI(){
        return (Double)fOptions.get(PROP_PRINTUI); 
    }
	public void setPrintUI(Object src, Double v){
        Double oldVal = getPrintUI();
        fOptions.put(PROP_PRINTUI, v);
        firePropertyChangeEvent(src, PROP_PRINTUI, oldVal, v);
    }

    public Double getDPI(){
        return (Double)fOptions.get(PROP_DPI); 
    }
	public void setDPI(Object src, Double v){
        Double oldVal = getDPI();
        fOptions.put(PROP_DPI, v);
        firePropertyChangeEvent(src, PROP_DPI, oldVal, v);
    }

    public Double getDebug(){
        return (Double)fOptions.get(PROP_DEBUGMODE); 
    }
	public void setDebug(Object src, Double v){
        Double oldVal = getDebug();
        fOptions.put(PROP_DEBUGMODE, v);
        firePropertyChangeEvent(src, PROP_DEBUGMODE, oldVal, v);
    }

	public String getRenderer(){
        return (String)fOptions.get(PROP_RENDERER); 
    }
	public void setRenderer(Object src, String v){
        String oldVal = getRenderer();
        fOptions.put(PROP_RENDERER, v);
        firePropertyChangeEvent(src, PROP_RENDERER, oldVal, v);
    }
	public String getResoulutionMode(){
        return (String)fOptions.get(PROP_RESOLUTIONMODE); 
    }
	public void setResoulutionMode(Object src, String v){
        Object oldVal = fOptions.get(PROP_RESOLUTIONMODE);
        fOptions.put(PROP_RESOLUTIONMODE, v);
        firePropertyChangeEvent(src, PROP_RESOLUTIONMODE, oldVal, v);
    }

	public String getFilename(){
        return (String)fOptions.get(PROP_FILENAME); 
    }
	public void setFilename(Object src, String v){
        Object oldVal = fOptions.get(PROP_FILENAME);
        fOptions.put(PROP_FILENAME, v);
        firePropertyChangeEvent(src, PROP_FILENAME, oldVal, v);
    }

	public String getDestination(){
        return (String)fOptions.get(PROP_DESTINATION); 
    }
	public void setDestination(Object src, String v){
        Object oldVal = fOptions.get(PROP_DESTINATION);
        fOptions.put(PROP_DESTINATION, v);
        firePropertyChangeEvent(src, PROP_DESTINATION, oldVal, v);
    }
    
    	public String getPrintDriver(){
        return (String)fOptions.get(PROP_PRINTDRIVER); 
    }
	public void setPrintDriver(Object src, String v){
        Object oldVal = fOptions.get(PROP_PRINTDRIVER);
        fOptions.put(PROP_PRINTDRIVER, v);
        firePropertyChangeEvent(src, PROP_PRINTDRIVER, oldVal, v);
    }

	public String getFigPositionMode(){
        return (String)fOptions.get(PROP_FIG_POSITIONMODE); 
    }
	public void setFigPositionMode(Object src, String v){
        Object oldVal = fOptions.get(PROP_FIG_POSITIONMODE);
        fOptions.put(PROP_FIG_POSITIONMODE, v);
        firePropertyChangeEvent(src, PROP_FIG_POSITIONMODE, oldVal, v);
        // Switching to auto recenters the figure at once. Switching to manual leaves the position
        // as it is.
        if (v.equals(POSITIONMODE_AUTO)){
            setFigPositionAuto();
        }
    }


    public String getUnits(){
        return (String)fOptions.get(PROP_PAPER_UNITS); 
    }

	/**
	 * The old sizes, position and unit code are read before the new units are stored. All three
	 * conversions run before any size is written back, so each uses the paper size still in old
	 * units as its reference.
	 */
	public void setUnits(Object src, String units) {
        double [] paperSize = getPaperSize();
        double [] figSize = getFigSize();
        double [] paperPosition = getFigPosition();
        
        int currentUnitEnum = UnitPos.unitsToInt(getUnits());
        int newUnitsEnum = UnitPos.unitsToInt(units);
        
        Object oldVal = fOptions.get(PROP_PAPER_UNITS);
        fOptions.put(PROP_PAPER_UNITS, units);
        // Listeners get the units event before the sizes are converted, so they briefly see new
        // units next to old-unit values.
        firePropertyChangeEvent(src, PROP_PAPER_UNITS, oldVal, units);
        
        // Convert units of all properties effected by units here.
        double[] newPaperSize = convertUnits(paperSize[0], paperSize[1], currentUnitEnum, newUnitsEnum);
        double[] newFigSize = convertUnits(figSize[0], figSize[1], currentUnitEnum, newUnitsEnum);
        double[] newFigPosition = convertUnits(paperPosition[0], paperPosition[1], paperPosition[2], paperPosition[3], currentUnitEnum, newUnitsEnum);
        // In auto mode, each of the next two calls recenters the figure. The explicit position set
        // last then replaces that result with the converted position.
        setPaperSize2(this, newPaperSize);
        setFigSize(this, newFigSize);
        setFigPosition(this, newFigPosition);
    }


    public String getPaperOrientation(){
        return (String)fOptions.get(PROP_PAPER_ORIENTATION); 
    }
	public void setPaperOrientation(Object src, String paperOrientation){
        Object oldVal = fOptions.get(PROP_PAPER_ORIENTATION);
        fOptions.put(PROP_PAPER_ORIENTATION, paperOrientation);
        firePropertyChangeEvent(src, PROP_PAPER_ORIENTATION, oldVal, paperOrientation);
        // oldVal must be non-null. Only a change between portrait and non-portrait swaps width and
        // height. Going from landscape to rotated keeps the size.
        boolean isPortraitNew = paperOrientation.equals(ORIENT_PORTRAIT);
        boolean isPortraitOld = oldVal.equals(ORIENT_PORTRAIT);
        
        if (isPortraitNew ^ isPortraitOld){ // xor
            double[] paperSize = getPaperSize();
	        double width = paperSize[0];
	        double height = paperSize[1];
            // vertical to horizontal conversion
            double[] newPaperSize = new double[2];
            newPaperSize[0] = height;
            newPaperSize[1] = width;
            setPaperSize2(this, newPaperSize);
        }
    }

    public String getPaperType(){
        return (String)fOptions.get(PROP_PAPER_TYPE); 
    }

    /**
     * Matching ignores case. Returns -1 for the custom marker or any unknown name.
     */
    public int getPaperTypeEnum() {
        String paperType = (String)fOptions.get(PROP_PAPER_TYPE); 
        for (int i = 0; i< MATLAB_PAPER_TYPES.length; i++) {
            if (paperType.compareToIgnoreCase(MATLAB_PAPER_TYPES[i]) == 0) {
                return i;
            }
        }
        return -1;
    }


	/**
	 * The size is set through setPaperSize2, so the type is not reset to custom. setPaperSize
	 * calls back here with the custom marker, which returns early, so there is no loop.
	 */
	public void setPaperType(Object src, String type){
        String oldVal = getPaperType();
        fOptions.put(PROP_PAPER_TYPE, type);
        firePropertyChangeEvent(src, PROP_PAPER_TYPE, oldVal, type);
        
        // check for custom
        if (type.equals(PAPERTYPE_CUSTOM))
            return;

		String [] s = (String [])fOptions.get(PROP_PAPER_NAMELIST) ;
        int j = 0;
        // This match ignores case, like getPaperTypeEnum. An unknown name keeps the current size.
        for (; j< s.length; j++) {
            if (!type.equalsIgnoreCase(s[j]))
                continue;
            else 
                break;
        }
        if (j == s.length)
            return;
		double [] paperSize = new double[2];
        paperSize[0] = (double) ((double [][])fOptions.get(PROP_PAPER_SIZELIST)) [0][j];
        paperSize[1] = (double) ((double [][])fOptions.get(PROP_PAPER_SIZELIST)) [1][j];

        // swap width & height if configuration is landscape
		String paperOrientation = getPaperOrientation();
		// Landscape and rotated both use the table height as the width. Example: A4 becomes
		// 11.692913 by 8.267716 inches.
		boolean isLandscape = paperOrientation.equals(ORIENT_LANDSCAPE) ||
                paperOrientation.equals(ORIENT_ROTATED);
		if (isLandscape){
			double tmp = paperSize[0];
			paperSize[0] = paperSize[1];
			paperSize[1] = tmp;
		}

        // Convert paper size from defaults (inches, unit 0) to current unit.
        double[] newPaperSize = convertUnits(paperSize[0], paperSize[1], 0, 
                                   UnitPos.unitsToInt(getUnits()));
        
        setPaperSize2(this, newPaperSize);

    }
    	/** Position in current units */
	public double[] getFigPosition() {
        // Returns a copy, so changing the result does not change the stored position. The same
        // holds for getPaperSize and getFigSize.
        return (double[])(((double[]) fOptions.get(PROP_FIG_POSITION)).clone());
    }
	public double[] getFigPositionInInches() {
        double [] figPositionInCurrentUnits = (double[])(((double [])fOptions.get(PROP_FIG_POSITION)).clone());
        String units = (String)fOptions.get(PROP_PAPER_UNITS);
        double [] figPositionInInches = convertUnits(figPositionInCurrentUnits[0], figPositionInCurrentUnits[1], figPositionInCurrentUnits[2], figPositionInCurrentUnits[3], UnitPos.unitsToInt(units), 0);
        return figPositionInInches;
    }

	public void setFigPosition(Object src, double [] position) {
        // oldVal is a fresh copy, so it never equals the new array and this event always fires.
        double[] oldVal = getFigPosition();
        // The array is stored as given, so later changes by the caller show up here.
        fOptions.put(PROP_FIG_POSITION, position);
        firePropertyChangeEvent(src, PROP_FIG_POSITION, oldVal, position);
    }
    /**
     * The argument is in inches (unit 0). The stored position is converted to the current units.
     */
    public void setFigPositionInInches(Object src, double [] newFigPosition) {
		String units = (String)fOptions.get(PROP_PAPER_UNITS);
        double[] newFigPositionInInches = convertUnits(newFigPosition[0], newFigPosition[1], newFigPosition[2], newFigPosition[3], 0, UnitPos.unitsToInt(units));
        setFigPosition(src, newFigPositionInInches);
    }
    


	private void setFigPositionAuto() {
        double [] size = getFigSize();
        double [] paperSize = getPaperSize();
        // This centers the figure on the paper. Example: paper 8.5 × 11 with figure 6 × 4 gives x
        // = 1.25 and y = 3.5. The result is the same whether y is measured from the top or the
        // bottom.
        double x = 0.5*(paperSize[0] - size[0]);
        double y = 0.5*(paperSize[1] - size[1]);
        // center the figure on the paper
        double [] pos = new double[4];
        pos[0] = x;
        pos[1] = y;
        pos[2] = size[0];
        pos[3] = size[1];
        // Passes this as the source, so every listener gets the new position.
        setFigPosition(this, pos);
    }

    /** Size in current units */
	public double[] getPaperSize(){
        return (double[])(((double[]) fOptions.get(PROP_PAPER_SIZE)).clone());
    }
    public double[] getPaperSizeInInches() {
        double [] paperSizeInCurrentUnits = (double[])((double [])fOptions.get(PROP_PAPER_SIZE)).clone();
        String units = (String)fOptions.get(PROP_PAPER_UNITS);
        return convertUnits(paperSizeInCurrentUnits[0], paperSizeInCurrentUnits[1], UnitPos.unitsToInt(units), 0);
    }

	/**
	 * Stores the size first and then marks the type custom. Any explicit size counts as custom,
	 * even one that matches a named paper.
	 */
	public void setPaperSize(Object src, double [] paperSize){
        setPaperSize2(src, paperSize);
        // we know we are now custom, so lets set it...
        setPaperType(this, PAPERTYPE_CUSTOM);
    }
    public void setPaperSizeInInches(Object src, double [] paperSizeInInches) {
        String units = (String)fOptions.get(PROP_PAPER_UNITS);
        double [] paperSizeInOtherUnits = convertUnits(paperSizeInInches[0], paperSizeInInches[1], 0, UnitPos.unitsToInt(units));
        setPaperSize(src, paperSizeInOtherUnits);
    }

	/**
	 * Unlike setPaperSize, this keeps the current paper type. Callers that derive the size from
	 * the type or orientation use this method.
	 */
	private void setPaperSize2(Object src, double [] pSize){
        Object oldVal = fOptions.get(PROP_PAPER_SIZE);
        fOptions.put(PROP_PAPER_SIZE, pSize);
        firePropertyChangeEvent(src, PROP_PAPER_SIZE, oldVal, pSize);
        // In auto mode, every paper size change recenters the figure, and setFigSize does the
        // same.
        if (getFigPositionMode().equals(POSITIONMODE_AUTO))
            setFigPositionAuto();
    }
/* Unit is optional to these specific functions but still available */

	public double[] getFigSize(){
        return (double[])(((double[]) fOptions.get(PROP_FIG_SIZE)).clone());
        
    }
    public double[] getFigSizeInInches() {
        double [] figSizeInCurrentUnits = (double[])(((double [])fOptions.get(PROP_FIG_SIZE)).clone());
        String units = (String)fOptions.get(PROP_PAPER_UNITS);
        double [] figSizeInInches = convertUnits(figSizeInCurrentUnits[0], figSizeInCurrentUnits[1], UnitPos.unitsToInt(units), 0);
        return figSizeInInches;
    }

	public void setFigSize(Object src, double [] fSize){
        Object oldVal = fOptions.get(PROP_FIG_SIZE);
        fOptions.put(PROP_FIG_SIZE, fSize);
        firePropertyChangeEvent(src, PROP_FIG_SIZE, oldVal, fSize);
        if (getFigPositionMode().equals(POSITIONMODE_AUTO))
            setFigPositionAuto();
    }
    public void setFigSizeInInches(Object src, double [] figSizeInInches) {
        String units = (String)fOptions.get(PROP_PAPER_UNITS);
        double [] figSizeInOtherUnits = convertUnits(figSizeInInches[0], figSizeInInches[1], 0, UnitPos.unitsToInt(units));
        setFigSize(src, figSizeInOtherUnits);
    }

    public double[] getDlgPos(){
        // Unlike the size and position getters, this returns the stored array itself.
        return (double[])fOptions.get(PROP_DLGPOS); 
    }
	public void setDlgPos(Object src, double [] v){
        Object oldVal = fOptions.get(PROP_DLGPOS);
        fOptions.put(PROP_DLGPOS, v);
        firePropertyChangeEvent(src, PROP_DLGPOS, oldVal, v);
    }

    public String getDefPrinter(){
        return (String)fOptions.get(PROP_DEFPRINTER); 
    }
	public void setDefPrinter(Object src, String v){
        Object oldVal = fOptions.get(PROP_DEFPRINTER);
        fOptions.put(PROP_DEFPRINTER, v);
        firePropertyChangeEvent(src, PROP_DEFPRINTER, oldVal, v);
    }

    public Double getPrinterColor(){
        return (Double)fOptions.get(PROP_PRINTER_COLOR); 
    }
	public void setPrinterColor(Object src, Double v){
        Double oldVal = getPrinterColor();
        fOptions.put(PROP_PRINTER_COLOR, v);
        firePropertyChangeEvent(src, PROP_PRINTER_COLOR, oldVal, v);
    }

    public String[] getPaperNameList(){
        return (String[])fOptions.get(PROP_PAPER_NAMELIST); 
    }
	public String[][] getPaperSizeList(){
        Object sizes = fOptions.get(PROP_PAPER_SIZELIST);
        if (!(sizes instanceof double[][]))
            return (String[][])sizes;
        double[][] dbl = (double[][])sizes;
        String[][] strs = new String[dbl.length][];
        for (int i = 0; i < dbl.length; i++) {
            strs[i] = new String[dbl[i].length];
            for (int j = 0; j < dbl[i].length; j++)
                strs[i][j] = Double.toString(dbl[i][j]);
        }
        return strs;
    }
    public Double getNumCopies(){
        return (Double)fOptions.get(PROP_NUM_COPIES); 
    }
	public void setNumCopies(Object src, Double v){
        Double oldVal = getNumCopies();
        fOptions.put(PROP_NUM_COPIES, v);
        firePropertyChangeEvent(src, PROP_NUM_COPIES, oldVal, v);
    }

    public String[] getDriverNameList(){
        return (String[])fOptions.get(PROP_DRIVER_NAMELIST); 
    }
	public void setDriverNameList(Object src, String [] v){
        String [] oldVal = getDriverNameList();
        fOptions.put(PROP_DRIVER_NAMELIST, v);
        firePropertyChangeEvent(src, PROP_DRIVER_NAMELIST, oldVal, v);
    }

    public String[] getPrinterNameList(){
        return (String[])fOptions.get(PROP_PRINTER_NAMELIST); 
    }
	public void setPrinterNameList(Object src, String [] v){
        String [] oldVal = getPrinterNameList();
        fOptions.put(PROP_PRINTER_NAMELIST, v);
        firePropertyChangeEvent(src, PROP_PRINTER_NAMELIST, oldVal, v);
    }

    public String[] getExtList(){
        return (String[])fOptions.get(PROP_EXT_LIST); 
    }
	public void setExtList(Object src, String [] v){
        String [] oldVal = getExtList();
        fOptions.put(PROP_EXT_LIST, v);
        firePropertyChangeEvent(src, PROP_EXT_LIST, oldVal, v);
    }

    public Double getPrintDriverIndex(){
        return (Double)fOptions.get(PROP_PRINT_DRIVERINDEX); 
    }
	public void setPrintDriverIndex(Object src, Double v){
        Double oldVal = getPrintDriverIndex();
        fOptions.put(PROP_PRINT_DRIVERINDEX, v);
        firePropertyChangeEvent(src, PROP_PRINT_DRIVERINDEX, oldVal, v);
    }

}
