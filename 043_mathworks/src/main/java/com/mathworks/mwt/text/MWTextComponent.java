/*
 * Combines a text model and a view created from it into a bevelled AWT container, and hands most
 * text, selection, color, font and scrolling calls to one or the other. Focus, key, mouse and
 * motion listeners are attached lazily. The first registration installs one internal adapter on
 * the view, or on the model for text listeners. Each adapter re-issues events with this component
 * as their source to an AWTEventMulticaster chain, and the last removal detaches it. Printing runs
 * on a new thread: PrintProc obtains a printer request and job, then PrintHandler lays out the
 * header, line numbers and tab-expanded, optionally wrapped text. Each print call continues where
 * the previous one stopped, whatever pageIndex it receives.
 */
package com.mathworks.mwt.text;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.print.MWPrintable;
import com.mathworks.mwt.print.MWPrinterJob;
import com.mathworks.mwt.print.MWPrinterJobFactory;
import com.mathworks.mwt.print.MWPrinterRequest;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Declared abstract although none of its shown methods is abstract, so only a subclass can be
 * instantiated, as the Test harness does with MWTextComponentTest.
 */
public abstract class MWTextComponent extends MWContainer {
  /**
   * Governs two things that must stay in step: getBorderWidth reserves insets for the bevel and
   * paint draws it.
   */
  private boolean fBevelOn;
  private MWTextModel fModel;
  private MWTextView fView;
  /**
   * Cleared only while setText runs; TextComponentTextListener checks it so that programmatic
   * replacement does not reach text listeners.
   */
  private boolean fTextChangeOn;
  /**
   * Kept here as well as in the model because PrintHandler reads it to keep a line ending in '\r'
   * on the same printed row as the next line.
   */
  private boolean fCRMode;
  /**
   * A null multicaster means no external listener of that kind, and it is also the only record
   * that the matching adapter is detached from the view or model.
   */
  private FocusListener fFocusMulticaster;
  private KeyListener fKeyMulticaster;
  private MouseListener fMouseMulticaster;
  private MouseMotionListener fMouseMotionMulticaster;
  private TextListener fTextMulticaster;
  /**
   * Internal adapters, created on first use and reused across every attach and detach, so remove
   * calls on the view or model get the same instance that was added.
   */
  private FocusListener fFocusListener;
  private KeyListener fKeyListener;
  private MouseListener fMouseListener;
  private MouseMotionListener fMouseMotionListener;
  private MWTextListener fTextListener;
  /**
   * Mirror of the undo listeners registered on the model, kept only so setModel can move them to a
   * replacement model.
   */
  private Vector fUndoListeners = new Vector();
  /**
   * The low bits are independent flags that may be combined; PRINT_HEADER with no higher bits set
   * gets default styles from the Frame and five-argument printDocument overloads.
   */
  public static final int PRINT_HEADER = 1;
  public static final int PRINT_COLOR = 2;
  public static final int PRINT_LINE_NUMBERS = 4;
  public static final int PRINT_LINE_WRAP = 8;
  public static final int PRINT_NUMBER_FROM_ZERO = 16;
  public static final int PRINT_LINE_NUMBER_END = 32;
  /**
   * Header styles are values inside HEADER_STYLE_MASK, not single bits: PRINT_HEADER3_STYLE equals
   * PRINT_HEADER1_STYLE plus PRINT_HEADER2_STYLE, so the code masks first and compares with ==.
   */
  public static final int PRINT_HEADER1_STYLE = 1048576;
  public static final int PRINT_HEADER2_STYLE = 2097152;
  public static final int PRINT_HEADER3_STYLE = 3145728;
  public static final int PRINT_HEADER4_STYLE = 4194304;
  /**
   * Border choices are values inside BORDER_MASK and are compared after masking in setupHeader and
   * drawHeader.
   */
  public static final int PRINT_SINGLE_LINE = 16777216;
  public static final int PRINT_DOUBLE_LINE = 33554432;
  public static final int PRINT_BOX = 50331648;
  public static final int PRINT_SHADED_BOX = 67108864;
  public static final int PRINT_BORDER_NONE = 83886080;
  /**
   * Page number styles are values inside PAGE_NUMBER_MASK; styles 2 and 3 need a total page count,
   * and style 1 does not.
   */
  public static final int PRINT_PAGENUM1_STYLE = 268435456;
  public static final int PRINT_PAGENUM2_STYLE = 536870912;
  public static final int PRINT_PAGENUM3_STYLE = 805306368;
  public static final int HEADER_STYLE_MASK = 15728640;
  public static final int BORDER_MASK = 251658240;
  public static final int PAGE_NUMBER_MASK = -268435456;
  /**
   * Covers the upper 16 bits, which hold all three style fields, so a zero result means no header,
   * border or page number style was chosen.
   */
  private static final int HEADER_MASK = -65536;
  public static final int SCROLLBAR_NEVER = 1;
  public static final int SCROLLBAR_ALWAYS = 2;
  /**
   * Printed after the last line number when PRINT_LINE_NUMBER_END is set; its length of three also
   * sets the minimum digit width of the number column.
   */
  private static final String END_STR = "end";

  public MWTextComponent() {
    this("");
  }

  /**
   * The model is set up before the view is created from it, so the view starts out with the
   * initial text and four-space tabs. The view is the only child and fills the center of the
   * BorderLayout, inside the insets from getInsets.
   */
  public MWTextComponent(String text) {
    fBevelOn = true;
    fTextChangeOn = true;
    fCRMode = false;
    fModel = new MWTextModel();
    fModel.setSpacesPerTab(4);
    fModel.setText(text);
    fView = fModel.createNewView();
    // The view switches to window colors only when PlatformInfo.getAppearance() returns 1;
    // otherwise it keeps its default color mode.
    if (PlatformInfo.getAppearance() == 1) {
      fView.setColorMode(MWTextView.WINDOW_COLORS);
    }
    setLayout(new BorderLayout());
    add(fView, "Center");
  }

  /**
   * Moves listeners before swapping models: the text adapter only when at least one text listener
   * is registered, and every undo listener recorded in fUndoListeners. Listeners added directly on
   * the old model stay there. The view is pointed at the new model last.
   */
  public void setModel(MWTextModel model) {
    if (fTextMulticaster != null) {
      fModel.removeTextListener(fTextListener);
      model.addTextListener(fTextListener);
    }
    for (int i = 0; i < fUndoListeners.size(); i++) {
      UndoListener undoListener = (UndoListener) fUndoListeners.elementAt(i);
      fModel.removeUndoListener(undoListener);
      model.addUndoListener(undoListener);
    }
    fModel = model;
    fView.setModel(model);
  }

  public boolean isBevelOn() {
    return fBevelOn;
  }

  /**
   * Invalidates only on a real change, because the bevel changes the insets and with them the area
   * the view is laid out in.
   */
  public void setBevelOn(boolean bevelOn) {
    if (bevelOn != fBevelOn) {
      fBevelOn = bevelOn;
      invalidate();
    }
  }

  /**
   * Stored locally for printing and also passed on to the model.
   */
  public void setCRMode(boolean crMode) {
    fCRMode = crMode;
    fModel.setCRMode(crMode);
  }

  /**
   * A null text is treated as empty. The flag is cleared around the model update and restored in
   * finally, so text-change events the model raises during the call are not forwarded, and
   * forwarding resumes even if the model throws.
   */
  public void setText(String text) {
    try {
      if (text == null)
        text = "";
      fTextChangeOn = false;
      fModel.setText(text);
    } finally {
      fTextChangeOn = true;
    }
  }

  public String getText() {
    return fModel.getText();
  }

  public String getSelText() {
    return fView.getSelText();
  }

  public int getSelStart() {
    return fView.getSelStart();
  }

  public int getSelEnd() {
    return fView.getSelEnd();
  }

  public void setSel(int start, int end) {
    fView.setSel(start, end);
  }

  public void selectAll() {
    fView.bufferSelect();
  }

  /**
   * The caret is reported as the selection end; setCaretPosition collapses the selection to that
   * single position.
   */
  public int getCaretPosition() {
    return getSelEnd();
  }

  public void setCaretPosition(int position) {
    setSel(position, position);
  }

  /**
   * Passes the event straight to the view, which does the processing.
   */
  public void dispatchTextComponentEvent(AWTEvent event) {
    fView.dispatchTextComponentEvent(event);
  }

  /**
   * Attaches the adapter to the view only on the transition from no listeners to one; later
   * additions just extend the chain. Listeners therefore see events whose source is this
   * component, not the view.
   */
  public void addFocusListener(FocusListener listener) {
    if (fFocusMulticaster == null) {
      if (fFocusListener == null)
        fFocusListener = new TextComponentFocusListener();
      fView.addFocusListener(fFocusListener);
    }
    fFocusMulticaster = AWTEventMulticaster.add(fFocusMulticaster, listener);
  }

  /**
   * Detaches the adapter once the chain becomes empty, so the view stops delivering focus events
   * here.
   */
  public void removeFocusListener(FocusListener listener) {
    fFocusMulticaster = AWTEventMulticaster.remove(fFocusMulticaster, listener);
    if (fFocusMulticaster == null)
      fView.removeFocusListener(fFocusListener);
  }

  /**
   * Same attach-on-first, detach-on-last pattern as focus listeners, applied to key events from
   * the view.
   */
  public void addKeyListener(KeyListener listener) {
    if (fKeyMulticaster == null) {
      if (fKeyListener == null)
        fKeyListener = new TextComponentKeyListener();
      fView.addKeyListener(fKeyListener);
    }
    fKeyMulticaster = AWTEventMulticaster.add(fKeyMulticaster, listener);
  }

  public void removeKeyListener(KeyListener listener) {
    fKeyMulticaster = AWTEventMulticaster.remove(fKeyMulticaster, listener);
    if (fKeyMulticaster == null)
      fView.removeKeyListener(fKeyListener);
  }

  /**
   * Same pattern for mouse events from the view.
   */
  public void addMouseListener(MouseListener listener) {
    if (fMouseMulticaster == null) {
      if (fMouseListener == null)
        fMouseListener = new TextComponentMouseListener();
      fView.addMouseListener(fMouseListener);
    }
    fMouseMulticaster = AWTEventMulticaster.add(fMouseMulticaster, listener);
  }

  public void removeMouseListener(MouseListener listener) {
    fMouseMulticaster = AWTEventMulticaster.remove(fMouseMulticaster, listener);
    if (fMouseMulticaster == null)
      fView.removeMouseListener(fMouseListener);
  }

  /**
   * Same pattern for mouse motion events from the view.
   */
  public void addMouseMotionListener(MouseMotionListener listener) {
    if (fMouseMotionMulticaster == null) {
      if (fMouseMotionListener == null)
        fMouseMotionListener = new TextComponentMouseMotionListener();
      fView.addMouseMotionListener(fMouseMotionListener);
    }
    fMouseMotionMulticaster = AWTEventMulticaster.add(fMouseMotionMulticaster, listener);
  }

  public void removeMouseMotionListener(MouseMotionListener listener) {
    fMouseMotionMulticaster = AWTEventMulticaster.remove(fMouseMotionMulticaster, listener);
    if (fMouseMotionMulticaster == null)
      fView.removeMouseMotionListener(fMouseMotionListener);
  }

  /**
   * Unlike the other listener kinds, this adapter goes on the model. setModel uses a non-null
   * fTextMulticaster as the sign that it must move the adapter.
   */
  public void addTextListener(TextListener listener) {
    if (fTextMulticaster == null) {
      if (fTextListener == null)
        fTextListener = new TextComponentTextListener();
      fModel.addTextListener(fTextListener);
    }
    fTextMulticaster = AWTEventMulticaster.add(fTextMulticaster, listener);
  }

  public void removeTextListener(TextListener listener) {
    fTextMulticaster = AWTEventMulticaster.remove(fTextMulticaster, listener);
    if (fTextMulticaster == null)
      fModel.removeTextListener(fTextListener);
  }

  /**
   * Registers on the current model and records the listener for setModel; adding the same listener
   * twice adds two Vector entries.
   */
  public void addUndoListener(UndoListener listener) {
    fModel.addUndoListener(listener);
    fUndoListeners.addElement(listener);
  }

  public void removeUndoListener(UndoListener listener) {
    fModel.removeUndoListener(listener);
    fUndoListeners.removeElement(listener);
  }

  public void setCursor(Cursor cursor) {
    fView.setCursor(cursor);
  }

  public boolean isEditable() {
    return fModel.isEditable();
  }

  /**
   * Acts only on a real change. When PlatformInfo.getPlatform() equals PlatformInfo.WINDOWS, the
   * background is re-synced from the view through the overridden setBackground and repainted.
   */
  public void setEditable(boolean editable) {
    if (editable != fModel.isEditable()) {
      fModel.setEditable(editable);
      if (PlatformInfo.getPlatform() == PlatformInfo.WINDOWS) {
        setBackground(fView.getBackground());
        repaint();
      }
    }
  }

  /**
   * Enables the container and the view together, then copies the view's background back so the
   * bevel area matches it.
   */
  public void setEnabled(boolean enabled) {
    if (enabled != isEnabled()) {
      super.setEnabled(enabled);
      fView.setEnabled(enabled);
      setBackground(fView.getBackground());
      repaint();
    }
  }

  /**
   * Same background re-sync as setEnabled, done only when the setting changes.
   */
  public void setDimBGWhenNotEditable(boolean dim) {
    if (dim != fView.getDimBGWhenNotEditable()) {
      fView.setDimBGWhenNotEditable(dim);
      setBackground(fView.getBackground());
      repaint();
    }
  }

  public void setDimBGWhenDisabled(boolean dim) {
    if (dim != fView.getDimBGWhenDisabled()) {
      fView.setDimBGWhenDisabled(dim);
      setBackground(fView.getBackground());
      repaint();
    }
  }

  /**
   * Only the view is affected, so there is no background re-sync or repaint here.
   */
  public void setDimFGWhenDisabled(boolean dim) {
    fView.setDimFGWhenDisabled(dim);
  }

  /**
   * Overridden so the container and the view always share a background; the dimming setters call
   * this with the view's own color.
   */
  public void setBackground(Color color) {
    super.setBackground(color);
    fView.setBackground(color);
  }

  public void setForeground(Color color) {
    super.setForeground(color);
    fView.setForeground(color);
  }

  public MWTextModel getModel() {
    return fModel;
  }

  public MWTextView getView() {
    return fView;
  }

  /**
   * Rejects null up front; the font becomes the model's default font, which PrintHandler also uses
   * when printDocument gets no body font.
   */
  public void setFont(Font font) {
    if (font == null)
      throw new IllegalArgumentException("Null font not allowed for MWTextComponent");
    super.setFont(font);
    fModel.setDefaultFont(font);
  }

  public int getGutterWidth() {
    return fView.getGutterWidth();
  }

  public void setGutterWidth(int width) {
    fView.setGutterWidth(width);
  }

  public int getVScrollStyle() {
    return fView.getVScrollStyle();
  }

  public void setVScrollStyle(int style) {
    fView.setVScrollStyle(style);
  }

  public int getHScrollStyle() {
    return fView.getHScrollStyle();
  }

  public void setHScrollStyle(int style) {
    fView.setHScrollStyle(style);
  }

  public MWKeyMap getKeyMap() {
    return fView.getKeyMap();
  }

  public void setKeyMap(MWKeyMap keyMap) {
    fView.setKeyMap(keyMap);
  }

  /**
   * Two pixels for the bevel, one when PlatformInfo.useWindowsXPAppearance() is true, and none
   * when the bevel is off.
   */
  protected int getBorderWidth() {
    if (fBevelOn)
      return (PlatformInfo.useWindowsXPAppearance()) ? 1 : 2;
    return 0;
  }

  /**
   * Equal insets on all four sides keep the view from covering the bevel painted by paint.
   */
  public Insets getInsets() {
    int borderWidth = getBorderWidth();
    return new Insets(borderWidth, borderWidth, borderWidth, borderWidth);
  }

  /**
   * Skips the background clearing of the default update and paints directly.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * The bevel is drawn across the whole component first, then super.paint draws the view inside
   * the insets.
   */
  public void paint(Graphics g) {
    if (fBevelOn) {
      Dimension size = getSize();
      Decorations.drawBevelFrame(g, 0, 0, size.width, size.height);
    }
    super.paint(g);
  }

  /**
   * Focus is requested on the view, the only child, rather than on this container.
   */
  public void requestFocus() {
    fView.requestFocus();
  }

  public boolean isFocusTraversable() {
    return fView.isFocusTraversable();
  }

  /**
   * Prints on a separate thread, so this returns at once. Example: options PRINT_HEADER |
   * PRINT_BOX already has a bit under HEADER_MASK, so no defaults are added, and the header style
   * and page number style stay zero.
   */
  public void printDocument(Frame frame, String title, int options, MWStyle[] styles, Range range, Font[] fonts) {
    // a header without any style bits gets the default header, border and page number styles
    if (((options & PRINT_HEADER) != 0) && ((options & HEADER_MASK) == 0))
      options |= PRINT_PAGENUM1_STYLE | PRINT_DOUBLE_LINE | PRINT_HEADER2_STYLE;
    // The frame goes to PrintProc so the print request is parented to it; no completion callback
    // is passed.
    new Thread(new PrintProc(frame, title, options, styles, range, fonts, null)).start();
  }

  /**
   * Applies the same default as the Frame overload. The six-argument overload applies no default.
   */
  public void printDocument(String title, int options, MWStyle[] styles, Range range, Font[] fonts) {
    if (((options & PRINT_HEADER) != 0) && ((options & HEADER_MASK) == 0))
      options |= PRINT_PAGENUM1_STYLE | PRINT_DOUBLE_LINE | PRINT_HEADER2_STYLE;
    // Goes through the six-argument overload without a completion callback.
    printDocument(title, options, styles, range, fonts, null);
  }

  /**
   * No default styles are applied here. doneProc runs on the print thread after printing, and only
   * if a printer job was obtained.
   */
  public void printDocument(String title, int options, MWStyle[] styles, Range range, Font[] fonts, Runnable doneProc) {
    new Thread(new PrintProc(title, options, styles, range, fonts, doneProc)).start();
  }

  /**
   * Opens the Test frame so the component can be tried out by hand.
   */
  public static void main(String[] args) {
    new Test();
  }

  /**
   * Runnable executed on the print thread. It normalizes the range, obtains a printer request and
   * job, and hands the job a PrintHandler, which reads the enclosing component's model when it is
   * built.
   */
  private class PrintProc implements Runnable
  {
    String fTitle;
    int fOptions;
    MWStyle[] fStyles;
    Font[] fFonts;
    Range fSel;
    Runnable fDoneProc;
    private Frame fParentFrame;

    public PrintProc(String title, int options, MWStyle[] styles, Range range, Font[] fonts, Runnable doneProc)
    {
      fTitle = title;
      fOptions = options;
      fStyles = styles;
      // A null range means the whole document; otherwise a clone of the range is kept.
      if (range != null)
        fSel = ((Range)range.clone());
      fFonts = fonts;
      fDoneProc = doneProc;
    }

    /**
     * Same as the six-argument form, plus a frame to parent the request to instead of the one from
     * getFrame.
     */
    public PrintProc(Frame parentFrame, String title, int options, MWStyle[] styles, Range range, Font[] fonts, Runnable doneProc)
    {
      this(title, options, styles, range, fonts, doneProc);
      fParentFrame = parentFrame;
    }

    public void run()
    {
      // A null title is replaced by an empty string before it reaches the request and the header.
      if (fTitle == null)
        fTitle = "";
      // An empty range becomes null, which tells the request that no selection is available.
      // Otherwise start and end are reordered so start is the smaller; a range from 40 back to 12
      // becomes start 12 and end 40.
      if (fSel != null)
      {
        int min = fSel.getMin();
        int max = fSel.getMax();

        if (min == max)
          fSel = null;
        else {
          fSel.setStart(min);
          fSel.setEnd(max);
        }
      }

      MWPrinterRequest request;
      // The third argument offers selection printing only when a non-empty range is still present.
      if (fParentFrame != null)
        request = new MWPrinterRequest(fParentFrame, fTitle, fSel != null);
      else {
        request = new MWPrinterRequest(getFrame(), fTitle, fSel != null);
      }

      // A null job leaves the document unprinted and doneProc not run.
      MWPrinterJob printerJob = MWPrinterJobFactory.getMWPrinterJobText(request);
      if (printerJob != null) {
        // If selection printing was offered but not chosen in the request, the whole document is
        // printed.
        if (!request.getPrintSelection())
          fSel = null;
        printerJob.setMWPrintable(new PrintHandler(fTitle, fOptions, fStyles, fSel, fFonts));
        // doneProc runs after printerJob.print returns.
        printerJob.print();
        if (fDoneProc != null)
          fDoneProc.run();
      }
    }
  }

  /**
   * Lays out the document onto pages for MWPrinterJob. Each print call continues from
   * fPrinterLineCounter and fStart, so pageIndex only feeds the page number. When PRINT_LINE_WRAP
   * is set, long lines are wrapped and each wrap is marked. Style runs are printed in color or as
   * bold and italic.
   */
  private class PrintHandler
    implements MWPrintable
  {
    /**
     * Index of the next model line to print; it advances once a line, including all its wrapped
     * rows, is done.
     */
    private int fPrinterLineCounter;
    /**
     * Scratch buffer for one tab-expanded run; expandTabs stops at its 256 characters, so text
     * beyond that on a line is not printed.
     */
    private char[] fPrintBuffer;
    private String fPrintTitle;
    /**
     * Exclusive upper bound for fPrinterLineCounter: the document's line count, or one past the
     * line holding the range end.
     */
    private int fLineCount;
    /**
     * Has two roles: first the range start, which clips the first printed line; then, after a draw
     * call, the source position where a wrapped line resumes, with zero meaning the line was
     * finished.
     */
    private int fStart;
    /**
     * Character position past which nothing is printed; each line's end is clipped to it.
     */
    private int fEnd;
    private boolean fUseColor;
    private boolean fUseHeader;
    private boolean fUseWrap;
    private boolean fUseLineNumbers;
    private int fOptions;
    private MWStyle[] fStyles;
    private Font[] fFonts;
    /**
     * Metrics slots follow BOLD_INDEX, ITALIC_INDEX, PLAIN_INDEX and LINENO_INDEX; slot 2 is the
     * body font and is refreshed on every page.
     */
    private FontMetrics[] fFontInfos;
    private Font fFont;
    /**
     * Slot of fFontInfos whose height sets the row spacing: 3 when the line number font is taller
     * than the body font, else 2.
     */
    private int fIndex;
    private Font fLineNumberFont;
    /**
     * Last line number drawn; zero until the first numbered line sets it from the line holding
     * fStart.
     */
    private int fLineNumber;
    private char[] fLineChars;
    /**
     * Gap of two '3' widths between the right end of a line number and the text.
     */
    private int fLineMargin;
    /**
     * Subtracted from each line number; it is set to the first printed line only for a range with
     * PRINT_NUMBER_FROM_ZERO.
     */
    private int fLineOffset;
    /**
     * Zero until setupHeader runs, which makes that method do its work only once per handler.
     */
    private int fHeaderHeight;
    private Font fHeaderFont;
    private String fTitle;
    private String fTitle2;
    private String fDateStr;
    private String fTimeStr;
    private MessageFormat fPageNoFormat;
    /**
     * Arguments for fPageNoFormat: slot 0 is the current page number and slot 1, when present, the
     * total page count.
     */
    private Object[] fPageNoArgs;
    private Color fBoxColor;
    /**
     * Zero until the first page, then taken from the job's imageable origin or set to 36.
     */
    private int fXMargin;
    private int fYMargin;
    private final int BOLD_INDEX = 0;
    private final int ITALIC_INDEX = 1;
    private final int PLAIN_INDEX = 2;
    private final int LINENO_INDEX = 3;
    private final int X_MARGIN = 36;
    private final int Y_MARGIN = 36;

    /**
     * Decodes the options into flags and picks fonts from the optional fonts array: slot 0 body,
     * slot 1 header, slot 2 line numbers. Each missing or null slot falls back; the line number
     * font becomes an italic of the body font two points smaller, so a 10 point body gives 8 point
     * numbers.
     */
    public PrintHandler(String printTitle, int options, MWStyle[] styles, Range range, Font[] fonts)
    {
      fUseHeader = ((options & PRINT_HEADER) != 0);
      fUseColor = ((options & PRINT_COLOR) != 0);
      fUseWrap = ((options & PRINT_LINE_WRAP) != 0);
      fUseLineNumbers = ((options & PRINT_LINE_NUMBERS) != 0);
      fOptions = options;
      fPrintTitle = printTitle;

      if (fPrintBuffer == null) {
        fPrintBuffer = new char[256];
      }
      if ((fonts == null) || (fonts.length < 1) || (fonts[0] == null))
        fFont = fModel.getDefaultFont();
      else {
        fFont = fonts[0];
      }
      if (fUseHeader) {
        if ((fonts == null) || (fonts.length < 2) || (fonts[1] == null))
          fHeaderFont = new Font("Monospaced", Font.PLAIN, 9);
        else
          fHeaderFont = fonts[1];
      }
      if (fUseLineNumbers) {
        if (fLineChars == null) {
          fLineChars = new char[32];
        }
        if ((fonts == null) || (fonts.length < 3) || (fonts[2] == null))
          fLineNumberFont = new Font(fFont.getName(), Font.ITALIC, fFont.getSize() - 2);
        else {
          fLineNumberFont = fonts[2];
        }
      }
      // Without a range every line is printed; with one, printing starts at the line holding the
      // range start and ends with the line holding its end.
      if (range == null) {
        fStart = 0;
        fEnd = fModel.length();
        fLineCount = fModel.getNumLines();
        fPrinterLineCounter = 0;
      } else {
        fStart = range.getStart();
        fEnd = range.getEnd();
        fLineCount = (fModel.lineFromPos(fEnd) + 1);
        fPrinterLineCounter = fModel.lineFromPos(fStart);

        // Makes a range number its first printed line as one: a range starting on line index 10
        // gets offset 10, and that line prints as 11 minus 10.
        if ((options & PRINT_NUMBER_FROM_ZERO) != 0) {
          fLineOffset = fPrinterLineCounter;
        }
      }
      // Only the first two styles are used. fStyles, when not null, is always two long with the
      // second slot possibly null, so setupFontMapping creates both the bold and the italic font.
      if ((styles == null) || (styles.length == 0) || (!(styles instanceof MWStyle[]))) {
        fStyles = null;
      } else {
        fStyles = new MWStyle[2];
        fStyles[0] = styles[0];
        if (styles.length > 1) {
          fStyles[1] = styles[1];
        }
      }
      // Filled lazily: slots 2 and 3 in print, slots 0 and 1 in setupFontMapping.
      fFontInfos = new FontMetrics[4];
    }

    /**
     * Draws one page and returns 1 if nothing was left on entry, 0 if lines remain after this
     * page, and -1 once the last line has been printed.
     */
    public int print(Graphics g, MWPrinterJob job, int pageIndex)
    {
      int status = 1;
      int lineDone = 1;

      int spacesPerTab = fModel.getSpacesPerTab();

      // Margins are fixed on the first page; a job reporting -1 for the imageable origin gets the
      // default of 36.
      if (fXMargin == 0) {
        if (job.getImageableX() != -1.0D)
          fXMargin = ((int)job.getImageableX());
        else {
          fXMargin = 36;
        }
      }
      if (fYMargin == 0) {
        if (job.getImageableY() != -1.0D)
          fYMargin = ((int)job.getImageableY());
        else {
          fYMargin = 36;
        }
      }
      // Body metrics are taken from this page's Graphics and stored in slot 2.
      g.setFont(fFont);
      g.setColor(Color.black);
      fFontInfos[2] = g.getFontMetrics();
      int rightEdge;
      // With an imageable width, the right edge is the imageable right edge minus one 'w' width;
      // otherwise it is the page width minus the left margin.
      if (job.getImageableWidth() != -1.0D)
        rightEdge = (int)job.getImageableX() + (int)job.getImageableWidth() - g.getFontMetrics().charWidth('w');
      else {
        rightEdge = (int)job.getWidth() - fXMargin;
      }
      int textLeft = fXMargin;
      // Reserves a column for numbers left of the text. The number font's metrics are measured
      // separately only when it differs from the body font, and the body font is restored
      // afterwards.
      if (fUseLineNumbers) {
        if (fFont.equals(fLineNumberFont)) {
          fFontInfos[3] = fFontInfos[2];
        } else {
          g.setFont(fLineNumberFont);
          fFontInfos[3] = g.getFontMetrics();
          g.setFont(fFont);
        }

        fLineMargin = fFontInfos[3].charWidth('3') * 2;

        // Only the digit count of this line is used, to size the column.
        int lastLine = (fEnd > 0) ? fModel.lineFromPos(fEnd) : fModel.getNumLines();
        lastLine -= fLineOffset;

        // room for the widest line number, and at least for the end marker
        int digits = (lastLine < 10) ? 1 : 0;
        // Examples: lastLine 7 starts digits at 1 and ends with 2; lastLine 123 starts at 0 and
        // ends with 3. The next step raises anything below three to three.
        do {
          digits++; lastLine /= 10;
        } while (lastLine != 0);

        digits = digits < END_STR.length() ? END_STR.length() : digits;

        // With margin 36, a '3' width of 6 and 3 digits, the text starts at 36 + 12 + 18 = 66.
        textLeft = fXMargin + fLineMargin + fFontInfos[3].charWidth('3') * digits;
      }

      // On pages whose right edge is below 144 the number column is dropped for this and all later
      // pages, because fUseLineNumbers stays false.
      if (rightEdge < 144) {
        fUseLineNumbers = false;
        textLeft = fXMargin;
      }

      // Row spacing follows the taller of the body font and the line number font.
      if ((fUseLineNumbers) && (fFontInfos[3].getHeight() > fFontInfos[2].getHeight()))
        fIndex = 3;
      else {
        fIndex = 2;
      }
      int y = 0;
      // With a header, the first baseline sits one ascent below the header height, which already
      // includes the top margin.
      if (fUseHeader) {
        setupHeader(g, fPrintTitle, (int)job.getWidth(), (int)job.getHeight(), textLeft);
        y = fFontInfos[fIndex].getAscent() + drawHeader(g, pageIndex, (int)job.getWidth(), (int)job.getHeight());
      } else {
        y = fYMargin + fFontInfos[fIndex].getAscent();
      }
      // Text rows are placed from that baseline down to the page height minus the bottom margin.
      int bottom = (int)job.getHeight() - fYMargin;
      char[] chars = fModel.getRawCharBuf();
      // Returns before drawing anything if an earlier call already printed the last line.
      if (fPrinterLineCounter >= fLineCount)
        return 1;
      int x = textLeft;

      // Each pass handles one model line or one wrapped row of it; y advances only when a row is
      // finished.
      while ((y < bottom) && (fPrinterLineCounter < fLineCount)) {
        // Empty lines take up a row without being drawn, unless line numbers are on; then they go
        // through the drawing path to get their number.
        if ((fModel.getLineLengthNoEOL(fPrinterLineCounter) <= 0) && (!fUseLineNumbers)) {
          fStart = 0;
          lineDone = 1;
        }
        else {
          int lineStart = fModel.getLineStart(fPrinterLineCounter);
          int lineEnd = fModel.getLineEndNoEOL(fPrinterLineCounter);

          // A number is drawn only at the start of a model line. It is skipped on wrapped
          // continuation rows and after a line that ended in '\r' in CR mode. The very first line
          // is always numbered.
          if ((fUseLineNumbers) && ((fStart == 0) || (fLineNumber == 0)) && (lineDone != 0))
          {
            if (fLineNumber == 0)
              fLineNumber = fModel.lineFromPos(fStart);
            fLineNumber += 1;
            if (fUseColor)
              g.setColor(Color.black);
            drawLineNumber(g, textLeft, y, fLineNumber - fLineOffset);
          }
          // Clips the line to the print range: the first line starts at the range start, and every
          // line ends no later than fEnd.
          lineStart = fStart > lineStart ? fStart : lineStart;
          lineEnd = fEnd < lineEnd ? fEnd : lineEnd;

          // Cleared before drawing, so a non-zero value afterwards can only mean the draw call
          // wrapped.
          fStart = 0;
          if (fUseColor) {
            x = drawColorHilite(g, x, y, chars, lineStart, lineEnd, spacesPerTab, rightEdge);
          }
          else if (fStyles != null) {
            x = drawBWHilite(g, x, y, chars, lineStart, lineEnd, spacesPerTab, rightEdge, true);
          }
          else {
            x = drawNoHilite(g, x, y, chars, lineStart, lineEnd - lineStart, spacesPerTab, rightEdge, true);
          }

          // In CR mode, an unwrapped line followed by '\r' leaves lineDone at 0, so the next model
          // line is drawn on the same row at the x the draw call returned.
          if ((fCRMode) && (fStart == 0) && (lineEnd < fModel.length()) && (fModel.charAt(lineEnd) == '\r'))
          {
            lineDone = 0;
          }
          else {
            lineDone = 1;
          }
        }
        // The model line is consumed only when it finished without wrapping; otherwise the next
        // pass resumes it at fStart.
        if (fStart == 0) {
          fPrinterLineCounter += 1;
        }
        if (lineDone != 0) {
          y += fFontInfos[fIndex].getHeight();
          x = textLeft;
        }
      }

      int result = 0;

      if (fPrinterLineCounter < fLineCount)
      {
        result = 0;
      } else {
        if (fUseLineNumbers)
        {
          if (fUseColor) {
            g.setColor(Color.black);
          }
          // Integer.MIN_VALUE asks drawLineNumber for the end marker below the last line.
          drawLineNumber(g, textLeft, y, Integer.MIN_VALUE);
        }
        result = -1;

        fPrintBuffer = null;
      }
      return result;
    }

    /**
     * Counts pages by running the same layout loop without painting. It then restores fStart,
     * fPrinterLineCounter and the font in finally, so printing starts where it was. Line numbers
     * are not laid out here, and color runs are measured with the black-and-white or plain path.
     */
    private int countPages(Graphics g, int rightEdge, int bottom, int textLeft) {
      int pages = 0;
      int lineDone = 1;
      int savedStart = fStart;
      int savedLineCounter = fPrinterLineCounter;

      Font savedFont = g.getFont();
      // Each page's first baseline sits one ascent below the header height, as in print.
      int top = fFontInfos[fIndex].getAscent() + fHeaderHeight;
      int spacesPerTab = fModel.getSpacesPerTab();

      char[] chars = fModel.getRawCharBuf();
      try
      {
        while (fPrinterLineCounter < fLineCount) {
          pages++;

          int x = textLeft;
          int y = top;

          while ((y < bottom) && (fPrinterLineCounter < fLineCount)) {
            if ((fModel.getLineLengthNoEOL(fPrinterLineCounter) <= 0) && (!fUseLineNumbers)) {
              fStart = 0;
              lineDone = 1;
            } else {
              int lineStart = fModel.getLineStart(fPrinterLineCounter);
              int lineEnd = fModel.getLineEndNoEOL(fPrinterLineCounter);

              lineStart = fStart > lineStart ? fStart : lineStart;
              lineEnd = fEnd < lineEnd ? fEnd : lineEnd;

              fStart = 0;

              if (fStyles != null)
                x = drawBWHilite(g, x, y, chars, lineStart, lineEnd, spacesPerTab, rightEdge, false);
              else {
                x = drawNoHilite(g, x, y, chars, lineStart, lineEnd - lineStart, spacesPerTab, rightEdge, false);
              }

              if ((fCRMode) && (fStart == 0) && (lineEnd < fModel.length()) && (fModel.charAt(lineEnd) == '\r'))
              {
                lineDone = 0;
              }
              else {
                lineDone = 1;
              }
            }
            if (fStart == 0) {
              fPrinterLineCounter += 1;
            }
            if (lineDone != 0) {
              y += fFontInfos[fIndex].getHeight();
              x = textLeft;
            }
          }

        }

      }
      finally
      {
        fStart = savedStart;
        fPrinterLineCounter = savedLineCounter;
        g.setFont(savedFont);
      }

      return pages;
    }

    /**
     * Does its work once per handler, on the first page: it fixes the header height, page number
     * format, date and time strings, and a title shortened to fit. Styles 2 and 3 lay out the
     * whole document once more through countPages to get the total page count.
     */
    private void setupHeader(Graphics g, String title, int pageWidth, int pageHeight, int textLeft)
    {
      if ((fHeaderHeight != 0) || (!fUseHeader)) {
        return;
      }

      Date date = null;
      Font savedFont = g.getFont();

      g.setFont(fHeaderFont);
      FontMetrics metrics = g.getFontMetrics();
      g.setFont(savedFont);

      // The fill color for a shaded box is a light gray, used by drawHeader.
      if ((fOptions & BORDER_MASK) == PRINT_SHADED_BOX) {
        fBoxColor = new Color(240, 240, 240);
      }

      int headerStyle = fOptions & HEADER_STYLE_MASK;

      // One header text line plus 10 pixels below the top margin; styles 2 and 4 add a second
      // line.
      fHeaderHeight = (fYMargin + metrics.getAscent() + 10);

      if ((headerStyle == PRINT_HEADER2_STYLE) || (headerStyle == PRINT_HEADER4_STYLE))
        fHeaderHeight += metrics.getHeight();

      String pageNoPattern;
      if ((fOptions & PAGE_NUMBER_MASK) == PRINT_PAGENUM2_STYLE) {
        pageNoPattern = MWTranslate.intlString("text.header.pageno2");
        fPageNoArgs = new Object[2];
        // countPages gets the page width minus the left margin as its right edge and the page
        // height minus the top margin as its bottom, the same fallbacks print uses.
        fPageNoArgs[1] = Integer.toString(countPages(g, pageWidth - fXMargin, pageHeight - fYMargin, textLeft));
      }
      else if ((fOptions & PAGE_NUMBER_MASK) == PRINT_PAGENUM3_STYLE) {
        pageNoPattern = MWTranslate.intlString("text.header.pageno3");
        fPageNoArgs = new Object[2];
        fPageNoArgs[1] = Integer.toString(countPages(g, pageWidth - fXMargin, pageHeight - fYMargin, textLeft));
      }
      else {
        pageNoPattern = MWTranslate.intlString("text.header.pageno");
        fPageNoArgs = new Object[1];
      }
      fPageNoFormat = new MessageFormat(pageNoPattern);
      fPageNoFormat.setLocale(Locale.getDefault());

      // Every style except 3 shows a date, short for style 1 and long otherwise; only styles 1 and
      // 2 also show a time, short or medium.
      if (headerStyle != PRINT_HEADER3_STYLE)
      {
        date = new Date();
        DateFormat dateFormat;
        if (headerStyle == PRINT_HEADER1_STYLE) {
          dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        else {
          dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        }
        dateFormat.setTimeZone(TimeZone.getDefault());
        fDateStr = dateFormat.format(date);
      }

      if ((headerStyle == PRINT_HEADER1_STYLE) || (headerStyle == PRINT_HEADER2_STYLE)) {
        if (date == null)
          date = new Date();
        DateFormat timeFormat;
        if (headerStyle == PRINT_HEADER1_STYLE)
          timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        else {
          timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        }
        timeFormat.setTimeZone(TimeZone.getDefault());
        fTimeStr = timeFormat.format(date);
      }

      // Style 4 splits the title at the last path separator: "src/main/Foo.java" gives "Foo.java"
      // for line one and "src/main" for line two. The platform separator is tried first, then '/',
      // and with neither the directory part is empty.
      if (headerStyle == PRINT_HEADER4_STYLE) {
        int sepIndex = title.lastIndexOf(System.getProperty("file.separator"));
        if (sepIndex == -1)
          sepIndex = title.lastIndexOf('/');
        fTitle = title.substring(sepIndex + 1);

        fTitle2 = (sepIndex < 0 ? "" : title.substring(0, sepIndex));
      }
      else
      {
        fTitle = title;
      }

      // measure with the widest page number the header can show
      if (fPageNoArgs.length == 1)
        fPageNoArgs[0] = "000";
      else {
        fPageNoArgs[0] = fPageNoArgs[1];
      }
      String pageNo = fPageNoFormat.format(fPageNoArgs);
      // Width left for the title after both margins, the widest page number and four spaces.
      int available = pageWidth - fXMargin - fXMargin - metrics.stringWidth(pageNo) - metrics.charWidth(' ') * 4;

      // Style 1 also puts date and time on the title line, so their combined width, or the page
      // number's if that is wider, is taken off along with two more spaces.
      if (headerStyle == PRINT_HEADER1_STYLE) {
        int dateTimeWidth = metrics.stringWidth(fDateStr) + metrics.stringWidth(fTimeStr);

        dateTimeWidth = dateTimeWidth < metrics.stringWidth(pageNo) ? metrics.stringWidth(pageNo) : dateTimeWidth;

        available -= dateTimeWidth + metrics.charWidth(' ') * 2;
      }

      // A title that is too wide is shortened with "...". If it has a separator and the part from
      // it to the end fits, the front is cut and that part is kept; a long directory ending in
      // /data.txt becomes its first characters, "..." and /data.txt. Otherwise characters are
      // dropped from the end.
      if (metrics.stringWidth(fTitle) > available) {
        int maxWidth = available - metrics.stringWidth("...");
        char[] chars = fTitle.toCharArray();
        int lastSep = fTitle.lastIndexOf(System.getProperty("file.separator"));
        if (lastSep == -1)
          lastSep = fTitle.lastIndexOf('/');
        if ((lastSep == -1) || (metrics.charsWidth(chars, lastSep, chars.length - lastSep) > maxWidth)) {
          int length = chars.length;
          while ((length > 0) && (metrics.charsWidth(chars, 0, length) > maxWidth)) {
            length--;
          }
          fTitle = (new String(chars, 0, length) + "...");
        } else {
          // keep the last path element and shorten the part before it
          int cut = lastSep;
          int prefixWidth = maxWidth - metrics.charsWidth(chars, lastSep, chars.length - lastSep);
          while ((cut > 0) && (metrics.charsWidth(chars, 0, cut) > prefixWidth)) {
            cut--;
          }
          fTitle = (new String(chars, 0, cut) + "..." + new String(chars, lastSep, chars.length - lastSep));
        }
      }

      // The directory line of style 4 shares its row with the date, so it is cut from the end to
      // fit beside it with six spaces to spare.
      if (headerStyle == PRINT_HEADER4_STYLE) {
        available = pageWidth - fXMargin - fXMargin - metrics.stringWidth(fDateStr) - metrics.charWidth(' ') * 6;

        if (metrics.stringWidth(fTitle2) > available) {
          int maxWidth = available - metrics.stringWidth("...");
          char[] chars = fTitle2.toCharArray();
          int length = chars.length;
          while ((length > 0) && (metrics.charsWidth(chars, 0, length) > maxWidth))
            length--;
          fTitle2 = (new String(chars, 0, length) + "...");
        }
      }
    }

    /**
     * Draws the header for one page and returns fHeaderHeight, which print uses as the top of the
     * text. Box borders enclose the area from the margins down to four pixels above the header
     * height, and the text is then inset 3 pixels right and 2 down.
     */
    private int drawHeader(Graphics g, int pageIndex, int pageWidth, int pageHeight)
    {
      int x = fXMargin;
      int y = fYMargin;
      Font savedFont = g.getFont();
      g.setFont(fHeaderFont);
      FontMetrics metrics = g.getFontMetrics();

      int headerHeight = fHeaderHeight;

      if (((fOptions & BORDER_MASK) == PRINT_BOX) || ((fOptions & BORDER_MASK) == PRINT_SHADED_BOX))
      {
        g.drawRect(x, y, pageWidth - x - x, headerHeight - 4 - y);

        if ((fOptions & BORDER_MASK) == PRINT_SHADED_BOX) {
          g.setColor(fBoxColor);
          g.fillRect(x + 1, y + 1, pageWidth - x - x - 2, headerHeight - 6 - y);

          g.setColor(Color.black);
        }

        y += 2;
        x += 3;
      }
      String pageNo = null;

      // Only slot 0 changes per page, so for styles 2 and 3 the total computed in setupHeader
      // stays in slot 1.
      fPageNoArgs[0] = Integer.toString(pageIndex + 1);
      pageNo = fPageNoFormat.format(fPageNoArgs);

      int baseline = y + metrics.getAscent();

      int headerStyle = fOptions & HEADER_STYLE_MASK;
      // Style 1 puts the date, time, a centred title and the page number on one line. The gap
      // after the date is one space for fonts where 'M' is as wide as a space, and two otherwise.
      if (headerStyle == PRINT_HEADER1_STYLE) {
        int textX = x;

        int spaceWidth = metrics.charWidth(' ');
        int gap = metrics.charWidth('M') == spaceWidth ? spaceWidth : spaceWidth * 2;

        g.drawString(fDateStr, textX, baseline);
        textX += metrics.stringWidth(fDateStr) + gap;
        g.drawString(fTimeStr, textX, baseline);
        textX += metrics.stringWidth(fTimeStr) + spaceWidth * 2;

        // Centres the title between textX and the same distance from the right edge; when there is
        // no room for that, the title starts right after the time.
        int centerOffset = (pageWidth - textX - textX - metrics.stringWidth(fTitle)) / 2;
        if (centerOffset > 0)
          textX += centerOffset;

        g.drawString(fTitle, textX, baseline);
        g.drawString(pageNo, pageWidth - metrics.stringWidth(pageNo) - x, baseline);
      }
      else
      {
        g.drawString(fTitle, x, baseline);
        g.drawString(pageNo, pageWidth - metrics.stringWidth(pageNo) - x, baseline);
      }

      // Second header line, used only by styles 2 and 4.
      baseline += metrics.getHeight();

      if (headerStyle == PRINT_HEADER2_STYLE) {
        g.drawString(fDateStr, x, baseline);
        g.drawString(fTimeStr, pageWidth - metrics.stringWidth(fTimeStr) - x, baseline);
      }
      else if (headerStyle == PRINT_HEADER4_STYLE) {
        g.drawString(fTitle2, x, baseline);
        g.drawString(fDateStr, pageWidth - metrics.stringWidth(fDateStr) - x, baseline);
      }

      // The lines sit just above the header bottom: the double line at 6 and 4 pixels up, and the
      // single line at 5 and 4 pixels up, making it two pixels thick.
      if ((fOptions & BORDER_MASK) == PRINT_DOUBLE_LINE) {
        g.drawLine(x, headerHeight - 6, pageWidth - x, headerHeight - 6);
        g.drawLine(x, headerHeight - 4, pageWidth - x, headerHeight - 4);
      } else if ((fOptions & BORDER_MASK) == PRINT_SINGLE_LINE) {
        g.drawLine(x, headerHeight - 5, pageWidth - x, headerHeight - 5);
        g.drawLine(x, headerHeight - 4, pageWidth - x, headerHeight - 4);
      }

      g.setFont(savedFont);
      return headerHeight;
    }

    /**
     * Draws a small arrow just right of rightEdge to mark a wrapped row; with draw false it paints
     * nothing. Its size comes from the body font's ascent minus descent, or from the ascent for
     * small fonts.
     */
    private void drawLineBreakMark(Graphics g, int x, int y, boolean draw)
    {
      if (draw) {
        x += 2;

        int size = fFontInfos[2].getAscent() - fFontInfos[2].getDescent();
        int leading = fFontInfos[2].getLeading();
        leading = (leading == 0) && (size > 3) ? fFontInfos[2].getDescent() : leading;

        y = size > 5 ? y - 1 : y;

        if (size < 6) {
          size = fFontInfos[2].getAscent();
          size = size > 6 ? size - 2 : size > 4 ? size - 1 : size;
        }

        int tick = size > 4 ? 3 : 2;
        // A diagonal rising to the right and two short ticks, up and right from the same point,
        // form the arrowhead at (x, y).
        g.drawLine(x, y, x + size - leading, y - size + leading);

        g.drawLine(x, y - tick, x, y);

        g.drawLine(x, y, x + tick, y);
      }
    }

    /**
     * Writes the decimal digits of a non-negative number into buffer from index 0 and returns how
     * many there are. The digits come out least significant first and are reversed in place: 407
     * is written as 7, 0, 4, and swapping slots 0 and 2 gives 4, 0, 7.
     */
    private int numberToString(char[] buffer, int number) {
      int length = 0;
      do {
        // Adding 48 turns a digit value into its character, '0' to '9'.
        buffer[(length++)] = (char)(number % 10 + 48); number /= 10;
      } while (number > 0);

      int half = length >> 1;
      for (int index = 0; index < half; index++) {
        char c = buffer[index];
        buffer[index] = buffer[(length - index - 1)];
        buffer[(length - index - 1)] = c;
      }

      return length;
    }

    /**
     * Draws the number so that it ends fLineMargin left of right, the text's left edge.
     * Integer.MIN_VALUE stands for the end marker, which is drawn only with PRINT_LINE_NUMBER_END;
     * otherwise nothing is drawn.
     */
    private void drawLineNumber(Graphics g, int right, int y, int number)
    {
      int length;
      if (number == Integer.MIN_VALUE) {
        if ((fOptions & PRINT_LINE_NUMBER_END) != 0) {
          for (length = 0; length < END_STR.length(); length++)
            fLineChars[length] = END_STR.charAt(length);
        }
        else
        {
          length = 0;
        }
      }
      else length = numberToString(fLineChars, number);

      if (length > 0) {
        Font savedFont = g.getFont();
        g.setFont(fLineNumberFont);
        int x = right - (fFontInfos[3].charsWidth(fLineChars, 0, length) + fLineMargin);
        g.drawChars(fLineChars, 0, length, x, y);
        g.setFont(savedFont);
      }
    }

    /**
     * Returns the index of the first of count characters from start that does not fit into width,
     * measured with fFontInfos[fontIndex]. It guesses a count from the width of 'W', then removes
     * or adds characters one at a time. Empty input or a width of zero or less returns start.
     */
    private int findBreakPosition(char[] chars, int start, int count, int width, int fontIndex, boolean skipWhitespace)
    {
      if ((count > 0) && (width > 0)) {
        int last = start + count - 1;
        FontMetrics metrics = fFontInfos[fontIndex];
        // Example with every character 6 wide, ten characters and width 40: the guess is 6, the
        // first six measure 36, pos grows to 6 where the width reaches 42, and 6 is returned.
        int guess = width / metrics.charWidth('W');
        guess = guess == 0 ? 1 : guess;
        int pos;
        if (count > guess) {
          pos = start + guess - 1;
          int textWidth = metrics.charsWidth(chars, start, guess);
          if (textWidth > width) {
            while ((textWidth > width) && (pos > start)) {
              textWidth -= metrics.charWidth(chars[pos]);
              pos--;
            }
            // When shrinking reaches the first character, that character's width alone decides
            // whether one character fits or none.
            textWidth = pos == start ? metrics.charWidth(chars[pos]) : textWidth;

            if (textWidth <= width)
              pos++;
          }
          else {
            while ((textWidth < width) && (pos < last)) {
              pos++;
              textWidth += metrics.charWidth(chars[pos]);
            }
            if ((pos == last) && (textWidth <= width))
              pos++;
          }
        } else {
          pos = last;
          int textWidth;
          for (textWidth = metrics.charsWidth(chars, start, count); (textWidth > width) && (pos > start); pos--) {
            textWidth -= metrics.charWidth(chars[pos]);
          }
          textWidth = pos == start ? metrics.charWidth(chars[pos]) : textWidth;

          if (textWidth <= width)
            pos++;
        }
        // If only whitespace follows the break, the position moves past the end, so trailing
        // blanks never cause a wrap.
        if (skipWhitespace) {
          int next = pos;
          while ((next <= last) && (Character.isWhitespace(chars[next])))
            next++;
          pos = next > last ? next : pos;
        }
        return pos;
      }
      return start;
    }

    /**
     * Draws one line segment without styling, through the shared buffer. When wrapping finds a
     * break inside the expanded text, fStart gets the matching source position, and only the part
     * before the break is drawn, followed by the break mark.
     */
    private int drawNoHilite(Graphics g, int x, int y, char[] chars, int start, int count, int spacesPerTab, int rightEdge, boolean draw) {
      int length = expandTabs(chars, fPrintBuffer, start, count, 0, spacesPerTab);

      if (fUseWrap) {
        int breakPos = findBreakPosition(fPrintBuffer, 0, length, rightEdge - x, 2, true);

        if (breakPos < length) {
          fStart = reverseTabs(chars, fPrintBuffer, breakPos, start, length, 0, spacesPerTab);

          length = breakPos;
        }
      }

      if (draw) {
        g.drawChars(fPrintBuffer, 0, length, x, y);
      }
      if (fStart != 0)
        drawLineBreakMark(g, rightEdge, y, draw);
      else if (fCRMode) {
        // x advances past the drawn text only in CR mode, which lets print continue the next line
        // on the same row.
        x += fFontInfos[2].charsWidth(fPrintBuffer, 0, length);
      }
      return x;
    }

    /**
     * Draws the style runs that overlap start to end in their colors, tracking the expanded column
     * across runs so tabs line up. A wrap inside a run sets fStart, draws the break mark and ends
     * the loop by setting runIndex to lastRun.
     */
    private int drawColorHilite(Graphics g, int x, int y, char[] chars, int start, int end, int spacesPerTab, int rightEdge)
    {
      if (start == end) {
        return x;
      }
      MWTextModel.StyleRun run = new MWTextModel.StyleRun();
      int column = 0;
      int lastRun = fModel.numRuns() - 1;
      int runIndex = fModel.runIndexFromPos(start);
      while (runIndex < lastRun)
      {
        fModel.getStyleRunAt(runIndex, run);
        if (run.getStart() >= end) {
          break;
        }
        int runStart = Math.max(run.getStart(), start);
        int runLength = Math.min(run.getEnd(), end) - runStart;

        int breakPos = 0;
        int length = 0;
        length = expandTabs(chars, fPrintBuffer, runStart, runLength, column, spacesPerTab);

        // Auto-colored runs take the view's text color; other runs use their own style color.
        if (run.getStyle().isAutoColor()) {
          g.setColor(fView.getTextColor());
        } else {
          g.setColor(run.getStyle().getColor());
        }
        if (fUseWrap) {
          breakPos = findBreakPosition(fPrintBuffer, 0, length, rightEdge - x, 2, true);
          if (breakPos < length) {
            fStart = reverseTabs(chars, fPrintBuffer, breakPos, runStart, runLength, column, spacesPerTab);

            length = breakPos;
          }
        }
        g.drawChars(fPrintBuffer, 0, length, x, y);

        if (fStart != 0) {
          runIndex = lastRun;
          drawLineBreakMark(g, rightEdge, y, true);
        }
        runIndex++;
        if (runIndex < lastRun) {
          int available = rightEdge - x;

          x += fFontInfos[2].charsWidth(fPrintBuffer, 0, length);

          // If the drawn run overran rightEdge, the break is recomputed against the width that was
          // available before it, without skipping whitespace, to set fStart for the next row.
          if ((fUseWrap) && (x > rightEdge) && (breakPos < end)) {
            breakPos = findBreakPosition(fPrintBuffer, 0, length, available, 2, false);
            if (breakPos < length) {
              fStart = reverseTabs(chars, fPrintBuffer, breakPos, runStart, runLength, column, spacesPerTab);

              length = breakPos;
              if (fStart != 0) {
                runIndex = lastRun;
                drawLineBreakMark(g, rightEdge, y, true);
              }
            }
          }
          // column counts the expanded characters already on this row, so the next run's tabs stop
          // at the right columns.
          column += length;
        }
      }
      return x;
    }

    /**
     * Builds the bold and italic variants of the current font once, storing their metrics in slots
     * 0 and 1; the plain slot 2 holds the current font. The Graphics font is restored afterwards.
     */
    private void setupFontMapping(Graphics g) {
      if (fFonts == null) {
        fFonts = new Font[3];
        Font font = g.getFont();
        fFonts[2] = font;

        if (fStyles.length > 0) {
          fFonts[0] = new Font(font.getName(), Font.BOLD, font.getSize());

          g.setFont(fFonts[0]);
          fFontInfos[0] = g.getFontMetrics();
        }
        if (fStyles.length > 1) {
          fFonts[1] = new Font(font.getName(), Font.ITALIC, font.getSize());

          g.setFont(fFonts[1]);
          fFontInfos[1] = g.getFontMetrics();
        }
        g.setFont(font);
      }
    }

    /**
     * Black-and-white counterpart of drawColorHilite: runs equal to the first given style print
     * bold, runs equal to the second print italic, and others print plain. With draw false it only
     * measures and updates fStart, as countPages needs.
     */
    private int drawBWHilite(Graphics g, int x, int y, char[] chars, int start, int end, int spacesPerTab, int rightEdge, boolean draw) {
      if (start == end) {
        return x;
      }
      setupFontMapping(g);

      MWTextModel.StyleRun run = new MWTextModel.StyleRun();
      int column = 0;
      int lastRun = fModel.numRuns() - 1;
      int runIndex = fModel.runIndexFromPos(start);
      while (runIndex < lastRun)
      {
        fModel.getStyleRunAt(runIndex, run);
        if (run.getStart() >= end) {
          break;
        }
        int runStart = Math.max(run.getStart(), start);
        int runLength = Math.min(run.getEnd(), end) - runStart;
        int breakPos = 0;
        int length = expandTabs(chars, fPrintBuffer, runStart, runLength, column, spacesPerTab);

        // bold for the first style, italic for the second, plain otherwise
        int fontIndex;
        if (run.getStyle().equals(fStyles[0]))
          fontIndex = 0;
        else if (run.getStyle().equals(fStyles[1])) {
          fontIndex = 1;
        }
        else
        {
          fontIndex = 2;
        }
        if (fUseWrap) {
          breakPos = findBreakPosition(fPrintBuffer, 0, length, rightEdge - x, fontIndex, true);

          if (breakPos < length) {
            fStart = reverseTabs(chars, fPrintBuffer, breakPos, runStart, runLength, column, spacesPerTab);

            length = breakPos;
          }
        }

        if (draw) {
          g.setFont(fFonts[fontIndex]);
          g.drawChars(fPrintBuffer, 0, length, x, y);
        }

        if (fStart != 0) {
          runIndex = lastRun;
          drawLineBreakMark(g, rightEdge, y, draw);
        }
        runIndex++;
        if (runIndex < lastRun) {
          int available = rightEdge - x;

          x += fFontInfos[fontIndex].charsWidth(fPrintBuffer, 0, length);

          if ((fUseWrap) && (x > rightEdge) && (breakPos < end)) {
            breakPos = findBreakPosition(fPrintBuffer, 0, length, available, fontIndex, false);
            if (breakPos < length) {
              fStart = reverseTabs(chars, fPrintBuffer, breakPos, runStart, runLength, column, spacesPerTab);

              length = breakPos;
              if (fStart != 0) {
                runIndex = lastRun;
                drawLineBreakMark(g, rightEdge, y, draw);
              }
            }
          }
          column += length;
        }
      }
      return x;
    }

    /**
     * Copies count source characters from start into dest and returns the number written, stopping
     * at dest's length. Each tab expands to the next multiple of spacesPerTab, counted from
     * column. With spacesPerTab 4 and column 0, a, tab, b becomes a, three spaces, b, length 5.
     */
    private int expandTabs(char[] source, char[] dest, int start, int count, int column, int spacesPerTab)
    {
      int out = 0;
      int in = start;
      int end = start + count;
      int limit = dest.length;
      // With spacesPerTab 0 the positions map one to one, which matches reverseTabs.
      if (spacesPerTab == 0) {
        for (; (in < end) && (out < limit); out++, in++) {
          if (source[in] != '\t') {
            dest[out] = source[in];
          }
        }
      } else {
        for (; (in < end) && (out < limit); in++)
        {
          if (source[in] == '\t') {
            int fill = spacesPerTab - (out + column) % spacesPerTab;
            fill = out + fill < limit ? fill : limit - out;

            for (int index = 0; index < fill; index++) {
              dest[out] = ' ';
              out++;
            }
          } else {
            dest[out] = source[in];
            out++;
          }
        }
      }
      return out;
    }

    // maps a position in the tab-expanded buffer back to a position in the source text
    private int reverseTabs(char[] source, char[] dest, int breakPos, int start, int count, int column, int spacesPerTab)
    {
      // Replays the expansion done by expandTabs until breakPos output characters are reached, and
      // returns the source index there. For a, tab, b with spacesPerTab 4, breakPos 4 and breakPos
      // 2 both return the index of b, because a break inside a tab's spaces moves past the tab.
      int out = 0;
      int in = start;
      int end = start + count;
      int limit = dest.length;
      if (spacesPerTab == 0) {
        return start + breakPos;
      }
      for (; (in < end) && (out < limit) && (out < breakPos); in++) {
        if (source[in] == '\t') {
          int fill = spacesPerTab - (out + column) % spacesPerTab;
          fill = out + fill < limit ? fill : limit - out;

          for (int index = 0; index < fill; index++)
            out++;
        }
        else
        {
          out++;
        }
      }

      return in;
    }
  }

  /**
   * Re-issues focus events from the view with this component as the source, keeping the temporary
   * flag.
   */
  private class TextComponentFocusListener
    implements FocusListener
  {
    private TextComponentFocusListener()
    {
    }

    public void focusGained(FocusEvent event)
    {
      FocusEvent forwarded = new FocusEvent(MWTextComponent.this, event.getID(), event.isTemporary());

      fFocusMulticaster.focusGained(forwarded);
    }

    public void focusLost(FocusEvent event) {
      FocusEvent forwarded = new FocusEvent(MWTextComponent.this, event.getID(), event.isTemporary());

      fFocusMulticaster.focusLost(forwarded);
    }
  }

  /**
   * Re-issues key events with this component as the source, copying time, modifiers, key code and
   * character.
   */
  private class TextComponentKeyListener
    implements KeyListener
  {
    private TextComponentKeyListener()
    {
    }

    public void keyPressed(KeyEvent event)
    {
      KeyEvent forwarded = new KeyEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());

      fKeyMulticaster.keyPressed(forwarded);
    }

    public void keyReleased(KeyEvent event) {
      KeyEvent forwarded = new KeyEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());

      fKeyMulticaster.keyReleased(forwarded);
    }

    public void keyTyped(KeyEvent event) {
      KeyEvent forwarded = new KeyEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());

      fKeyMulticaster.keyTyped(forwarded);
    }
  }

  /**
   * Re-issues mouse events with this component as the source; coordinates are copied unchanged, so
   * they stay relative to the view. Only mousePressed checks for a null chain.
   */
  private class TextComponentMouseListener
    implements MouseListener
  {
    private TextComponentMouseListener()
    {
    }

    public void mouseClicked(MouseEvent event)
    {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      fMouseMulticaster.mouseClicked(forwarded);
    }

    public void mouseEntered(MouseEvent event) {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      fMouseMulticaster.mouseEntered(forwarded);
    }

    public void mouseExited(MouseEvent event) {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      fMouseMulticaster.mouseExited(forwarded);
    }

    public void mousePressed(MouseEvent event) {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      if (fMouseMulticaster != null) {
        fMouseMulticaster.mousePressed(forwarded);
      }
    }

    public void mouseReleased(MouseEvent event) {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      fMouseMulticaster.mouseReleased(forwarded);
    }
  }

  /**
   * Re-issues drag and move events with this component as the source, with the view's coordinates
   * copied unchanged.
   */
  private class TextComponentMouseMotionListener
    implements MouseMotionListener
  {
    private TextComponentMouseMotionListener()
    {
    }

    public void mouseDragged(MouseEvent event)
    {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      fMouseMotionMulticaster.mouseDragged(forwarded);
    }

    public void mouseMoved(MouseEvent event) {
      MouseEvent forwarded = new MouseEvent(MWTextComponent.this, event.getID(), event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());

      fMouseMotionMulticaster.mouseMoved(forwarded);
    }
  }

  private class TextComponentTextListener
    implements MWTextListener
  {
    private TextComponentTextListener()
    {
    }

    public void textChanged(MWTextEvent event)
    {
      // Only textChanged is forwarded, as TEXT_VALUE_CHANGED, and never while setText is
      // running.
      if (fTextChangeOn) {
        TextEvent forwarded = new TextEvent(MWTextComponent.this, TextEvent.TEXT_VALUE_CHANGED);
        fTextMulticaster.textValueChanged(forwarded);
      }
    }

    public void textInserted(MWTextEvent event)
    {
    }

    public void textDeleted(MWTextEvent event)
    {
    }

    public void styleChanged(MWTextEvent event)
    {
    }

    public void commandStarted(MWTextEvent event)
    {
    }

    public void commandEnded(MWTextEvent event)
    {
    }

    public void lineChange(MWTextEvent event)
    {
    }
  }

  /**
   * Empty concrete subclass, so Test can create an instance of the abstract class.
   */
  private static class MWTextComponentTest extends MWTextComponent
  {
  }

  /**
   * A 500 by 500 frame holding one component, with a gutter width of 6, inside a panel painted in
   * the window background color.
   */
  private static class Test extends Frame
  {
    private Panel fPanel = new Test.TestPanel();
    private Component fComponent;

    public Test() {
      super("Text Example");

      fPanel.setLayout(new BorderLayout());
      add(fPanel, "Center");

      MWTextComponent component = new MWTextComponent.MWTextComponentTest();
      component.setGutterWidth(6);
      fComponent = component;
      fPanel.add(fComponent, "Center");

      addWindowListener(new Test.TestWindowEventHandler());

      setSize(500, 500);
      setVisible(true);
    }

    class TestPanel extends Panel
    {
      TestPanel()
      {
        setBackground(Decorations.getColor(Decorations.WINDOW_BG));
      }

      public void update(Graphics g)
      {
        paint(g);
      }
    }

    class TestWindowEventHandler extends WindowAdapter
    {
      TestWindowEventHandler()
      {
      }

      /**
       * Ends the JVM once the dispose call in windowClosing has closed the window.
       */
      public void windowClosed(WindowEvent event)
      {
        System.exit(0);
      }

      public void windowClosing(WindowEvent event) {
        dispose();
      }

      /**
       * On activation, focus goes to the panel and then to the component, which passes the request
       * on to its view.
       */
      public void windowActivated(WindowEvent event) {
        fPanel.requestFocus();
        fComponent.requestFocus();
      }
    }
  }
}
