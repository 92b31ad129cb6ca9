package com.mathworks.page.dtplottool.figurepalette;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.SelectionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * AbstractPalettePage is a base class for category pages in the FigurePalette.
 */
public abstract class AbstractPalettePage extends MJPanel
{
  protected Object fFigure;             // the whole java figure
  protected SelectionManager fSelectionMgr;
  
  protected MJPanel fGridPanel;
  protected GridLayout fGridLayout;
  
  /**
	Create the palette page.
*/
  public AbstractPalettePage()
  {
    setLayout(new BorderLayout());
    
    fGridPanel = createGridPanel();
    MJPanel panel = new MJPanel(new BorderLayout());
    // Placing the grid at NORTH keeps items at their preferred height rather than stretching them
    // over the page's full height.
    panel.add(fGridPanel, BorderLayout.NORTH);
    panel.setBackground(UIManager.getColor("List.background"));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    this.add(panel, BorderLayout.CENTER);
  }
  
  /**
	Add a static item to a category palette.
	@param label is the label or name of the item
	@param icon is an icon (may be null)
	@param itemArgs is an object array containing arguments for the
  callback
*/
  public void addItem(String label, Icon icon, Object[] itemArgs)
  {
    MJButton button = new MJButton(label, icon);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setupItemButton(button);
    button.addActionListener(itemBtnLsnr);
    // The listener finds the callback arguments by looking up the pressed button here, so each
    // button must be stored before it can be clicked.
    argsTable.put(button, itemArgs);
    // Adds one row per item. Because the row count is nonzero, GridLayout ignores the column count
    // and stacks the items in one column.
    fGridLayout.setRows(fGridPanel.getComponentCount() + 1);
    fGridPanel.add(button);
  }
  
  /**
	Set the java figure object and the selection manager.
	@param fig is the java figure object
	@param sMgr is the selection manager
*/
  public void setFigureObjects(Object fig, SelectionManager sMgr)
  {
    fFigure = fig;
    fSelectionMgr = sMgr;
  }
  
  public void setEnabled(boolean enabled)
  {
    // Only the grid panel's descendants are toggled, at any depth.
    setRecursiveEnabled(fGridPanel, enabled);
  }
  
  /**
	Recursively enable or disable a container and its components
	@param c is a java abstract component
	@param enabled is a boolean
*/
  protected void setRecursiveEnabled(Container c, boolean enabled)
  {
    Component[] children = c.getComponents();
    // Depth-first: each child is set before its own children.
    for (int i = 0; i < children.length; i++) {
      children[i].setEnabled(enabled);
      if (children[i] instanceof Container)
	setRecursiveEnabled(((Container)children[i]), enabled);
    }
  }
  
  /**
	Release the java figure.
*/
  public void cleanup()
  {
    fFigure = null;
  }
  
  /**
	Custom behavior upon any item button press.
*/
  protected abstract void onButtonPress();
  
  
  /** The following protected members are helpers meant to be used by
	subclasses of AbstractPalettePage **/
  
  
  // holds each item button and its corresponding plot arguments
  protected Hashtable argsTable = new Hashtable();
  // hold the arguments for latest button press
  protected Object[] fPlotArgs;
  
  /**
	Protected listener for the push buttons in the category.
	Re-sets the plotting arguments.
*/
  protected ActionListener itemBtnLsnr = new ActionListener() {
    public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // Null if the source was never registered in argsTable.
      fPlotArgs = (Object[]) argsTable.get(source);
      
      // Subclasses read fPlotArgs, so it is set first. setFigureObjects must have run before any
      // press, since the selection manager is used right after.
      onButtonPress();
      
      // give focus back to the figure canvas
      Component canvas = fSelectionMgr.getFigureCanvas();
      // in some cases, a canvas does not exist
      if (canvas != null) canvas.requestFocusInWindow(); 
    }
  };
  
  
  /**
	Create a grid panel, the container of category items.
	@return the grid panel
*/
  protected MJPanel createGridPanel()
  {
    // Starts with one row and one column; addItem grows the row count.
    fGridLayout = new GridLayout(1, 1);
    fGridPanel = new MJPanel(fGridLayout);
    Color color = UIManager.getColor("List.background");
    fGridPanel.setBackground(color);
    return fGridPanel;
  }
  
  private static Insets insets = new Insets(2, 0, 2, 0);
  
  /**
	Setup the push button.
	Makes the button look like a label and sets the field for hover.
	@param finalBtn is the button to setup
*/
  protected static void setupItemButton(final AbstractButton finalBtn)
  {
    Color color = UIManager.getColor("List.background");
    final Color frgnd = UIManager.getColor("List.foreground");
    // Hover colour is blue on a black-text theme, otherwise the normal foreground, so hovering
    // shows no change on other themes.
    final Color rollover =
      frgnd.equals(Color.black) ? Color.blue : frgnd;
    finalBtn.setHorizontalAlignment(SwingConstants.LEFT);
    finalBtn.setMargin(insets);
    finalBtn.setFocusPainted(false);
    // With no border, fill or focus ring the button renders like a list label.
    finalBtn.setBorderPainted(false);
    finalBtn.setContentAreaFilled(false);
    finalBtn.setBackground(color);
    finalBtn.setForeground(frgnd);
    // The label text doubles as the component name, so name lookups depend on the resource string.
    finalBtn.setName(finalBtn.getText());
    if (finalBtn instanceof JButton) {
      ((JButton)finalBtn).setDefaultCapable(false);
    }
    finalBtn.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e) {
	finalBtn.setForeground(rollover);
      }
      public void mouseExited(MouseEvent e) {
	finalBtn.setForeground(frgnd);
      }
    });
  }
}
