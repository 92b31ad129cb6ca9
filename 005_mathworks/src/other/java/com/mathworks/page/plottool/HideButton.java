package com.mathworks.page.plottool;

/** 
 * A clickable button that hides and shows a component.
 */
class HideButton extends javax.swing.JButton
{
  // thingToHide is what this button hides.
  protected javax.swing.JComponent thingToHide;

  /**
   * Starts open and records the state from this button's last toggle.
   */
  private boolean _isOpen = true;

  /**
   * Make a new button
   */
  HideButton(javax.swing.JComponent thingToHide, int direction)
  {
    this.thingToHide = thingToHide;
    setLabel(null);

    // VERTICAL gives a tall 6 by 30 strip; any other value gives a wide 30 by 6 strip.
    int width, height;
    if (direction == javax.swing.SwingConstants.VERTICAL)
      { width = 6;	height = 30; }
    else
      { width = 30; height = 6; }
    setPreferredSize(new java.awt.Dimension(width, height));
  
    setFocusPainted(false);

    // Make a listener that provides all the functionality of this button
    HideButtonListener listener = new HideButtonListener();
    addActionListener(listener);
    addMouseListener(listener);
  }

  /**
   * Return true iff the toggled element is currently displayed.
   */
  protected boolean isOpen()
  {
      return _isOpen;
  }

  class HideButtonListener extends java.awt.event.MouseAdapter implements java.awt.event.ActionListener
  {
    private java.awt.Cursor prevCursor;

    /**
     * Called when the user clicks the button.
     */
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
		// Toggles on the component's actual visibility rather than _isOpen, so changes made
		// elsewhere are respected.
		if (thingToHide.isVisible())
		{
			thingToHide.setVisible(false);
			_isOpen = false;
		} else {
			thingToHide.setVisible(true);
			_isOpen = true;
		}
		((javax.swing.JComponent)thingToHide.getParent()).validate();
		((javax.swing.JComponent)thingToHide.getParent().getParent()).validate();
    }

    public void mouseEntered(java.awt.event.MouseEvent event)
    {
      // The current cursor is saved so that mouseExited can restore it.
      prevCursor = getCursor();
      setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
    }

    public void mouseExited(java.awt.event.MouseEvent event)
    {
      setCursor(prevCursor);
    }
  }
}
