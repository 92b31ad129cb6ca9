/*
 * Presents one MATLAB variable, found by name or held as an array reference, as a table of
 * formatted cell strings that an array editor can show and edit. refresh starts a MatlabWorker.
 * Named variables then go through gotStack, which checks the scope and asks for a reference, and
 * on to gotRef. References go through gotSharedDataCopy to gotRef. gotRef sorts the value by type,
 * shape and size, sets the status and table size, and asks ArrayViewLooper for text in the current
 * format; gotData splits that text into column-major cells. Edits and resizes become MATLAB
 * assignment commands or ArrayViewLooper calls.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

public class MatlabVariableData extends TableData {
    /**
     * Format ids index SUPPORTED_FORMATS directly, so setFormat accepts only 0 through 9.
     */
    public static final int FORMAT_SHORT = 0;
    public static final int FORMAT_SHORT_E = 1;
    public static final int FORMAT_SHORT_G = 2;
    public static final int FORMAT_LONG = 3;
    public static final int FORMAT_LONG_E = 4;
    public static final int FORMAT_LONG_G = 5;
    public static final int FORMAT_HEX = 6;
    public static final int FORMAT_BANK = 7;
    public static final int FORMAT_PLUS = 8;
    public static final int FORMAT_RATIONAL = 9;
    public static final int NUM_FORMATS = 10;

    private static final String DATETIMECLASS = "datetime";
    private static final String DURATIONCLASS = "duration";
    // Pseudo type ids for datetime and duration values
    public static final int mxDATETIME_CLASS = -151;
    private static final int mxDURATION_CLASS = -152;

    /**
     * Action command that gotData fires at the end of every call, whether or not any text arrived.
     */
    public static final String GOTDATA_COMPLETED = "DataBoundsChangedCompleted";

    /**
     * Any status other than STATUS_OK is set through badStatus, which also empties the table.
     */
    protected static final int STATUS_INIT = 0;
    protected static final int STATUS_OK = 1;
    protected static final int STATUS_NONEXISTENT = 2;
    protected static final int STATUS_UNSUPPORTED = 3;
    protected static final int STATUS_TOO_LARGE = 4;
    protected static final int STATUS_OUT_OF_SCOPE = 5;
    protected static final int STATUS_ERROR = 6;
    protected static final int STATUS_EMPTY = 7;
    protected static final int STATUS_NOT_2D = 8;
    protected static final int STATUS_NO_VARIABLE = 9;

    /**
     * Format names handed to ArrayViewLooper.getData by index fFormat, so their order must match
     * the FORMAT_ constants.
     */
    protected static final String[] SUPPORTED_FORMATS = new String[]
        { "short", "shorte", "shortg", "long", "longE", "longG", "hex", "bank",
            "+", "rational" };
    /**
     * 65536 elements; gotRef rejects anything larger, so a 256x257 array (65792 elements) gets
     * STATUS_TOO_LARGE.
     */
    protected static final int MAX_ELEMENTS = 64 * 1024;

    private static final int NO_INDEX = -1;
    /**
     * StringTokenizer treats each character of this separator as its own delimiter and skips empty
     * tokens, so blank lines in the text never become cells.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * A non-null name selects the named path in refresh, setData and the resize methods; null
     * selects the reference path.
     */
    private String fName;

    /**
     * Volatile because the worker reads it on the MATLAB thread while other threads read and
     * replace it.
     */
    private volatile MLArrayRef fRef;

    /**
     * Reference given by the caller and held until gotSharedDataCopy receives its copy, which
     * clears this field.
     */
    private MLArrayRef fPendingRef;

    private int fFormat;

    private int fType;

    /**
     * Displayed table size, forced to zero by badStatus; fVarWidth and fVarHeight hold the
     * variable's reported shape.
     */
    private volatile int fWidth;

    private int fHeight;

    private int fVarWidth;

    private int fVarHeight;

    /**
     * Shape from before the latest gotRef, kept so gotRef and gotData can tell an unchanged shape
     * from a new one.
     */
    private int fOldVarWidth;

    private int fOldVarHeight;

    /**
     * Stays false until the first gotData, so the first data event always reports a full size
     * change.
     */
    private boolean fFactorFixed = false;

    private String fFactor;

    /**
     * Cell strings in column-major order, fHeight per column, as getIndex expects.
     */
    private String[] fData;

    /**
     * fStack is the stack recorded by a topmost request; fCurStack is the latest one, and a
     * mismatch marks the variable out of scope.
     */
    private String fStack;

    private String fCurStack;

    private int fStatus;

    private ActionListener fActionListener;

    /**
     * Nothing is fetched until registerInterests or a setter calls refresh.
     */
    public MatlabVariableData(String name) {
        fName = name;
        fPendingRef = null;
        fRef = null;
        fFormat = FORMAT_SHORT_G;
        initialize();
    }

    /**
     * The reference stays pending until refresh has a shared copy made of it.
     */
    public MatlabVariableData(MLArrayRef ref) {
        fPendingRef = ref;
        fRef = null;
        fName = null;
        fFormat = FORMAT_SHORT_G;
        initialize();
    }

    /**
     * Both constructors clear fRef before calling this, so fType starts at 0; the name, format,
     * old shape and fFactorFixed are left alone.
     */
    private void initialize() {
        fType = fRef == null ? 0 : fRef.getType();
        fWidth = 0;
        fHeight = 0;
        fVarWidth = 0;
        fVarHeight = 0;
        fFactor = "";
        fData = null;
        fStack = null;
        fCurStack = null;
        fStatus = STATUS_INIT;
    }

    /**
     * Registers first, then refreshes to fetch the first reading.
     */
    protected void registerInterests() {
        ArrayViewLooper.register(this);
        refresh();
    }

    protected void unregisterInterests() {
        ArrayViewLooper.unregister(this);
    }

    public void addActionListener(ActionListener listener) {
        fActionListener = AWTEventMulticaster.add(fActionListener, listener);
    }

    public void removeActionListener(ActionListener listener) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, listener);
    }

    /**
     * Listeners run at once on the calling thread.
     */
    protected void fireActionEvent(String command) {
        if (fActionListener != null) {
            ActionEvent theEvent = new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, command);
            fActionListener.actionPerformed(theEvent);
        }
    }

    public int getType() {
        return fType;
    }

    public String getVariableName() {
        return fName != null ? fName : "";
    }

    /**
     * An empty name becomes null, so refresh takes the reference branches instead. The old
     * reference is disposed, because a new name needs a new one.
     */
    public void setVariableName(String name) {
        if (name != null && name.equals("")) {
            fName = null;
        } else {
            fName = name;
        }
        if (fRef != null) {
            fRef.dispose();
            fRef = null;
        }
        initialize();
        refresh();
    }

    public MLArrayRef getVariableRef() {
        return fRef;
    }

    /**
     * Switches to the reference path; the old reference is disposed and the new one waits as
     * pending until refresh copies it.
     */
    public void setVariableRef(MLArrayRef ref) {
        fName = null;
        if (fRef != null) {
            fRef.dispose();
        }
        fPendingRef = ref;
        fRef = null;
        initialize();
        refresh();
    }

    public int getFormat() {
        return fFormat;
    }

    /**
     * An id outside 0 to 9 is ignored, with no refresh.
     */
    public void setFormat(int format) {
        switch (format) {
        case FORMAT_SHORT:
        case FORMAT_SHORT_E:
        case FORMAT_SHORT_G:
        case FORMAT_LONG:
        case FORMAT_LONG_E:
        case FORMAT_LONG_G:
        case FORMAT_HEX:
        case FORMAT_BANK:
        case FORMAT_PLUS:
        case FORMAT_RATIONAL:
            fFormat = format;
            refresh();
            break;
        default:
            break;
        }
    }

    public String getFactor() {
        return fFactor;
    }

    public String getStack() {
        return fStack;
    }

    public String getCurrentStack() {
        return fCurStack;
    }

    /**
     * Column width in characters: at least 15 for type 1 and 8 otherwise, growing to the longest
     * cell plus one. A longest cell of 14 characters gives 15.
     */
    protected int getStringSize() {
        int max = fType == 1 ? 15 : 8;
        if (fData != null) {
            int length;
            for (int i = 0; i < fData.length; i++) {
                if (fData[i] != null) {
                    length = fData[i].length() + 1;
                    if (length > max) {
                        max = length;
                    }
                }
            }
        }
        return max;
    }

    protected int getStatus() {
        return fStatus;
    }

    /**
     * Returns null outside the table or before any text has arrived.
     */
    public Object getData(int i, int j) {
        int index = getIndex(i, j);
        String data = null;
        if (index != NO_INDEX && fData != null && index < fData.length) {
            data = fData[index];
        }
        return data;
    }

    public void setData(int i, int j, Object value) {
        setData(i, j, value, null);
    }

    /**
     * On the named path this builds a MATLAB assignment with 1-based subscripts. For name A and
     * cell (0,2) of a numeric type, value 5 gives "A(1,3) = 5;" with the text unquoted, so it must
     * be a valid MATLAB expression. Type 1 uses braces and a quoted string, type 4 replaces the
     * whole variable, and other types send nothing. Non-String values are ignored.
     */
    public void setData(int i, int j, Object value, ArrayView view) {
        String command = null;
        if (value instanceof String) {
            if (fName != null) {
                switch (fType) {
                case 1:
                    command = fName + "{" + (i + 1) + "," + (j + 1) + "} = '"
                        + StringUtils.quoteSingleQuotes((String)value) + "';";
                    break;
                case 3:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    command = fName + "(" + (i + 1) + "," + (j + 1) + ") = "
                        + value + ";";
                    break;
                case 4:
                    command = fName + " = '"
                        + StringUtils.quoteSingleQuotes((String)value)
                        + "';";
                    break;
                default:
                    break;
                }
                if (command != null) {
                    ArrayViewLooper.eval(command, view != null ? view.getFrame() : null);
                }
            } else if (fRef != null) {
                // The ref path takes the frame from the view when one is given.
                Object[] subscripts = new Object[2];
                // Each subscript is a one-element double array holding a 1-based index.
                double[] row = new double[1];
                double[] col = new double[1];

                row[0] = i + 1;
                col[0] = j + 1;
                subscripts[0] = row;
                subscripts[1] = col;
                // Datetime text is wrapped in a datetime('...') call before it is sent; duration
                // edits are refused with an error dialog.
                if (fType == mxDATETIME_CLASS) {
                    String temp = "datetime('" + StringUtils.quoteSingleQuotes((String)value) + "')";
                    temp = temp.trim();
                    ArrayViewLooper.setValue(fRef, subscripts, temp, this, view != null ? view.getFrame() : null);
                } else if (fType == mxDURATION_CLASS) {
                    if (view != null) {
                        view.showErrorDialog(ArrayViewUtils.getResource("alert.DurationEdit"));
                    }
                } else {
                    ArrayViewLooper.setValue(fRef, subscripts, (String)value, this, view != null ? view.getFrame() : null);

                }
            }
        }
    }

    /**
     * Does nothing; setWidth, setHeight and the row and column methods below also do nothing,
     * since the table size follows the variable and changes only through setVarWidth and
     * setVarHeight.
     */
    public void setPort(Object thePort, int orientation, int x, int y, int mask) {
    }

    @Override
    public int getWidth() {
        return fWidth;
    }

    public void setWidth(int width) {
    }

    protected int getVarWidth() {
        return fVarWidth;
    }

    /**
     * On the named path, growing fills new columns with an empty value and shrinking deletes the
     * trailing ones. With fVarWidth 3 and name A, 5 gives "A(:,end+1:5) = 0;", 2 gives
     * "A(:,2+1:end) = [];", and 3 sends nothing. The reference path calls view.getFrame(), so it
     * needs a non-null view.
     */
    protected void setVarWidth(int varWidth, ArrayView view) {
        if (fName != null) {
            String command = null;
            String empty = null;
            switch (fType) {
            case 1:
                empty = "{''}";
                break;
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                empty = "0";
                break;
            default:
                break;
            }
            if (empty != null) {
                if (varWidth > fVarWidth) {
                    command = fName + "(:,end+1:" + varWidth + ") = " + empty
                        + ";";
                } else if (varWidth < fVarWidth) {
                    command = fName + "(:," + varWidth + "+1:end) = [];";
                }
            }
            if (command != null) {
                // The table takes the requested width at once, without waiting for a fresh
                // reading.
                fVarWidth = varWidth;
                ArrayViewLooper.eval(command, null);
                fWidth = fVarWidth;
                fireDataEvent(new TableDataEvent(fWidth, fHeight));
            }
        } else if (fRef != null) {
            ArrayViewLooper.setVarWidth(fRef, varWidth, this, view.getFrame());
        }
    }

    @Override
    public int getHeight() {
        return fHeight;
    }

    public void setHeight(int height) {
    }

    protected int getVarHeight() {
        return fVarHeight;
    }

    /**
     * Row version of setVarWidth: with fVarHeight 2 and name A, 4 gives "A(end+1:4,:) = 0;". The
     * reference path likewise needs a non-null view.
     */
    protected void setVarHeight(int varHeight, ArrayView view) {
        if (fName != null) {
            String command = null;
            String empty = null;
            switch (fType) {
            case 1:
                empty = "{''}";
                break;
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                empty = "0";
                break;
            default:
                break;
            }
            if (empty != null) {
                if (varHeight > fVarHeight) {
                    command = fName + "(end+1:" + varHeight + ",:) = " + empty
                        + ";";
                } else if (varHeight < fVarHeight) {
                    command = fName + "(" + varHeight + "+1:end,:) = [];";
                }
            }
            if (command != null) {
                fVarHeight = varHeight;
                ArrayViewLooper.eval(command, null);
                fHeight = fVarHeight;
                fireDataEvent(new TableDataEvent(fWidth, fHeight));
            }
        } else if (fRef != null) {
            ArrayViewLooper.setVarHeight(fRef, varHeight, this, view.getFrame());
        }
    }

    public void addRows(int i, int count) {
    }

    public void addColumns(int j, int count) {
    }

    public void removeRows(int i, int count) {
    }

    public void removeColumns(int j, int count) {
    }

    /**
     * A topmost call records the stack it gets as the reference stack. If the latest stack
     * differs, the variable is out of scope and the table is emptied; otherwise a reference for
     * fName is requested. The stack must be non-null.
     */
    protected void gotStack(String stack, boolean topmost) {
        if (topmost) {
            fStack = stack;
        }
        fCurStack = stack;
        if (!fCurStack.equals(fStack)) {
            badStatus(STATUS_OUT_OF_SCOPE);
            fireDataEvent(new TableDataEvent(fWidth, fHeight));
        } else {
            ArrayViewLooper.getRef(this, fName);
        }
    }

    /**
     * A null copy ends in STATUS_ERROR; a good one is checked by gotRef without being disposed.
     */
    protected void gotSharedDataCopy(MLArrayRef ref) {
        fPendingRef = null;
        if (ref != null) {
            fRef = ref;
            gotRef(fRef, true, false);
        } else {
            fRef = null;
            badStatus(STATUS_ERROR);
            fireDataEvent(new TableDataEvent(fWidth, fHeight));
        }
    }

    /**
     * free says whether this method may dispose ref. dispose stays true while no data request is
     * made, and then the event is fired here; when text is requested, gotData fires the event
     * instead.
     */
    protected void gotRef(MLArrayRef ref, boolean okStack, boolean free) {
        boolean dispose = true;
        int status;
        boolean resize = true;

        fOldVarWidth = fVarWidth;
        fOldVarHeight = fVarHeight;

        fVarWidth = 0;
        fVarHeight = 0;

        if (ref != null) {
            fType = ref.getType();
            fVarWidth = ref.getN();
            fVarHeight = ref.getM();

            // An unchanged shape allows the narrower cell-range event instead of a full size
            // change.
            if ((fVarHeight == fOldVarHeight) && (fVarWidth == fOldVarWidth)) {
                resize = false;
            }

            // Sparse arrays are never shown.
            if (ref.isSparse()) {
                    badStatus(STATUS_UNSUPPORTED);
                    if (free) {
                        ref.dispose();
                    }
            } else {
                switch (fType) {
                case 3:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 1:
                    // Only 2-D values pass. Zero elements give STATUS_EMPTY, and more than
                    // MAX_ELEMENTS give STATUS_TOO_LARGE.
                    if (ref.getNDimensions() != 2) {
                        badStatus(STATUS_NOT_2D);
                        break;
                    } else {
                        int elements = ref.getM() * ref.getN();
                        status = STATUS_OK;
                        if (elements == 0) {
                            status = STATUS_EMPTY;
                        } else if (elements > MAX_ELEMENTS) {
                            status = STATUS_TOO_LARGE;
                        }
                        if (status == STATUS_OK) {
                            fStatus = STATUS_OK;
                            fWidth = ref.getN();
                            fHeight = ref.getM();
                        } else {
                            badStatus(status);
                        }
                    }
                    break;
                // Only a single-row type 4 value is shown, as one 1x1 cell.
                case 4:
                    if (ref.getNDimensions() != 2) {
                        badStatus(STATUS_NOT_2D);
                    } else if (ref.getM() != 1) {
                        badStatus(STATUS_UNSUPPORTED);
                    } else {
                        fStatus = STATUS_OK;
                        fWidth = 1;
                        fHeight = 1;
                    }
                    break;
                default:
                    // Possibly user-defined
                    try {
                        String theClass = (String)Matlab
                            .mtFeval("class", new Object[] { ref }, 1);
                        if (DATETIMECLASS.equals(theClass)
                            || DURATIONCLASS.equals(theClass)) {
                            double[] dims = (double[])Matlab.mtFeval("size", new Object[] { ref }, 1);
                            fWidth = (int)dims[1];
                            fHeight = (int)dims[0];
                            fVarWidth = (int)dims[1];
                            fVarHeight = (int)dims[0];
                            fStatus = STATUS_OK;
                            if (DATETIMECLASS.equals(theClass)) {
                                fType = mxDATETIME_CLASS;
                            } else if (DURATIONCLASS.equals(theClass)) {
                                fType = mxDURATION_CLASS;
                            }
                        }
                    } catch (Exception e) {
                        Log.log(e.toString());
                    }
                    // Any class other than datetime or duration, and any failed lookup, ends as
                    // unsupported.
                    if (fType != mxDURATION_CLASS && fType != mxDATETIME_CLASS) {
                        badStatus(STATUS_UNSUPPORTED);
                    }
                    break;
                }
                // An empty size drops old strings so none of them show.
                if (fWidth == 0 || fHeight == 0) {
                    fData = null;
                }
                // Text is requested only for a value that passed every check.
                if (fStatus == STATUS_OK) {
                    ArrayViewLooper.getData(this, ref, SUPPORTED_FORMATS[fFormat], free);
                    dispose = false;
                } else if (free) {
                    ref.dispose();
                }
            }
        } else if (okStack) {
            badStatus(STATUS_UNSUPPORTED);
        } else {
            badStatus(STATUS_NONEXISTENT);
        }
        if (dispose) {
            if (resize) {
                fireDataEvent(new TableDataEvent(fWidth, fHeight));
            } else {
                fireDataEvent(new TableDataEvent(0, 0, fWidth, fHeight));
            }
        }
    }

    /**
     * Splits the text into lines and stores them in order into fData, whose length is
     * fWidth*fHeight. The array is reused when its length still fits. Extra lines are dropped, and
     * missing lines leave their entries untouched.
     */
    protected void gotData(String data) {
        String theString;
        boolean okStack = true;
        if (data != null) {
            int count = fWidth * fHeight;
            // Here okStack is true when the shape changed since the previous reading: 3x4 before
            // and 3x4 now gives false.
            okStack = !(fWidth == fOldVarWidth && fHeight == fOldVarHeight);

            if (fData == null || fData.length != count) {
                fData = new String[count];
            }

            switch (fType) {
            case mxDATETIME_CLASS:
            case mxDURATION_CLASS:
                fFactor = "";
                StringTokenizer tokenizer2 = new StringTokenizer(data, NEWLINE);
                count = 0;
                while (tokenizer2.hasMoreTokens() && count < fData.length) {
                    theString = tokenizer2.nextToken();
                    fData[count++] = theString.trim();
                }
                break;
            // Drops the last character of each line, so "abcd" becomes "abcd" minus one, "abc";
            // tokens are never empty, so substring never gets a negative length.
            case 1:
                fFactor = "";
                StringTokenizer tokenizer1 = new StringTokenizer(data, NEWLINE);
                count = 0;
                while (tokenizer1.hasMoreTokens() && count < fData.length) {
                    theString = tokenizer1.nextToken();
                    fData[count++] = theString.substring(0,
                        theString.length() - 1);
                }
                break;
            // Numeric lines are compacted, so "   1.5000    2" becomes "1.5000 2".
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                count = 0;
                boolean firstLine = true;
                StringTokenizer tokenizer = new StringTokenizer(data, NEWLINE);
                while (tokenizer.hasMoreTokens() && count < fData.length) {
                    theString = tokenizer.nextToken();
                    if (firstLine) {
                        // A first line ending in '*' holds the common scale
                        // factor rather than an element.
                        if (theString.endsWith("*")) {
                            fFactor = theString.trim();
                        } else {
                            fFactor = "";
                            fData[count++] = compact(theString);
                        }
                        firstLine = false;
                    } else {
                        fData[count++] = compact(theString);
                    }
                }
                break;
            // Only the first line is kept, in the single cell.
            case 4:
                fFactor = "";
                tokenizer = new StringTokenizer(data, NEWLINE);
                if (tokenizer.hasMoreTokens()) {
                    fData[0] = tokenizer.nextToken();
                }

                break;
            default:
                break;
            }
        } else {
            if (fType == 1) {
                badStatus(STATUS_UNSUPPORTED);
            } else if (fType == 4) {
                badStatus(STATUS_UNSUPPORTED);
            } else {
                badStatus(STATUS_ERROR);
            }
        }

        // If we couldn't just tweak data but had to construct a
        // new data array then the viewport can not optimize
        // repaint.
        if (okStack || fFactorFixed == false) {
            fireDataEvent(new TableDataEvent(fWidth, fHeight));
        } else {
            fireDataEvent(new TableDataEvent(0, 0, fWidth, fHeight));
        }
        // After the first batch, later batches with an unchanged shape fire the narrower
        // cell-range event.
        fFactorFixed = true;
        fireActionEvent(GOTDATA_COMPLETED);
    }

    /**
     * On the named path, Integer.MIN_VALUE starts a stack check that is not topmost; any other
     * value reads the reference again unless the variable is out of scope. The reference path
     * ignores interests.
     */
    protected void gotInterest(int interest) {
        if (fName != null) {
            switch (interest) {
            case Integer.MIN_VALUE:
                ArrayViewLooper.getStack(this, false);
                break;
            default:
                if (fStatus != STATUS_OUT_OF_SCOPE) {
                    ArrayViewLooper.getRef(this, fName);
                }
                break;
            }
        }
    }

    /**
     * Picks the work on the MATLAB thread. A name asks for the stack, marked topmost only while
     * none has been recorded, so the first stack becomes the reference. If there is nothing to
     * show, the event thread sets STATUS_NO_VARIABLE.
     */
    private void refresh() {
        MatlabWorker<Boolean> worker = new MatlabWorker<Boolean>() {

            @Override
            public Boolean runOnMatlabThread() {
                if (fName != null) {
                    ArrayViewLooper.getStack(MatlabVariableData.this, fCurStack == null);
                } else if (fPendingRef != null) {
                    ArrayViewLooper.getSharedDataCopy(MatlabVariableData.this, fPendingRef);
                } else if (fRef != null) {
                    // An existing reference is checked again directly with free false, since this
                    // object keeps it.
                    gotRef(fRef, true, false);
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void runOnAWTEventDispatchThread(Boolean ok) {
                if (!ok) {
                    badStatus(STATUS_NO_VARIABLE);
                    fireDataEvent(new TableDataEvent(fWidth, fHeight));
                }
            }
        };
        worker.start();
    }

    /**
     * Joins space-separated tokens with single spaces; an empty or all-space input has no tokens
     * and is returned unchanged.
     */
    private static String compact(String input) {
        StringTokenizer tokenizer = new StringTokenizer(input, " ");
        int i = 0;
        String result = input;
        while (tokenizer.hasMoreTokens()) {
            if (i == 0) {
                result = tokenizer.nextToken();
            } else {
                result = result + " " + tokenizer.nextToken();
            }
            i++;
        }
        return result;
    }

    /**
     * Resets the table to empty; callers fire their own data event.
     */
    private void badStatus(int status) {
        fStatus = status;
        fData = null;
        fFactor = "";
        fWidth = 0;
        fHeight = 0;
    }

    /**
     * Column-major index: with fHeight 3, cell (1,2) maps to 2*3+1 = 7; cells outside the table
     * give NO_INDEX.
     */
    private int getIndex(int i, int j) {
        int index = NO_INDEX;
        if (i >= 0 && i < fHeight && j >= 0 && j < fWidth) {
            index = j * fHeight + i;
        }
        return index;
    }
}
