/*
 * Holds a set of page and print options in one key/value table and tells registered
 * PropertyChangeListeners about each change. initialize must run first: it loads parallel key and
 * value arrays, normalizes the values, flips the stored paper position to a top-left origin, adds
 * the fixed paper name and size tables, and fires one event per loaded value. Each setter reads
 * the old value, stores the new one and fires an event that skips the listener passed as source.
 * Paper size, figure size and figure position are linked. Changing units, orientation, paper type
 * or size rescales or recenters the others through convertUnits and the auto position mode.
 * getAllProperties hands the values back with the position flipped to a bottom-left origin.
 */
package com.mathworks.page.export.print;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.hg.types.HGRectangle;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

public class PagePrintSettings
{

	/**
	 * Indexes into MATLAB_PAPER_TYPES and the two size arrays, matching what getPaperTypeEnum
	 * returns for each name.
	 */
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
	 * Paper names in index order. Lookups against this table ignore case, and initialize rewrites
	 * a stored PaperType to the spelling here, so "a4" becomes "A4".
	 */
	public static final String MATLAB_PAPER_TYPES[] = new String[] {
		"USLetter", "USLegal",  "A0",     "A1",     "A2",     "A3",     "A4",    "A5",   
		"B0",       "B1",       "B2",     "B3",     "B4",     "B5", 	  "arch-A", "arch-B", 
		"arch-C",   "arch-D",   "arch-E", "A",      "B",      "C",      "D",      "E",      "Tabloid"	
	};

	/**
	 * Widths parallel to MATLAB_PAPER_TYPES, 25 entries. setPaperType reads them with unit code 0,
	 * the code the InInches methods use for inches, so index 0 gives a width of 8.5.
	 */
	public static final double[] MATLAB_PAPER_WIDTH_ARRAY = new double[] {
			8.500000,   8.500000,  33.135400,  23.403600,  16.548000,  11.694400, 8.267716, 5.847200,  
		40.542600,  28.683200,	 20.251600,	14.341600,	10.125800,   7.170800,  9.000000, 12.000000,
		18.000000,  24.000000,  36.000000,  8.500000,  11.000000,		   17.000000,   22.000000,  34.000000, 11.000000
	};

	/**
	 * Heights parallel to the widths. USLetter at index 0 is 8.5 by 11, and setPaperType turns
	 * that into 11 by 8.5 when the orientation is landscape or rotated.
	 */
	public static final double[] MATLAB_PAPER_HEIGHT_ARRAY = new double[] {
		 11.000000,  14.000000,  46.846600,  33.135400,  23.403600,  16.527800, 11.692913,  8.263900, 
		 57.366400,  40.503200,  28.683200,  20.251600,  14.341600,  10.125800, 12.000000, 18.000000,
		 24.000000,  36.000000,  48.000000,  11.000000,  17.000000,			  22.000000,   34.000000, 44.000000, 17.000000
	};

	public static final String RENDERER_CODE_ARRAY[] = new String[] {
		"auto", "painters", "zbuffer", "opengl"
	};

	public static final String ORIENT_PORTRAIT = "portrait";
	public static final String ORIENT_LANDSCAPE = "landscape";
	public static final String ORIENT_ROTATED = "rotated"; 
	public static final String POSITIONMODE_AUTO = "auto";
	public static final String POSITIONMODE_MANUAL = "manual"; 
	public static final String PAPERTYPE_CUSTOM = "<custom>";
	/**
	 * Screen dots per inch from the AWT toolkit, read once when the class loads. convertUnits
	 * multiplies the stored paper size by it to build the reference Dimension that UnitPos needs.
	 */
	public static double RESOLUTION = Toolkit.getDefaultToolkit().getScreenResolution();		

	/**
	 * Every option value, keyed by the PROP_ names. As a Hashtable it rejects null keys and
	 * values, so passing null to any setter throws NullPointerException. NUM_PROPS is static, so
	 * it already holds 33 when this field is built; the load factor is 5.
	 */
	private Hashtable<Object, Object> fOptions = new Hashtable<Object, Object> (NUM_PROPS, 5);

	/**
	 * Listeners in registration order, with room for 4 at first and growth by 2.
	 */
	private Vector<PropertyChangeListener> fPropChangeListeners = new Vector<PropertyChangeListener>(4,2);

	private static int NUM_PROPS = 33;

	public static final String PROP_VERSION = "VersionNumber";
	public static final String PROP_NAME = "Name";
	public static final String PROP_FRAMENAME = "FrameName";
	public static final String PROP_LINE_COLOR = "DriverColor";
	public static final String PROP_TICKSTATE = "tickState";
	public static final String PROP_LIMSTATE = "limTicks";
	public static final String PROP_AXES_FREEZELIMS = "AxesFreezeLimits";
	public static final String PROP_AXES_FREEZETICKS = "AxesFreezeTicks";
	public static final String PROP_LOOSE = "Loose";
	public static final String PROP_CMYK = "CMYK";
	public static final String PROP_APPEND = "Append";
	public static final String PROP_ADOBECSET = "Adobecset";
	public static final String PROP_PRINTUI = "PrintUI";
	public static final String PROP_RENDERER = "Renderer";
	public static final String PROP_RESOLUTIONMODE = "ResolutionMode";	
	public static final String PROP_DPI = "DPI";
	public static final String PROP_FILENAME = "FileName";
	public static final String PROP_DESTINATION = "Destination";
	public static final String PROP_PRINTDRIVER = "PrintDriver";
	public static final String PROP_DEBUGMODE = "DebugMode";
	public static final String PROP_FIG_POSITIONMODE = "PaperPositionMode";
	public static final String PROP_PAPER_UNITS = "PaperUnits";	
	public static final String PROP_FIG_POSITION = "PaperPosition";
	public static final String PROP_PAPER_ORIENTATION = "PaperOrientation";
	public static final String PROP_PAPER_TYPE = "PaperType";
	public static final String PROP_PAPER_SIZE = "PaperSize";
	public static final String PROP_FIG_SIZE = "FigSize";
	public static final String PROP_BKCOLOR = "InvertHardCopy";
	public static final String PROP_DLGPOS = "DlgPos";
	public static final String PROP_DEFPRINTER = "defPrinter";
	public static final String PROP_PRINTER_COLOR = "PrinterColor";		
	public static final String PROP_PAPER_NAMELIST = "PaperNames";
	public static final String PROP_PAPER_SIZELIST = "PaperSizes";	

	public static final String PROP_NUM_COPIES = "copies";
	public static final String PROP_PRINT_DRIVERINDEX = "PrintDriverIndex";

	public static final String PROP_PRINTER_NAMELIST = "printerList";
	public static final String PROP_EXT_LIST = "extList";
	public static final String PROP_DRIVER_NAMELIST = "driverNameList";
	public static final String PROP_JOB_NAME = "JobName";	 

	/**
	 * Adding the same listener twice makes it receive each event twice; Vector.remove takes out
	 * only the first copy.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		fPropChangeListeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		fPropChangeListeners.remove(listener);
	}

	/**
	 * Returns without notifying when old and new are equal by equals, or both null. Arrays compare
	 * by identity, so a different array always fires even with the same contents. One event object
	 * is built lazily and shared by every listener. A listener that is the same object as source
	 * is skipped, so the caller that made the change gets no echo. The listener count is read
	 * before the loop, so a listener added during delivery is not called in this pass.
	 */
	protected void firePropertyChangeEvent(Object source, String propName, Object oldValue, Object newValue)
	{
		if ((newValue != null) && newValue.equals(oldValue) )
			return;
		if ((newValue == null) && (oldValue == null))
			return;       

		PropertyChangeEvent event = null;

		PropertyChangeListener listener;
		int end = fPropChangeListeners.size();
		for(int i = 0; i < end; i++)
		{
			listener = fPropChangeListeners.get(i);

			if(listener!=source){
				if(event==null)
					event = new PropertyChangeEvent(this, propName, oldValue, newValue);
				listener.propertyChange(event);
			}
		}
	}

	/**
	 * The caller's arrays are kept by reference so getAllProperties can write current values back
	 * in the same key order.
	 */
	private Object[] fOptKeys;
	private Object[] fOptVals;
	private boolean fBoolInitialized = false;

	public void initialize(Object[] optKeys, Object[] optVals)
	{
		fOptKeys = optKeys;
		fOptVals = optVals;

		// With no keys nothing is loaded and isInitialized stays false, though the arrays are
		// still recorded.
		if(optKeys==null)return;

		for(int i=0; i<optKeys.length; i++)
		{
			// Values past the end of optVals, or null values, are skipped. Their keys stay absent
			// from fOptions, so their getters return null.
			if (i >= optVals.length || optVals[i]==null) 
				continue;
			// Booleans become Double 1.0 or 0.0 and Characters become one-letter Strings. The
			// result is written back into the caller's optVals as well, so the Double getters can
			// cast flag values.
			if (optVals[i] instanceof Boolean) 
				optVals[i] = new Double(((Boolean)optVals[i]).booleanValue()? 1.0 : 0.0); 
			else if (optVals[i] instanceof Character) 
				optVals[i] = ((Character)optVals[i]).toString(); 

			fOptions.put(optKeys[i], optVals[i]);
		}

		//convert figPaper Postion from bottom, left origin
		//to top left origin
		double[] ia = (double[])fOptions.get(PagePrintSettings.PROP_FIG_POSITION);
		double[] pa = (double[])fOptions.get(PagePrintSettings.PROP_PAPER_SIZE);     
		// PaperPosition and PaperSize must both be loaded as double arrays. y is rewritten in the
		// stored array itself: with paper height 11, y 1 and height 4, the new y is 11 - 1 - 4 =
		// 6, the gap from the top edge to the figure's top.
		ia[1] = pa[1] - ia[1] - ia[3];

		// Set before any event fires, so a listener that checks isInitialized during the events
		// below sees true.
		fBoolInitialized = true;

		//fire Event - Loaded properties
		String[] names = MATLAB_PAPER_TYPES;
		// The built-in names replace any PaperNames value the caller passed. The loop below skips
		// this key so the list is not announced twice.
		fOptions.put(PagePrintSettings.PROP_PAPER_NAMELIST,names);                    
		firePropertyChangeEvent(this, PagePrintSettings.PROP_PAPER_NAMELIST,null, names);

		double[][] sizes = new double[2][];
		sizes[0] = MATLAB_PAPER_WIDTH_ARRAY;
		sizes[1] = MATLAB_PAPER_HEIGHT_ARRAY;  

		// Stored without an event. setPaperType indexes it with [0] for widths and [1] for
		// heights, at the position of the matching name.
		fOptions.put(PagePrintSettings.PROP_PAPER_SIZELIST,sizes);                    

		// PaperType must be present as a String. A value matching a built-in name, ignoring case,
		// is stored in the table's spelling; any other value is kept as given.
		String paperType = (String)fOptions.get(PagePrintSettings.PROP_PAPER_TYPE);

		for (int idx = 0; idx < MATLAB_PAPER_TYPES.length; idx++)
		{    	        	
			if (paperType.compareToIgnoreCase(MATLAB_PAPER_TYPES[idx]) == 0)
			{
				paperType = MATLAB_PAPER_TYPES[idx];
				fOptions.put(PagePrintSettings.PROP_PAPER_TYPE,paperType);
				break;
			}
		}       
		// Announces every loaded value with null as the old value. It reads from fOptions, so
		// listeners get the normalized type and the flipped position rather than the raw inputs.
		for(int i=0; i<optKeys.length; i++)
		{
			if (i >= optVals.length || optVals[i]==null)
				continue;
			if(optKeys[i].equals(PagePrintSettings.PROP_PAPER_NAMELIST)==false)
				firePropertyChangeEvent(this, (String)optKeys[i],null, fOptions.get(optKeys[i]));
		}       

	}

	public boolean isInitialized()
	{
		return fBoolInitialized;
	}

	//conversions
	/*
	 * Convert a size between the given units
	 */
	public double[] convertUnits(double width, double height, int from, int to)
	{
		// Builds a rectangle at the origin, lets UnitPos.convertPosition rescale it and keeps only
		// width and height. The reference size is the stored paper size times RESOLUTION, cut to
		// whole pixels, so results depend on the paper size stored at call time. Unit codes come
		// from UnitPos.unitsToInt, with 0 used throughout for inches.
		double[] retval = new double[2];
		HGRectangle figPos = new HGRectangle(0,0,width, height);
		double[] paperSize = (double[])this.fOptions.get(PROP_PAPER_SIZE);
		Dimension newSize = new Dimension((int)(paperSize[0]*RESOLUTION),(int)(paperSize[1]*RESOLUTION));

		HGRectangle newPos = UnitPos.convertPosition(figPos, from, to, 
				newSize);
		retval[0]=newPos.getWidth();
		retval[1]=newPos.getHeight();

		return retval;
	}
	/**
	 * Same as the two-value form, but converts a whole x, y, width, height rectangle and returns
	 * the four values in that order.
	 */
	public double[] convertUnits(double x,double y, double width, double height, int from, int to)
	{
		double[] retval = new double[4];
		HGRectangle figPos = new HGRectangle(x,y,width, height);
		double[] paperSize = (double[])this.fOptions.get(PROP_PAPER_SIZE);
		Dimension newSize = new Dimension((int)(paperSize[0]*RESOLUTION),(int)(paperSize[1]*RESOLUTION));

		HGRectangle newPos = UnitPos.convertPosition(figPos, from, to, 
				newSize);
		retval[0]=newPos.getX();
		retval[1]=newPos.getY();
		retval[2]=newPos.getWidth();
		retval[3]=newPos.getHeight();

		return retval;
	}


	//getters/setters
	public Object[][] getAllProperties()
	{
		// Turns the stored top-left y back into the bottom-left y that initialize received, using
		// the same flip, which undoes itself: paper height 11, stored y 6 and height 4 give 11 - 6
		// - 4 = 1. The change is made in the stored array itself, and that array is the one the
		// copy loop places into the returned values.
		double[] ia = (double[])fOptions.get(PagePrintSettings.PROP_FIG_POSITION);
		double[] pa = (double[])fOptions.get(PagePrintSettings.PROP_PAPER_SIZE);
		double brip = ia[1]; //top-left origin paperPosition y value

		ia[1] = pa[1] - ia[1] - ia[3];

		// Row 0 is the key array from initialize and row 1 its value array, refilled from fOptions
		// in the same order. The value array is the caller's own, so it changes in place. Missing
		// keys give null, and filling stops at the shorter of the two arrays.
		Object[][] continfo = new Object[2][];        

		// pass on the property keys
		continfo[0] = fOptKeys;
		// pass along the property values
		for(int i = 0; i<fOptKeys.length && i < fOptVals.length;i++)
			fOptVals[i] = fOptions.get(fOptKeys[i]);

		continfo[1] = fOptVals;

		//restore the stored figure position to top-left origin
		double[] pe = ia.clone();
		// The returned array keeps the bottom-left y, while fOptions gets a clone with the
		// top-left y restored, so later reads through this object stay in top-left form.
		pe[1] = brip;
		fOptions.put(PagePrintSettings.PROP_FIG_POSITION, pe);

		return continfo;
	}

	public String getJobName()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_JOB_NAME);
	}	   
	/**
	 * Each setter follows one pattern: read the old value, store the new one, then fire with the
	 * caller's source so that listener is not called back.
	 */
	public void setJobName(Object source, String theValue)
	{		
		Object jobName = this.fOptions.get(PagePrintSettings.PROP_JOB_NAME);

		this.fOptions.put(PagePrintSettings.PROP_JOB_NAME,theValue);

		firePropertyChangeEvent(source,PagePrintSettings.PROP_JOB_NAME, jobName, theValue );
	}

	/**
	 * Unboxes the stored Double, so it throws NullPointerException if no VersionNumber was loaded.
	 */
	public double getVersionNumber()
	{
		return ((Double) this.fOptions.get(PagePrintSettings.PROP_VERSION)).doubleValue();
	}	   
	/**
	 * Old and new are both Doubles, so an unchanged number compares equal and no event fires.
	 */
	public void setVersionNumber(Object source, double theValue)
	{		
		Object fileName = this.fOptions.get(PagePrintSettings.PROP_VERSION);
		Double dblValue = new Double(theValue);

		this.fOptions.put(PagePrintSettings.PROP_VERSION,new Double(theValue));

		firePropertyChangeEvent(source,PagePrintSettings.PROP_VERSION, fileName, dblValue );
	}

	public String getName()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_NAME);
	}	   
	public void setName(Object source, String theValue)
	{		
		Object name = this.fOptions.get(PagePrintSettings.PROP_NAME);

		this.fOptions.put(PagePrintSettings.PROP_NAME,theValue);

		firePropertyChangeEvent(source,PagePrintSettings.PROP_NAME, name, theValue );
	}

	public String getFrameName()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_FRAMENAME);
	}	   
	public void setFrameName(Object source, String theValue)
	{		
		Object name = this.fOptions.get(PagePrintSettings.PROP_FRAMENAME);

		this.fOptions.put(PagePrintSettings.PROP_FRAMENAME,theValue);

		firePropertyChangeEvent(source,PagePrintSettings.PROP_FRAMENAME, name, theValue );
	}

	public Double getLineColor()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_LINE_COLOR);
	}	   
	public void setLineColor(Object source, Double theValue)
	{		
		Double val1  = 	this.getLineColor();       

		this.fOptions.put(PagePrintSettings.PROP_LINE_COLOR,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_LINE_COLOR,
				val1, 
				theValue);
	}

	public String getBackgroundColor(){
		return (String)this.fOptions.get(PagePrintSettings.PROP_BKCOLOR);
	}

	public void setBackgroundColor(Object source, String newval){
		String oldval = this.getBackgroundColor();

		this.fOptions.put(PagePrintSettings.PROP_BKCOLOR,newval);

		firePropertyChangeEvent(source,PagePrintSettings.PROP_BKCOLOR, oldval, newval );
	}

	public Double getAxesFreezeTicks()
	{
		return (Double)fOptions.get(PROP_AXES_FREEZETICKS);
	}	

	public void setAxesFreezeTicks(Object source, Double newvalue)
	{
		Double val1  = 	this.getAxesFreezeTicks();

		fOptions.put(PROP_AXES_FREEZETICKS,newvalue);

		firePropertyChangeEvent(source, PROP_AXES_FREEZETICKS,
				val1, 
				newvalue);
	}	

	public Double getAxesFreezeLims()
	{
		return (Double)fOptions.get(PROP_AXES_FREEZELIMS);
	}	   
	public void setAxesFreezeLims(Object source, Double newvalue)
	{		
		Double val1  = 	this.getAxesFreezeLims();

		fOptions.put(PROP_AXES_FREEZELIMS,newvalue);

		firePropertyChangeEvent(source, PROP_AXES_FREEZELIMS,
				val1, 
				newvalue);
	}	 


	public String getTickState()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_TICKSTATE);
	}	   
	public void setTickState(Object source, String theValue)
	{		
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_TICKSTATE);        	

		this.fOptions.put(PagePrintSettings.PROP_TICKSTATE,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_TICKSTATE,
				val1, 
				theValue);
	}

	public String getLimState()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_LIMSTATE);
	}	   
	public void setLimState(Object source, String theValue)
	{		
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_LIMSTATE);        	

		this.fOptions.put(PagePrintSettings.PROP_LIMSTATE,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_LIMSTATE,
				val1, 
				theValue);
	}


	/**
	 * Flag-like options such as this one are Doubles because initialize turns Booleans into 1.0 or
	 * 0.0.
	 */
	public Double getLoose()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_LOOSE);
	}	   
	public void setLoose(Object source, Double theValue)
	{		
		Double val1  = 	this.getLoose();       

		this.fOptions.put(PagePrintSettings.PROP_LOOSE,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_LOOSE,
				val1, 
				theValue);
	}

	public Double getCMYK()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_CMYK);
	}	   
	public void setCMYK(Object source, Double theValue)
	{		
		Double val1  = 	this.getCMYK();       

		this.fOptions.put(PagePrintSettings.PROP_CMYK,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_CMYK,
				val1, 
				theValue);
	}    

	public Double getAppend()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_APPEND);
	}	   
	public void setAppend(Object source, Double theValue)
	{		
		Double val1  = 	this.getAppend();       

		this.fOptions.put(PagePrintSettings.PROP_APPEND,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_APPEND,
				val1, 
				theValue);
	}

	public Double getAdobecset()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_ADOBECSET);
	}	   
	public void setAdobecset(Object source, Double theValue)
	{		
		Double val1  = 	this.getAdobecset();       

		this.fOptions.put(PagePrintSettings.PROP_ADOBECSET,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_ADOBECSET,
				val1, 
				theValue);
	}        

	public Double getPrintUI()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_PRINTUI);

	}	   
	public void setPrintUI(Object source, Double theValue)
	{		
		Double val1  = 	this.getPrintUI();       

		this.fOptions.put(PagePrintSettings.PROP_PRINTUI,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_PRINTUI,
				val1, 
				theValue);
	}            

	public Double getDPI()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_DPI);
	}	   
	public void setDPI(Object source, Double theValue)
	{		
		Double val1  = 	this.getDPI();       

		this.fOptions.put(PagePrintSettings.PROP_DPI,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_DPI,
				val1, 
				theValue);
	}            


	public Double getDebug()
	{
		return (Double) this.fOptions.get(PagePrintSettings.PROP_DEBUGMODE);
	}	   
	public void setDebug(Object source, Double theValue)
	{		
		Double val1  = 	this.getDebug();       

		this.fOptions.put(PagePrintSettings.PROP_DEBUGMODE,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_DEBUGMODE,
				val1, 
				theValue);
	}            

	public String getRenderer()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_RENDERER);
	}	   
	public void setRenderer(Object source, String theValue)
	{		
		String val1  = 	this.getRenderer();
		this.fOptions.put(PagePrintSettings.PROP_RENDERER,theValue);
		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_RENDERER,val1, theValue);
	}             
	//resolution mode
	public String getResoulutionMode()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_RESOLUTIONMODE);
	}	   
	public void setResoulutionMode(Object source, String theValue)
	{		
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_RESOLUTIONMODE);        	

		this.fOptions.put(PagePrintSettings.PROP_RESOLUTIONMODE,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_RESOLUTIONMODE,
				val1, 
				theValue);
	}             

	public String getFilename()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_FILENAME);
	}	   
	public void setFilename(Object source, String theValue)
	{		
		Object fileName = this.fOptions.get(PagePrintSettings.PROP_FILENAME);

		this.fOptions.put(PagePrintSettings.PROP_FILENAME,theValue);

		firePropertyChangeEvent(source,PagePrintSettings.PROP_FILENAME, fileName, theValue );
	}    


	public String getDestination()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_DESTINATION);
	}	   
	public void setDestination(Object source, String theValue)
	{		
		Object destination = this.fOptions.get(PagePrintSettings.PROP_DESTINATION);

		this.fOptions.put(PagePrintSettings.PROP_DESTINATION,theValue);

		firePropertyChangeEvent(source,PagePrintSettings.PROP_DESTINATION, destination, theValue );
	}    



	public String getPrintDriver()
	{
		return (String) this.fOptions.get(PagePrintSettings.PROP_PRINTDRIVER);
	}	   
	public void setPrintDriver(Object source, String theValue)
	{		
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_PRINTDRIVER);        	

		this.fOptions.put(PagePrintSettings.PROP_PRINTDRIVER,theValue);

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_PRINTDRIVER,
				val1, 
				theValue);
	}  


	public String getFigPositionMode()
	{
		return (String)this.fOptions.get(PagePrintSettings.PROP_FIG_POSITIONMODE);
	}

	/**
	 * The mode event fires before any recentering, so listeners see the mode change and then a
	 * PaperPosition change. Only the exact lowercase "auto" centers the figure; "manual" or any
	 * other value leaves the position as it is.
	 */
	public void setFigPositionMode(Object source, String theValue)
	{
		String val1 = this.getFigPositionMode();                
		this.fOptions.put(PagePrintSettings.PROP_FIG_POSITIONMODE,theValue);            

		firePropertyChangeEvent(source,
				PROP_FIG_POSITIONMODE,
				val1, 
				theValue);                     

		if (theValue.equals(POSITIONMODE_AUTO))
		{        	
			this.setFigPositionAuto();
		}
	}      
	public String getUnits()
	{
		return (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);
	}

	/**
	 * Reads paper size, figure size and position in the old units and converts all three before
	 * storing any of them, so every conversion uses the old paper size as the UnitPos reference.
	 * The stores use this as source, so every listener, the caller included, sees the new values.
	 * In auto mode setPaperSize2 and setFigSize each recenter the figure, but setFigPosition runs
	 * last, so the converted old position is what remains.
	 */
	public void setUnits(Object source, String units)
	{		
		double[] paper = this.getPaperSize();
		double[] fig = this.getFigSize();
		double[] pos = this.getFigPosition();                
		int oldUnits = UnitPos.unitsToInt(getUnits());                
		int newUnits = UnitPos.unitsToInt(units);

		String val1 = this.getUnits();
		this.fOptions.put(PagePrintSettings.PROP_PAPER_UNITS,units);            

		firePropertyChangeEvent(source,
				PROP_PAPER_UNITS,
				val1, 
				units);

		//now reset the paper size
		paper = convertUnits(paper[0], paper[1], oldUnits, newUnits);
		fig = convertUnits(fig[0], fig[1], oldUnits, newUnits);
		pos = convertUnits(pos[0], pos[1], pos[2], pos[3], oldUnits, newUnits);

		this.setPaperSize2(this,paper);
		this.setFigSize(this, fig);
		this.setFigPosition(this, pos);

	}

	public String getPaperOrientation()
	{
		return (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_ORIENTATION);
	}

	public void setPaperOrientation(Object source, String theValue)
	{
		Object val1 = this.fOptions.get(PagePrintSettings.PROP_PAPER_ORIENTATION);         
		this.fOptions.put(PagePrintSettings.PROP_PAPER_ORIENTATION,theValue);            

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_PAPER_ORIENTATION,
				val1, 
				theValue);

		// Swaps width and height only when exactly one of the old and new values is portrait.
		// Portrait to landscape turns 8.5 by 11 into 11 by 8.5, while landscape to rotated keeps
		// the size. The swap goes through setPaperSize2, so the paper type is kept and an auto
		// position is recentered.
		if (!(theValue.equals(ORIENT_PORTRAIT) ^ 
				val1.equals(ORIENT_PORTRAIT))) return;

		//resize rectangle
		double[] paper = this.getPaperSize();
		double x=paper[0];
		double y=paper[1];
		this.setPaperSize2(this, new double[] {y,x});
	}

	public String getPaperType()
	{
		return (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_TYPE);
	}

	/**
	 * Finds the stored type's place in MATLAB_PAPER_TYPES, ignoring case, so "a4" gives 6;
	 * "<custom>" or any unknown name gives -1.
	 */
	public int getPaperTypeEnum()        
	{
		int retval = -1;

		String theValue = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_TYPE);

		for (int idx = 0; idx < MATLAB_PAPER_TYPES.length; idx++)
		{    	        	
			if (theValue.compareToIgnoreCase(MATLAB_PAPER_TYPES[idx]) == 0)
			{
				return idx;
			}
		}

		return retval;
	} 
	public void setPaperType(Object source, String theValue)
	{		
		String val1 = this.getPaperType();
		this.fOptions.put(PagePrintSettings.PROP_PAPER_TYPE,theValue);            

		firePropertyChangeEvent(source,PagePrintSettings.PROP_PAPER_TYPE,val1, theValue);

		// The custom marker only records the type; the current paper size is kept.
		if (theValue.equals(PagePrintSettings.PAPERTYPE_CUSTOM) )
		{
			return;
		}    
		//find the index of the paper type in the name list, ignoring case; an unknown name keeps the current size
		String[] names = (String[])this.fOptions.get(PagePrintSettings.PROP_PAPER_NAMELIST);
		// Needs the PaperNames table that initialize stores. The first match that ignores case
		// wins.
		int index = 0;
		while (index < names.length &&
				theValue.equalsIgnoreCase(names[index])==false)
		{
			index++;
		}
		if (index == names.length)
			return;

		double[] paper = new double[2];
		paper[0] = ((double[][])this.fOptions.get(PagePrintSettings.PROP_PAPER_SIZELIST))[0][index];
		paper[1] = ((double[][])this.fOptions.get(PagePrintSettings.PROP_PAPER_SIZELIST))[1][index];

		String orientation = this.getPaperOrientation();
		// Every table width is smaller than its height, and landscape or rotated swaps them, so A4
		// landscape becomes 11.692913 by 8.267716.
		if (orientation.equals(ORIENT_LANDSCAPE) || orientation.equals(ORIENT_ROTATED))
		{
			double fliptmp = paper[0];
			paper[0]=paper[1];
			paper[1]=fliptmp;
		}

		//convert this from inches to the current units
		paper = this.convertUnits(paper[0], paper[1], 0,UnitPos.unitsToInt(getUnits()));
		// setPaperSize2 is used rather than setPaperSize, because setPaperSize would reset the
		// type to "<custom>".
		this.setPaperSize2(this,paper);       
	}    	

	/**
	 * Returns a copy, so callers cannot change the stored array. y is measured from the top of the
	 * paper.
	 */
	public double[] getFigPosition()
	{
		double[] pa = 
			((double[])this.fOptions.get(PagePrintSettings.PROP_FIG_POSITION)).clone();
		return pa;
	}
	public double[] getFigPositionInInches()
	{
		double[] pa = 
			((double[])this.fOptions.get(PagePrintSettings.PROP_FIG_POSITION)).clone();
		double[] backinch;

		String units = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);

		backinch = convertUnits(pa[0], pa[1], pa[2], pa[3],
				UnitPos.unitsToInt(units), 0);

		return backinch;
	}	
	/**
	 * Stores the caller's array itself. The old value passed to the event is a copy, so the
	 * identity comparison always fires, even when the numbers are unchanged.
	 */
	public void setFigPosition(Object source, double[] theValue)
	{
		double[] figpos = getFigPosition();

		this.fOptions.put(PagePrintSettings.PROP_FIG_POSITION,theValue);            

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_FIG_POSITION,
				figpos, 
				theValue);            
	}
	/**
	 * Converts from unit code 0 into the current PaperUnits before storing, using the stored paper
	 * size as the conversion reference.
	 */
	public void setFigPositionInInches(Object source, double[] theValue)
	{
		String units = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);
		double[] backunits = convertUnits(theValue[0], theValue[1], theValue[2],
				theValue[3], 0, UnitPos.unitsToInt(units));
		setFigPosition(source, backunits);
	}
	//center the figure on the paper
	private void setFigPositionAuto()
	{
		double[] sz = this.getFigSize();
		double[] ps = this.getPaperSize();

		// Splits the spare space evenly: paper 8.5 by 11 with a 6 by 4 figure gives x 1.25 and y
		// 3.5. A figure larger than the paper gives negative offsets. The figure size is copied
		// into the position so width and height stay in step.
		double x = (0.5*(ps[0] - sz[0]));
		double y = (0.5*(ps[1] - sz[1]));

		this.setFigPosition(this, new double[] {x, y, sz[0], sz[1]});
	}         

	public double[] getPaperSize()
	{
		double[] pa = 
			((double[])this.fOptions.get(PagePrintSettings.PROP_PAPER_SIZE)).clone();
		return pa;
	}

	/**
	 * Converts the stored size from the current PaperUnits to unit code 0, with that same stored
	 * size as the reference.
	 */
	public double[] getPaperSizeInInches()
	{
		double[] pa = (double[])this.fOptions.get(PagePrintSettings.PROP_PAPER_SIZE);
		double[] backinch ;

		String units = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);

		backinch = convertUnits(pa[0], pa[1], UnitPos.unitsToInt(units), 0);

		return backinch;
	}

	/**
	 * Any explicit size marks the type as "<custom>". The size event carries the caller's source
	 * but the type event uses this, so the caller still hears about the type change.
	 */
	public void setPaperSize(Object source, double[] theValue)
	{
		setPaperSize2(source, theValue);
		setPaperType(this,PAPERTYPE_CUSTOM);  
	}	

	/**
	 * Converts from unit code 0 to the current units and then delegates, so the type also becomes
	 * custom.
	 */
	public void setPaperSizeInInches(Object source, double[] theValue)
	{

		String units = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);		
		double[] backunits = convertUnits(theValue[0], theValue[1],  
				0, UnitPos.unitsToInt(units));
		setPaperSize(source, backunits);  
	}

	/**
	 * Stores a size without touching the paper type, then recenters the figure when the position
	 * mode is auto. The orientation, type and unit changes use it so the named type survives.
	 */
	private void setPaperSize2(Object source, double[] theValue)        
	{
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_PAPER_SIZE);        	

		this.fOptions.put(PagePrintSettings.PROP_PAPER_SIZE,theValue);            

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_PAPER_SIZE,
				val1, 
				theValue);

		String mode = getFigPositionMode();
		if (mode.equals(POSITIONMODE_AUTO))
		{
			setFigPositionAuto();
		}
	}
	public double[] getFigSize()
	{
		double[] pa = ((double[])this.fOptions.get(PagePrintSettings.PROP_FIG_SIZE)).clone();
		return pa;
	}
	public double[] getFigSizeInInches()
	{
		double[] pa = (double[])this.fOptions.get(PagePrintSettings.PROP_FIG_SIZE);
		double[] backinch ;

		String units = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);

		backinch = convertUnits(pa[0], pa[1], UnitPos.unitsToInt(units), 0);

		return backinch;
	}

	/**
	 * As with setPaperSize2, a new figure size recenters the figure in auto mode, after the size
	 * event.
	 */
	public void setFigSize(Object source, double[] theValue)
	{
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_FIG_SIZE);        	

		this.fOptions.put(PagePrintSettings.PROP_FIG_SIZE,theValue);            

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_FIG_SIZE,
				val1, 
				theValue);
		String mode = getFigPositionMode();
		if (mode.equals(POSITIONMODE_AUTO))
		{
			setFigPositionAuto();
		}         
	}
	public void setFigSizeInInches(Object source, double[] theValue)
	{
		String units = (String)this.fOptions.get(PagePrintSettings.PROP_PAPER_UNITS);
		double[] backunits = convertUnits(theValue[0], theValue[1], 
				0, UnitPos.unitsToInt(units));
		setFigSize(source, backunits);
	}

	//dlg posn
	public double[] getDlgPos()
	{
		return (double[])this.fOptions.get(PagePrintSettings.PROP_DLGPOS);
	}
	public void setDlgPos(Object source, double[] theValue)
	{
		Object val1  = 	this.fOptions.get(PagePrintSettings.PROP_DLGPOS);        	

		this.fOptions.put(PagePrintSettings.PROP_DLGPOS,theValue);            

		firePropertyChangeEvent(source,
				PagePrintSettings.PROP_DLGPOS,
				val1, 
				theValue);
	}            


	public String getDefPrinter()
	{
		return (String) this.fOptions.get(PROP_DEFPRINTER);
	}
	public void setDefPrinter(Object source, String newvalue)
	{
		Object val1  = 	this.fOptions.get(PROP_DEFPRINTER);        	

		this.fOptions.put(PROP_DEFPRINTER,newvalue);            

		firePropertyChangeEvent(source, 
				PROP_DEFPRINTER,
				val1, 
				newvalue);

	}    

	public Double getPrinterColor()
	{
		return (Double) this.fOptions.get(PROP_PRINTER_COLOR);
	}	   
	public void setPrinterColor(Object source, Double newvalue)
	{		
		Double val1  = 	this.getPrinterColor();       

		this.fOptions.put(PROP_PRINTER_COLOR,newvalue);

		firePropertyChangeEvent(source,PROP_PRINTER_COLOR, 
				val1, newvalue);
	}

	public String[] getPaperNameList()
	{
		return (String[]) this.fOptions.get(PROP_PAPER_NAMELIST);
	}

	/**
	 * A stored double table becomes strings row by row with Double.toString, so 8.5 becomes "8.5".
	 * A value that is not a double table, including null, is returned through a direct cast.
	 */
	public String[][] getPaperSizeList()
	{
		Object sizes = this.fOptions.get(PROP_PAPER_SIZELIST);
		if (!(sizes instanceof double[][]))
			return (String[][]) sizes;
		double[][] dbl = (double[][]) sizes;
		String[][] strs = new String[dbl.length][];
		for (int i = 0; i < dbl.length; i++)
		{
			strs[i] = new String[dbl[i].length];
			for (int j = 0; j < dbl[i].length; j++)
				strs[i][j] = Double.toString(dbl[i][j]);
		}
		return strs;
	}

	public Double getNumCopies()
	{
		return (Double) this.fOptions.get(PROP_NUM_COPIES);        
	}
	public void setNumCopies(Object source, Double newvalue)
	{
		Double val1  = 	this.getNumCopies();       

		this.fOptions.put(PROP_NUM_COPIES,newvalue);

		firePropertyChangeEvent(source,PROP_NUM_COPIES, 
				val1, newvalue);
	}

	public String[] getDriverNameList()
	{
		return (String[])this.fOptions.get(PROP_DRIVER_NAMELIST);
	}
	public void setDriverNameList(Object source, String[] newValue)
	{
		String[] val1  = 	getDriverNameList();        	

		this.fOptions.put(PROP_DRIVER_NAMELIST,newValue);            

		firePropertyChangeEvent(source,
				PROP_DRIVER_NAMELIST,
				val1, 
				newValue);
	}   

	public String[] getPrinterNameList()
	{
		return (String[])this.fOptions.get(PROP_PRINTER_NAMELIST);
	}
	/**
	 * A list arrives as a new array, so the identity comparison fires an event even when the names
	 * match the old list; setDriverNameList and setExtList behave the same way.
	 */
	public void setPrinterNameList(Object source, String[] newValue)
	{
		String[] val1  = 	getPrinterNameList();        	

		this.fOptions.put(PROP_PRINTER_NAMELIST,newValue);            

		firePropertyChangeEvent(source,
				PROP_PRINTER_NAMELIST,
				val1, 
				newValue);
	}

	public String[]  getExtList()
	{
		return (String[])this.fOptions.get(PROP_EXT_LIST);
	}
	public void setExtList(Object source, String[] newValue)
	{
		String[] val1  = 	getExtList();        	

		this.fOptions.put(PROP_EXT_LIST,newValue);            

		firePropertyChangeEvent(source,
				PROP_EXT_LIST,
				val1, 
				newValue);
	}

	public Double getPrintDriverIndex()
	{
		return (Double) this.fOptions.get(PROP_PRINT_DRIVERINDEX);
	}

	public void setPrintDriverIndex(Object source, Double newvalue)
	{
		Double val1  = 	this.getPrintDriverIndex();       

		this.fOptions.put(PROP_PRINT_DRIVERINDEX,newvalue);

		firePropertyChangeEvent(source,PROP_PRINT_DRIVERINDEX, 
				val1, newvalue);
	}
}
