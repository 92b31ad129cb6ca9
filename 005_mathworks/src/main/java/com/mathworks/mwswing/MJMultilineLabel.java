package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * <code>MJMultilineLabel</code> is an extension of <code>JTextArea</code> that
 * functions just like a <code>JLabel</code>.
 *
 */
public class MJMultilineLabel extends JTextArea implements Antialiasable {
    /**
     * -1 means the text area's own preferred width is used.
     */
    private int fMaxWidth = -1;
    
    private boolean fAntialiased;
    
    /**
     * Create a new MultilineLabel.
     * 
     * @param text
     *        String which is the text to display in the label
     * @param setWordWrap
     *        boolean set to true to enable line wrapping and word wrapping
     */
    public MJMultilineLabel(String text, boolean setWordWrap) {
        super(text);
        this.setLineWrap(setWordWrap);
        this.setWrapStyleWord(setWordWrap);
        // Without a highlighter, dragging over the text shows no selection.
        this.setHighlighter(null);
        setEditable(false);
        setBackground(UIManager.getColor("Label.background"));
    }
    
    /**
     * Create a new MultilineLabel with no word wrapping.
     * 
     * @param text
     *        String which is the text to display in the label
     */
    public MJMultilineLabel(String text) {
        this(text, false);
    }
    
    /**
     * Create a new MultilineLabel with no text string but with the specified word
     * wrapping.
     * 
     * @param setWordWrap
     *        boolean set to true to enable line wrapping and word wrapping
     */
    public MJMultilineLabel(boolean setWordWrap) {
        this("", setWordWrap);
    }
    
    /**
     * Create a new MultilineLabel with no string and no word wrapping
     */
    public MJMultilineLabel() {
        this("", false);
    }
  
  /**
   * If set (not -1), the preferred width for a MultilineLabel will be the
   * specified value.  
   * 
   * @param maxWidth int
   */
  public void setMaxWidth(int maxWidth) {
    fMaxWidth = maxWidth;
  }
  
  /* (non-Javadoc)
   * @see javax.swing.JComponent#getPreferredSize()
   */
  public Dimension getPreferredSize() {
    int width;
    
    // A set value replaces the width rather than capping it: setMaxWidth(200) gives 200 even for
    // shorter text. Height still follows the text.
    width = (fMaxWidth == -1) ? super.getPreferredSize().width : fMaxWidth;
    
    return new Dimension(width, super.getPreferredSize().height);
  }
  
  public void updateUI() {
    super.updateUI();
    // Reapplied on every look-and-feel change so the area keeps looking like a JLabel.
    LookAndFeel.installBorder(this, "Label.border");
    LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground",
        "Label.font");
  }
  
  public boolean isFocusTraversable() {
    // Keeps focus traversal from stopping on the label.
    return false;
  }
  
  public void setAntialiased(boolean antialiased) {
      if(fAntialiased != antialiased) {
          fAntialiased = antialiased;
          repaint();
      }
  }
  
  public boolean isAntialiased() {
      return fAntialiased;
  }
  
  public void paint(Graphics g) {
      // Antialiasing is turned on for this paint only and turned back off, so the shared Graphics
      // is left as it was; a Graphics2D is assumed.
      if(fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D)g)) {
          GraphicsUtils.setTextAntialiased((Graphics2D)g, true);
          super.paint(g);
          GraphicsUtils.setTextAntialiased((Graphics2D)g, false);
      }
      else {
          super.paint(g);
      }
  }
}
