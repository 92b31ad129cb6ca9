package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.mwswing.MJTextPane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The MultilineLabel class is a work-around to the lack of support of multi-line
 * label, functionality available in AWT but not in Swing. MJTextPane configured to
 * behave like a text field is used to display the multi-line string.
 */
public class MultilineLabel extends MJTextPane {
  /* Private class data */
  /** Serial number. */
  private static final long serialVersionUID = 24362462;

  /** Flag to indicate if we want to draw with antialiasing. */
  private boolean fAntialiased;
  /** Flag to indicate if the text is centered. */
  private boolean fIsTextCentered = true;


  /* Class constructor */
  /**
   * Constructor of the class.
   */
  public MultilineLabel(String text) {
    // configure the text pane to look and behave like a label
    setHighlighter(null);
    // Read-only and with no highlighter, so the text cannot be edited or shown as selected.
    setEditable(false);
    setText(text);
    setBackground(UIManager.getColor("Label.background"));
    // Wrapping lets long text span several lines within the component's width.
    setWrapping(true);
    // Always true at this point: the field is initialized to true before the constructor body
    // runs, and no setter exists.
    if(fIsTextCentered) {
      final StyledDocument doc = getStyledDocument();
      SimpleAttributeSet center = new SimpleAttributeSet();
      StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
      // Centers every paragraph of the text set above. Text set later through setText does not get
      // this attribute from here.
      doc.setParagraphAttributes(0, doc.getLength(), center, false);
    }
  } // MultilineLabel()

  /**
   * Overridden method from MJTextPane to create a custom border and preserve
   * other properties
   */
  public void updateUI() {
    // The superclass reinstalls the text pane defaults, so the label border, colors and font must
    // be installed after it, not before.
    super.updateUI();
    LookAndFeel.installBorder(this, "Label.border");
    LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
  } // updateUI()


  /**
   * Overridden method to disable focus traversal
   */
  public boolean isFocusTraversable() {
    // Keeps the label out of keyboard focus traversal, as a normal label would be.
    return false;
  } // isFocusTraversable()

  /**
   * Accesor method for the isAntialiased flag.
   * @return boolean Current status of the flag IsAntialiased
   */
  public boolean isAntialiased() {
    return fAntialiased;
  } // isAntialiased()

  /**
   * Accesor method for the isTextCentered flag.
   * @return boolean Current status of the flag is_text_centered
   */
  public boolean isTextCentered() {
    return fIsTextCentered;
  } // isTextCentered()

  /**
   * Set whether or not text should be drawn antialiased.
   * @param antialiased Antialias status
   */
  public void setAntialiased(boolean antialiased) {
    // Repaints only when the flag actually changes.
    if (fAntialiased != antialiased) {
      fAntialiased = antialiased;
      repaint();
    }
  } // setAntialiased()


  /**
   * Overridden method callback for the text to be actually painted.
   * @param g Graphics native object
   */
  public void paint(Graphics g) {
    if (fAntialiased) {
      Object setting;

      try {
        // The LCD hint is looked up by name through reflection. If the field is missing or not
        // accessible, the standard antialiasing hint is used instead.
        setting = RenderingHints.class.getDeclaredField("VALUE_TEXT_ANTIALIAS_LCD_HRGB").get(null);
      } catch (Exception e) {
        setting = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
      }
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, setting);
      // The hint is switched back to off after painting, so later drawing with the same Graphics
      // is not antialiased.
      super.paint(g);
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                       RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    } else {
      super.paint(g);
    }
  } // paint()

} // MultilineLabel()
