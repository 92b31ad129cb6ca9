/*
 * Holds a figure's print and export settings as a table of named properties. The table is filled
 * in bulk by initialize or from a style-sheet text file, and SaveStyleSheet writes it back out.
 * Each typed setter goes through setProperty, which notifies registered PropertyChangeListeners
 * except the given source, and then posts fCallback once for the outermost change. Paper type,
 * paper size, orientation, units, figure size and paper position are linked, so setting one can
 * rewrite the others, and in auto position mode the figure is recentred on the page. The linked
 * getters and setters expect these properties to be loaded first, because a missing entry comes
 * back as null.
 */
package com.mathworks.page.export;

import com.mathworks.hg.peer.UnitPos;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.Callback;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class PrintExportSettings {

    /**
     * Names accepted by setPaperType. Each index lines up with the same index in the width and
     * height arrays below, so the three arrays must be kept the same length and order.
     */
    public static final String[] MATLAB_PAPER_TYPES = {
            "USLetter",
            "USLegal",
            "A0",
            "A1",
            "A2",
            "A3",
            "A4",
            "A5",
            "B0",
            "B1",
            "B2",
            "B3",
            "B4",
            "B5",
            "arch-A",
            "arch-B",
            "arch-C",
            "arch-D",
            "arch-E",
            "A",
            "B",
            "C",
            "D",
            "E",
            "Tabloid" };

    /**
     * Paper widths, indexed like MATLAB_PAPER_TYPES. setPaperType converts these from unit code 0,
     * the code the ...InInches methods use, so they are inches; for example index 6 ("A4") is
     * 8.267716.
     */
    public static final double[] MATLAB_PAPER_WIDTH_ARRAY = {
            8.5000,
            8.5000,
            33.1354,
            23.4036,
            16.5480,
            11.6944,
            8.267716,
            5.8472,
            40.5426,
            28.6832,
            20.2516,
            14.3416,
            10.1258,
            7.1708,
            9.0000,
            12.0000,
            18.0000,
            24.0000,
            36.0000,
            8.5000,
            11.0,
            17.0,
            22.0,
            34.0,
            11.0 };

    /**
     * Paper heights, paired by index with the widths above; "A4" at index 6 gives 8.267716 by
     * 11.692913.
     */
    public static final double[] MATLAB_PAPER_HEIGHT_ARRAY = {
            11.0000,
            14.0000,
            46.8466,
            33.1354,
            23.4036,
            16.5278,
            11.692913,
            8.2639,
            57.3664,
            40.5032,
            28.6832,
            20.2516,
            14.3416,
            10.1258,
            12.0000,
            18.0000,
            24.0000,
            36.0000,
            48.0000,
            11.0,
            17.0,
            22.0,
            34.0,
            44.0,
            17.0 };

    public static final String[] RENDERER_CODE_ARRAY = new String[]{"auto", "painters", "zbuffer", "opengl"};
    public static final String[] COLORSCALE_ARRAY    = new String[]{"bw", "rray", "rgb", "cmyk"};
    public static final String[] MATLAB_PAPER_UNITS  = new String[]{"inches", "centimeters", "points"};

    public static final String[] MATLAB_PAPER_ORIENTATION_TYPES = new String[]{"portrait", "landscape", "rotated"};
    public static final String[] MATLAB_FONTANGLES  = new String[]{"normal", "italic", "oblique"};
    public static final String[] MATLAB_FONTWEIGHTS = new String[]{"normal", "light", "demi", "bold"};
    public static final String[] MATLAB_LINESTYLES  = new String[]{"solid", "dashed", "dotted", "dash-dot", "cycle through styles"};

    public static final String ORIENT_PORTRAIT  =  "portrait";
    public static final String ORIENT_LANDSCAPE  = "landscape";
    public static final String ORIENT_ROTATED   =  "rotated";
    public static final String POSITIONMODE_AUTO  =   "auto";
    public static final String POSITIONMODE_MANUAL  = "manual";
    public static final String MATLAB_PAPERTYPE_CUSTOM  = "<custom>";
    /**
     * Screen dots per inch, read once when the class loads. convertUnits multiplies the paper size
     * by this value to build the pixel bounds that UnitPos uses as its reference frame. The field
     * is public and not final, so it can be reassigned from outside.
     */
    public static double RESOLUTION     =  Toolkit.getDefaultToolkit().getScreenResolution();

    /**
     * Figure and preview-axes handles, stored as floats by initialize and only handed back by the
     * getters.
     */
    private float fFig, fAxPreview;
    /**
     * Property name to value. Values are String, Double or double[], because
     * initializeChildrenOnAWTThread and LoadStyleSheet normalise them into those types. NUM_PROPS
     * is static, so it is already set when this instance field is built.
     */
    private Hashtable fHashProps = new Hashtable(NUM_PROPS, 5);
    /**
     * Listeners notified in order of registration. The same listener can be added twice and will
     * then be called twice.
     */
    private Vector fPropChangeListeners = new Vector(4, 2);

    private static int NUM_PROPS = 33;
    public static final String PROP_STYLESHEET = "StyleSheet";
    public static final String PROP_PAPER_NAME = "PaperType";
    public static final String PROP_PAPER_SIZE = "PaperSize";
    public static final String PROP_PAPER_UNITS = "PaperUnits";
    public static final String PROP_PAPER_POSITION = "PaperPosition";
    public static final String PROP_PAPER_POSITIONMODE = "PaperPositionMode";
    public static final String PROP_PAPER_ORIENTATION = "PaperOrientation";
    public static final String PROP_FIG_SIZE = "FigSize";
    public static final String PROP_FONT_NAME = "FontName";
    public static final String PROP_FONT_SIZE = "FontSize";
    public static final String PROP_FONT_SIZETYPE = "FontSizeType";
    public static final String PROP_FONT_ANGLE = "FontAngle";
    public static final String PROP_FONT_WEIGHT = "FontWeight";
    public static final String PROP_FONT_COLOR = "FontColor";
    public static final String PROP_LINE_WIDTH = "LineWidth";
    public static final String PROP_LINE_WIDTHTYPE = "LineWidthType";
    public static final String PROP_LINE_MINWIDTH = "LineMinWidth";
    public static final String PROP_LINE_STYLE = "LineStyle";
    public static final String PROP_LINE_COLOR = "LineColor";
    public static final String PROP_BKCOLOR = "BkColor";
    public static final String PROP_PRINTUI  =     "PrintUI";
    public static final String PROP_PRINTACTIVEX  =  "PrintActiveX";
    public static final String PROP_AXES_FREEZETICKS  =   "AxesFreezeTicks";
    public static final String PROP_AXES_FREEZELIMS    = "AxesFreezeLimits";
    public static final String PROP_COLORSCALE    =       "ColorScale";
    public static final String PROP_RENDERER     =         "Renderer";
    public static final String PROP_RESOLUTION   =         "Resolution";
    public static final String PROP_RESOLUTIONMODE =            "ResolutionMode";
    public static final String PROP_FILENAME       =            "FileName";
    public static final String PROP_DESTINATION    =            "Destination";
    public static final String PROP_PRINTDRIVER    =             "PrintDriver";
    public static final String PROP_DEFPRINTER    =             "defPrinter";
    public static final String PROP_PRINTER_COLOR = "PrinterColor";
    public static final String PROP_NUM_COPIES    = "copies";

    /**
     * Posted after a top-level property change, after LoadStyleSheet, and when a missing
     * style-sheet file clears the table.
     */
    Callback fCallback = new Callback();

    public Callback getCallback()
    {
        return fCallback;
    }

    /**
     * True when no setProperty call is in progress. setProperty clears it while listeners run, so
     * setters called from inside a listener do not post fCallback on their own. The linked setters
     * also clear it to silence their first store.
     */
    private boolean fDoSendMcallback = true;

    /**
     * Static, so the preview choice is shared by every instance in the JVM.
     */
    private static boolean sUseNewPrintPreview = false;

    public static void UseNewPreview(boolean b)
    {
        sUseNewPrintPreview = b;
    }

    public static boolean IsNewPreviewUsed()
    {
        return sUseNewPrintPreview;
    }

    /**
     * Static figure-position string, shared across all instances and starting empty. Nothing else
     * in this class reads it.
     */
    private static String sFigPos = "";

    public static String getFigPos()
    {
        return sFigPos;
    }

    public static void setFigPos(String aFigPos)
    {
        sFigPos = aFigPos;
    }


    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        fPropChangeListeners.add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        fPropChangeListeners.remove(l);
    }
    /**
     * Builds and sends a PropertyChangeEvent unless old and new are equal, or both null. For
     * double[] values equals compares identity, so storing a fresh array always fires even when
     * its contents match. The listener that equals source is skipped, so the component that made
     * the change is not told about its own edit. The event names this settings object as its
     * source, not the given source.
     */
    protected void firePropertyChangeEvent(Object source, String propertyName,
                                           Object oldValue, Object newValue)
    {
        if (newValue != null) {
            if (newValue.equals(oldValue)) {
                return;
            }
        } else if (oldValue == null) {
            return;
        }

        PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName,
                oldValue, newValue);
        int size;
        PropertyChangeListener tmp = null;

        // The listener count is read once before the loop begins.
        size = fPropChangeListeners.size();
        for (int i = 0; i < size; i++) {
            tmp = (PropertyChangeListener) fPropChangeListeners.get(i);
            if (tmp != source) {
                tmp.propertyChange(evt);
            }
        }
    }


    /**
     * Stores the two handles, then loads the key/value pairs. A null optKeys returns at once,
     * before the handles are stored. Off the event dispatch thread, the load is wrapped in a
     * Runnable and handed to SynchronousInvokeUtility so that it runs on the AWT thread. On that
     * thread it runs directly.
     */
    public void initialize(float fig, float axPreview, final Object[] optKeys, final Object[] optVals)
    {
        if (optKeys == null)
            return;

        fFig = fig;
        fAxPreview = axPreview;

        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable evt = new Runnable() {
                public void run() {
                    initializeChildrenOnAWTThread(optKeys, optVals);
                }
            };

            SynchronousInvokeUtility.queueSynchronousEvent(
               new SynchronousInvokeUtility.SynchronousEventAdapter(evt));
        }
        else {
            initializeChildrenOnAWTThread(optKeys, optVals);
        }
    }

    /**
     * Normalises each value in place in the caller's array, then stores it. A Boolean becomes
     * Double 1 or 0, a Character becomes a String, and null becomes an empty string. optVals must
     * be at least as long as optKeys. Existing keys that are not in optKeys keep their values.
     * This method does not post fCallback.
     */
    private void initializeChildrenOnAWTThread(Object[] optKeys, Object[] optVals)
    {
        for (int i = 0; i < optKeys.length; i++) {
            if (optVals[i] instanceof Boolean) {
                Double bd = new Double(((Boolean)optVals[i]).booleanValue() ? 1 : 0);
                optVals[i] = bd;
            }
            else if (optVals[i] instanceof Character) {
                String str = new String(optVals[i].toString());
                optVals[i] = str;
            } else if (optVals[i] == null) {
                optVals[i] = new String("");
            }
            fHashProps.put(optKeys[i], optVals[i]);
        }

        // Events fire only after every pair is stored, so a listener reading another property sees
        // the new table. The old value is null and no new value is null after normalising, so each
        // key always fires.
        for (int i = 0; i < optKeys.length; i++) {
            firePropertyChangeEvent(this, (String)optKeys[i], null, optVals[i]);
        }
    }

    /**
     * getKeys and getValues are paired by index in SaveStyleSheet. That pairing relies on both
     * Hashtable views walking the table in the same order, with no change in between the two
     * calls.
     */
    public Object[] getKeys()
    {
        return fHashProps.keySet().toArray();
    }
    public Object[] getValues()
    {
        return fHashProps.values().toArray();
    }

    public float getFigureHandle()
    {
        return fFig;
    }

    public float getPreviewAxesHandle()
    {
        return fAxPreview;
    }

    /**
     * Writes one line per property as the key, a space and the value. Strings are quoted, as in
     * "FontName 'Helvetica'". A Double uses toString, as in "FontSize 10.0". A double[] is
     * bracketed and comma-joined, as in "PaperSize [8.5,11.0]". A value of any other type leaves
     * the key and a trailing space.
     */
    public void SaveStyleSheet(String fileName) throws Exception
    {
        File file = new File(fileName);
        String name = file.getName();
        // StyleSheet is set first so that the saved file records its own name without the
        // extension: "/x/my.style.txt" becomes "my.style". A name with no dot makes substring(0,
        // -1) throw. This setter also notifies listeners and posts fCallback.
        setStylesheet(null, name.substring(0, name.lastIndexOf('.')));

        // Missing parent directories are created so the FileWriter can open the file.
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }

        BufferedWriter output = new BufferedWriter(new FileWriter(file));
        // close runs in finally, so the file handle is released even if a write throws.
        try {

        Object keyArr[] = getKeys();
        Object valArr[] = getValues();

        for (int i = 0; i < keyArr.length; i++) {
            output.write(keyArr[i].toString());
            output.write(' ');
            if (valArr[i] instanceof java.lang.String) {
                output.write('\'');
                output.write(valArr[i].toString());
                output.write('\'');
            } else if (valArr[i] instanceof Double) {
                output.write(valArr[i].toString());
            } else if (valArr[i] instanceof double[]) {
                double d[] = (double[]) valArr[i];
                output.write('[');
                for (int j = 0; j < d.length; j++) {
                    if (j > 0) {
                        output.write(',');
                    }
                    output.write(Double.toString(d[j]));
                }
                output.write(']');
            }
            output.newLine();
        }
        } finally {
            output.close();
        }
    }

    /**
     * Reads the format written by SaveStyleSheet and merges it into the table through
     * initializeChildrenOnAWTThread, on the caller's thread, then posts fCallback. Keys absent
     * from the file keep their current values.
     */
    public void LoadStyleSheet(String fileName) throws Exception
    {
        File file = new File(fileName);
        if (file.exists()) {
            BufferedReader input = new BufferedReader(new FileReader(file));

            Vector keyArr = new Vector();
            Vector valArr = new Vector();
            try {

            while (input.ready()) {
                String str = input.readLine();
                // Splits at the first space, so a value may itself contain spaces. A line with no
                // space gives index -1 and substring throws. An empty value makes charAt(0) throw.
                int index = str.indexOf(' ');
                String key = str.substring(0, index);
                String value = str.substring(index + 1);
                keyArr.add(key);
                // Quoted values drop their first and last characters. A value saved as "'10'"
                // therefore stays the String "10" and is not parsed as a number.
                if (value.charAt(0) == '\'') {
                    value = value.substring(1, value.length()-1);
                    valArr.add(value);
                } else if (value.charAt(0) == '[') {
                    value = value.substring(1);
                    Vector dblStr = new Vector();
                    while ((index = value.indexOf(',')) != -1) {
                        dblStr.add(value.substring(0, index));
                        value = value.substring(index + 1);
                    }
                    dblStr.add(value.substring(0, value.length()-1));
                    double d[] = new double[dblStr.size()];
                    for (int i = 0; i < dblStr.size(); i++) {
                        d[i] =  Double.parseDouble((String)dblStr.get(i));
                    }
                    valArr.add(d);
                } else {
                    // Bare text is read as a Double where it parses. Otherwise it is kept as the
                    // raw string.
                    try {
                        Double d = new Double(value);
                        valArr.add(d);
                    } catch (Exception e) {
                        valArr.add(value);
                    }
                }
            }
            } finally {
                input.close();
            }

            initializeChildrenOnAWTThread(keyArr.toArray(), valArr.toArray());
            fCallback.postCallback(this);
        }

        else {
            fHashProps.clear();
            fCallback.postCallback(this);
        }
    }

    /**
     * Notifies listeners before storing, so during the event getProperty still returns the old
     * value. fDoSendMcallback is cleared while listeners run. fCallback is posted only if the flag
     * was set on entry, which keeps listener-driven setters and silenced linked setters from
     * posting their own callbacks.
     */
    private void setProperty(Object source, String key, Object val)
    {
        boolean tmp = fDoSendMcallback;
        fDoSendMcallback = false;

        firePropertyChangeEvent(source, key, fHashProps.get(key), val);
        fHashProps.put(key, val);

        if (tmp == true) {
            fCallback.postCallback(this);
            fDoSendMcallback = true;
        }
    }

    private Object getProperty(String key)
    {
        return fHashProps.get(key);
    }

    /**
     * Converts a width and height between UnitPos unit codes. The current PaperSize, times
     * RESOLUTION and truncated to int, gives the pixel bounds: [8.5, 11] at 96 dpi gives 816 by
     * 1056. PaperSize must already be set, or the array read throws. The result is a new array.
     */
    public double[] convertUnits(double x, double y, int currUnits, int newUnits)
    {
        double[] ret = new double[2];
        HGRectangle pos = new HGRectangle(0,0,x,y);
        double[] paperSize = (double[]) getProperty(PROP_PAPER_SIZE);
        Dimension bounds = new Dimension ((int) ((paperSize[0] * RESOLUTION)),(int) ((paperSize [1] * RESOLUTION)));
        HGRectangle posNew = UnitPos.convertPosition(pos, currUnits, newUnits, bounds);
        ret[0] = posNew.getWidth();
        ret[1] = posNew.getHeight();
        return ret;
    }

    /**
     * Same as the two-value form, but it converts a full x, y, width, height rectangle and returns
     * all four values.
     */
    public double[] convertUnits(double x, double y, double w, double h, int currUnits, int newUnits)
    {
        double[] ret = new double[4];
        HGRectangle pos = new HGRectangle(x, y, w, h);
        double[] paperSize = (double[])getProperty(PROP_PAPER_SIZE);
        Dimension bounds = new Dimension ((int) ((paperSize[0] * RESOLUTION)),(int) ((paperSize [1] * RESOLUTION)));
        HGRectangle posNew = UnitPos.convertPosition(pos, currUnits, newUnits, bounds);
        ret[0] = posNew.getX();
        ret[1] = posNew.getY();
        ret[2] = posNew.getWidth();
        ret[3] = posNew.getHeight();
        return ret;
    }

    public void setStylesheet(Object source, String val)
    {
        setProperty(source, PROP_STYLESHEET, val);
    }

    public String getStylesheet()
    {
        return (String)getProperty(PROP_STYLESHEET);
    }

    public String getPaperType()
    {
        return (String)getProperty(PROP_PAPER_NAME);
    }

    /**
     * Matches the stored name ignoring case and returns its index into MATLAB_PAPER_TYPES. It
     * returns -1 for "<custom>" or any name not in the list, and throws if no paper type is
     * stored.
     */
    public int getPaperTypeEnum()
    {
        String paperName = (String)getProperty(PROP_PAPER_NAME);
        for (int i = 0; i < MATLAB_PAPER_TYPES.length; i++) {
            if (paperName.compareToIgnoreCase(MATLAB_PAPER_TYPES[i]) == 0)
                return i;
        }
        return -1;
    }

    /**
     * Stores the name without posting fCallback. For a known name it then looks up the inch size,
     * swaps it for a non-portrait orientation, and converts it to the current units. For example,
     * "A4" in landscape with centimeter units gives 11.692913 by 8.267716 inches, which is about
     * 29.7 by 21.0 cm. A name not in the list leaves i at the array length, and the array read
     * throws.
     */
    public void setPaperType(Object source, String val)
    {
        fDoSendMcallback = false;
        setProperty(source, PROP_PAPER_NAME, val);
        fDoSendMcallback = true;

        // A custom type keeps the current size. setPaperSize relies on this early return when it
        // marks the type custom.
        if (val.equals(MATLAB_PAPERTYPE_CUSTOM))
            return;

        int i;
        for (i = 0; i < MATLAB_PAPER_TYPES.length; i++) {
            if (val.equals(MATLAB_PAPER_TYPES[i]))
                break;
        }

        double[] XY = new double[2];
        XY[0] = MATLAB_PAPER_WIDTH_ARRAY[i];
        XY[1] = MATLAB_PAPER_HEIGHT_ARRAY[i];

        String paperOrientation = getPaperOrientation();
        if (paperOrientation.equals(ORIENT_LANDSCAPE) || paperOrientation.equals(ORIENT_ROTATED)) {
            double tmp = XY[0];
            XY[0] = XY[1];
            XY[1] = tmp;
        }

        int cmUnits = UnitPos.unitsToInt(getUnits());
        double[] paperSize = convertUnits(XY[0], XY[1], 0, cmUnits);

        // setPaperSize2 is used instead of setPaperSize so the type is not reset to "<custom>".
        // Its setProperty call posts fCallback.
        setPaperSize2(this, paperSize);    // but don't lose current orientation.
    }

    /**
     * Returns a copy, so callers can change the array without touching the stored one. A missing
     * value gives a NullPointerException, which rethrowUnchecked passes on unchanged.
     */
    public double[] getPaperSize()
    {
        try {
            return (double[])((double[])getProperty(PROP_PAPER_SIZE)).clone();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Unit code 0 is the inch code throughout this class. convertUnits returns a new array, so no
     * clone is needed here.
     */
    public double[] getPaperSizeInInches()
    {
        double d[] = (double[])(double[])getProperty(PROP_PAPER_SIZE);
        String unitsStr = (String)getProperty(PROP_PAPER_UNITS);
        return convertUnits(d[0], d[1], UnitPos.unitsToInt(unitsStr), 0);
    }

    /**
     * Any explicit size makes the paper type "<custom>". setPaperType stores that name and returns
     * before it would resize anything.
     */
    public void setPaperSize(Object source, double[] val)
    {
        setPaperSize2(source, val);
        setPaperType(this, MATLAB_PAPERTYPE_CUSTOM);
    }

    /**
     * Converts from inches into the current PaperUnits before storing. The paper type therefore
     * also becomes "<custom>".
     */
    public void setPaperSizeInInches(Object source, double[] val)
    {
        String unitsStr = (String)getProperty(PROP_PAPER_UNITS);
        double paperSize[] = convertUnits(val[0], val[1], 0, UnitPos.unitsToInt(unitsStr));
        setPaperSize(source, paperSize);
    }
    private void setPaperSize2(Object source, double[] val)
    {
        // The size is stored before recentering because setFigPositionAuto reads the paper size
        // back from the table.
        setProperty(source, PROP_PAPER_SIZE, val);

        // If the PaperPosition is set to auto, then resize the paperposition in order to
        //  keep the figure size the same and recenter it on the page.
        String paperPositionMode = getPaperPositionMode();
        if (paperPositionMode.equals(POSITIONMODE_AUTO)) {
            setFigPositionAuto();
        }
    }

    public String getPaperOrientation()
    {
        return (String)getProperty(PROP_PAPER_ORIENTATION);
    }

    /**
     * The old orientation is read before it is overwritten, and it must not be null. The name is
     * stored without posting fCallback. The later size store posts it.
     */
    public void setPaperOrientation(Object source, String val)
    {
        Object paperOrientationObj = getProperty(PROP_PAPER_ORIENTATION);
        fDoSendMcallback = false;
        setProperty(source, PROP_PAPER_ORIENTATION, val);
        fDoSendMcallback = true;

        // Swap the PaperSize values, if it implies a change.
        boolean toPortrait = val.equals(ORIENT_PORTRAIT);
        boolean fromPortrait = paperOrientationObj.equals(ORIENT_PORTRAIT);
        // Only a move to or from portrait swaps the size. A portrait 8.5 by 11 page becomes 11 by
        // 8.5 in landscape. Moving between landscape and rotated keeps the size as it is.
        if (toPortrait ^ fromPortrait) {
            double[] paperSize = getPaperSize();
            double width = paperSize[0];
            double height = paperSize[1];

            paperSize[0] = height;
            paperSize[1] = width;

            setPaperSize2(this, paperSize);
        }
    }

    public double[] getPaperPosition()
    {
        try {
            return (double[])((double[])getProperty(PROP_PAPER_POSITION)).clone();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Converts the stored four-value position from the current units to inches. The copy is made
     * inside the try, so a missing or mistyped value comes out through rethrowUnchecked.
     */
    public double[] getPaperPositionInInches()
    {
        try {
            double d[] = (double[])((double[])getProperty(PROP_PAPER_POSITION)).clone();
            String unitsStr = (String)getProperty(PROP_PAPER_UNITS);
            return convertUnits(d[0], d[1], d[2], d[3], UnitPos.unitsToInt(unitsStr), 0);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public void setPaperPosition(Object source, double[] val)
    {
        setProperty(source, PROP_PAPER_POSITION, val);
    }

    /**
     * Converts an inch rectangle to the current PaperUnits and stores it. Nothing is recentered,
     * even in auto mode.
     */
    public void setPaperPositionInInches(Object source, double[] val)
    {
        String unitsStr = (String)getProperty(PROP_PAPER_UNITS);
        double paperPos[] = convertUnits(val[0], val[1], val[2], val[3], 0, UnitPos.unitsToInt(unitsStr));
        setPaperPosition(source, paperPos);
    }

    public String getUnits()
    {
        return (String)getProperty(PROP_PAPER_UNITS);
    }

    /**
     * Paper size, figure size and position are read while still in the old units, before the new
     * unit name is stored. Conversion also uses the old paper size for its bounds, because no size
     * has been rewritten yet. Going from inches to centimeters, 8.5 by 11 becomes 21.59 by 27.94.
     */
    public void setUnits(Object source, String val)
    {
        double[] paperSize = getPaperSize();
        double[] figSize = getFigSize();
        double[] paperPosition = getPaperPosition();

        int currUnits = UnitPos.unitsToInt(getUnits());
        int newUnits = UnitPos.unitsToInt(val);

        setProperty(source, PROP_PAPER_UNITS, val);

        double[] paperSizeConv = convertUnits(paperSize[0], paperSize[1], currUnits, newUnits);
        double[] figSizeConv = convertUnits(figSize[0], figSize[1], currUnits, newUnits);
        double[] paperPosConv = convertUnits(paperPosition[0], paperPosition[1], paperPosition[2], paperPosition[3], currUnits, newUnits);
        // In auto mode the first two stores each recenter the figure. The first one pairs the new
        // paper size with the unconverted figure size. The final setPaperPosition overwrites that
        // with the converted position, so this order must be kept.
        setPaperSize2(this, paperSizeConv);
        setFigSize(this, figSizeConv);
        setPaperPosition(this, paperPosConv);
    }

    public String getPaperPositionMode()
    {
        return (String)getProperty(PROP_PAPER_POSITIONMODE);
    }

    /**
     * Switching to auto recenters at once. Switching to manual leaves the current position as it
     * is.
     */
    public void setPaperPositionMode(Object source, String val)
    {
        setProperty(source, PROP_PAPER_POSITIONMODE, val);
        if (val.equals(POSITIONMODE_AUTO)) {
            setFigPositionAuto();
        }
    }

    /**
     * Centres the figure on the page using its own size. A 6 by 4 figure on an 8.5 by 11 page
     * gives [1.25, 3.5, 6, 4]. A figure larger than the paper gives negative offsets.
     */
    private void setFigPositionAuto()
    {
        double[] figSize = getFigSize();
        double[] paperSize = getPaperSize();

        double paperX = 0.5F * (paperSize[0] - figSize[0]);
        double paperY = 0.5F * (paperSize[1] - figSize[1]);

        double[] paperPosition = new double[4];
        paperPosition[0] = paperX;
        paperPosition[1] = paperY;
        paperPosition[2] = figSize[0];
        paperPosition[3] = figSize[1];
        setPaperPosition(this, paperPosition);
    }

    public double[] getFigSize()
    {
        try {
            return (double[])((double[])getProperty(PROP_FIG_SIZE)).clone();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Returns the stored figure size converted to inches. It reads the array without copying,
     * since convertUnits returns a new one.
     */
    public double[] getFigSizeInInches()
    {
        double d[] = (double[])(double[])getProperty(PROP_FIG_SIZE);
        String unitsStr = (String)getProperty(PROP_PAPER_UNITS);
        return convertUnits(d[0], d[1], UnitPos.unitsToInt(unitsStr), 0);
    }

    /**
     * In auto mode, a new figure size moves the position so the figure stays centred.
     */
    public void setFigSize(Object source, double[] val)
    {
        setProperty(source, PROP_FIG_SIZE, val);
        String paperPositionMode = getPaperPositionMode();
        if (paperPositionMode.equals(POSITIONMODE_AUTO))
            setFigPositionAuto();
    }

    /**
     * Converts an inch size to the current units and then stores it through setFigSize, so auto
     * mode still recenters.
     */
    public void setFigSizeInInches(Object source, double[] val)
    {
        String unitsStr = (String)getProperty(PROP_PAPER_UNITS);
        double d[] = convertUnits(val[0], val[1], 0, UnitPos.unitsToInt(unitsStr));
        setFigSize(source, d);
    }

    public void setFontName(Object source, String val)
    {
        setProperty(source, PROP_FONT_NAME, val);
    }

    public String getFontName()
    {
        return (String)getProperty(PROP_FONT_NAME);
    }

    public void setFontSize(Object source, Double val)
    {
        setProperty(source, PROP_FONT_SIZE, val);
    }

    public Double getFontSize()
    {
        return (Double)getProperty(PROP_FONT_SIZE);
    }

    public void setFontSizeType(Object source, String val)
    {
        setProperty(source, PROP_FONT_SIZETYPE, val);
    }

    public String getFontSizeType()
    {
        return (String)getProperty(PROP_FONT_SIZETYPE);
    }

    public void setFontAngle(Object source, String val)
    {
        setProperty(source, PROP_FONT_ANGLE, val);
    }

    public String getFontAngle()
    {
        return (String)getProperty(PROP_FONT_ANGLE);
    }

    public void setFontWeight(Object source, String val)
    {
        setProperty(source, PROP_FONT_WEIGHT, val);
    }

    public String getFontWeight()
    {
        return (String)getProperty(PROP_FONT_WEIGHT);
    }

    public void setFontColor(Object source, String val)
    {
        setProperty(source, PROP_FONT_COLOR, val);
    }

    public String getFontColor()
    {
        return (String)getProperty(PROP_FONT_COLOR);
    }

    public void setLineWidth(Object source, Double val)
    {
        setProperty(source, PROP_LINE_WIDTH, val);
    }

    public Double getLineWidth()
    {
        return (Double)getProperty(PROP_LINE_WIDTH);
    }

    public void setLineWidthType(Object source, String val)
    {
        setProperty(source, PROP_LINE_WIDTHTYPE, val);
    }

    public String getLineWidthType()
    {
        return (String)getProperty(PROP_LINE_WIDTHTYPE);
    }

    public void setLineMinWidth(Object source, Double val)
    {
        setProperty(source, PROP_LINE_MINWIDTH, val);
    }

    public Double getLineMinWidth()
    {
        return (Double)getProperty(PROP_LINE_MINWIDTH);
    }

    public void setLineStyle(Object source, String val)
    {
        setProperty(source, PROP_LINE_STYLE, val);
    }

    public String getLineStyle()
    {
        return (String)getProperty(PROP_LINE_STYLE);
    }

    public void setLineColor(Object source, String val)
    {
        setProperty(source, PROP_LINE_COLOR, val);
    }

    public String getLineColor()
    {
        return (String)getProperty(PROP_LINE_COLOR);
    }

    public String getBackgroundColor()
    {
        return (String)getProperty(PROP_BKCOLOR);
    }

    public void setBackgroundColor(Object source, String val)
    {
        setProperty(source, PROP_BKCOLOR, val);
    }

    public Double getPrintUI()
    {
        return (Double)getProperty(PROP_PRINTUI);
    }

    public void setPrintUI(Object source, Double val)
    {
        setProperty(source, PROP_PRINTUI, val);
    }

    public Double getPrintActiveX()
    {
        return (Double)getProperty(PROP_PRINTACTIVEX);
    }

    public void setPrintActiveX(Object source, Double val)
    {
        setProperty(source, PROP_PRINTACTIVEX, val);
    }

    public Double getAxesTicksLims()
    {
        return (Double)getProperty(PROP_AXES_FREEZETICKS);
    }

    /**
     * AxesFreezeLimits mirrors AxesFreezeTicks. It is put straight into the table, so it raises no
     * event and no extra callback, and it lands after the ticks event has fired.
     */
    public void setAxesTicksLims(Object source, Double val)
    {
        setProperty(source, PROP_AXES_FREEZETICKS, val);
        fHashProps.put(PROP_AXES_FREEZELIMS, val);
    }

    public String getColorScale()
    {
        return (String)getProperty(PROP_COLORSCALE);
    }

    public void setColorScale(Object source, String val)
    {
        setProperty(source, PROP_COLORSCALE, val);
    }

    public String getRenderer()
    {
        return (String)getProperty(PROP_RENDERER);
    }

    public void setRenderer(Object source, String val)
    {
        setProperty(source, PROP_RENDERER, val);
    }

    /**
     * The value can be a Double loaded from a style sheet or a String from the setter, so toString
     * covers both cases.
     */
    public String getResolution()
    {
        Object resolution = getProperty(PROP_RESOLUTION);
        return resolution == null ? null : resolution.toString();
    }

    public void setResolution(Object source, String val)
    {
        setProperty(source, PROP_RESOLUTION, val);
    }

    public String getResoulutionMode()
    {
        return (String)getProperty(PROP_RESOLUTIONMODE);
    }

    public void setResoulutionMode(Object source, String val)
    {
        setProperty(source, PROP_RESOLUTIONMODE, val);
    }

    public String getFilename()
    {
        return (String)getProperty(PROP_FILENAME);
    }

    public void setFilename(Object source, String val)
    {
        setProperty(source, PROP_FILENAME, val);
    }

    public String getDestination()
    {
        return (String)getProperty(PROP_DESTINATION);
    }

    public void setDestination(Object source, String val)
    {
        setProperty(source, PROP_DESTINATION, val);
    }

    public String getPrintDriver()
    {
        return (String)getProperty(PROP_PRINTDRIVER);
    }

    public void setPrintDriver(Object source, String val)
    {
        setProperty(source, PROP_PRINTDRIVER, val);
    }

    public String getDefPrinter()
    {
        return (String)getProperty(PROP_DEFPRINTER);
    }

    public void setDefPrinter(Object source, String val)
    {
        setProperty(source, PROP_DEFPRINTER, val);
    }

    public Double getPrinterColor()
    {
        return (Double)getProperty(PROP_PRINTER_COLOR);
    }

    public void setPrinterColor(Object source, Double val)
    {
        setProperty(source, PROP_PRINTER_COLOR, val);
    }

    public Double getNumCopies()
    {
        return (Double)getProperty(PROP_NUM_COPIES);
    }

    public void setNumCopies(Object source, Double val)
    {
        setProperty(source, PROP_NUM_COPIES, val);
    }

   /**
    * Throws any Throwable without wrapping it. At each call site T is inferred as RuntimeException
    * and the cast is erased, so checked exceptions pass through as they are. Callers write "throw
    * rethrowUnchecked(t)" to satisfy the compiler, but the method itself never returns.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
      throw (T) t;
   }
}
