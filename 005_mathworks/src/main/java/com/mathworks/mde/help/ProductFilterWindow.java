package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * This class creates the Product Filter dialog.
 */

public class ProductFilterWindow extends MJDialog
{
    /**
   * The panel that contains the product filter table.
   */
    private ProductFilterPanel fProductFilterPanel = new ProductFilterPanel();

  /**
   * The label across the top of the dialog.
   */
  private MJLabel fLabel;

    /**
     * main method - opens the dialog on a new frame.
     *
     * @param args To fulfill the definition of the main method.
     */
    public static void main(String[] args)
    {
        // The new frame is never shown; it only parents and positions the dialog.
        Frame frame = new Frame();
        invoke(frame);
        frame.dispose();
    }

    /**
     * Constructor
     * This builds the dialog, positions it and shows it.
     *
     * @param frame The window that invoke the call.
     */
    private ProductFilterWindow(Frame frame)
    {
        // Modal: the setVisible(true) at the end of this constructor blocks until the dialog
        // closes.
        super(frame, HelpUtils.sRes.getString("filter.title"), true);
        fProductFilterPanel.setBorder(new EtchedBorder());
        
        MJPanel panel =  new MJPanel(new BorderLayout());
        panel.add(fProductFilterPanel, BorderLayout.CENTER);

	// Add a new label to the top of the dialog.
	fLabel = new MJLabel(HelpUtils.sRes.getString("filter.select_text"));
	fLabel.setName("Select Products Label");
        panel.add(fLabel,BorderLayout.NORTH);
	Border textBorder = 
	    BorderFactory.createEmptyBorder(4,4,4,4);
	Border compoundBorder = 
	    BorderFactory.createCompoundBorder(fLabel.getBorder(), textBorder);
	fLabel.setBorder(compoundBorder); 

        //this is the main container
        MJPanel windowPanel = new MJPanel(new BorderLayout(5, 5));
        windowPanel.add(panel, BorderLayout.CENTER);
        
        // Buttons
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        ButtonActionListener buttonListener = new ButtonActionListener();
        
        MJButton button =  new MJButton(HelpUtils.sRes.getString("filter.ok"));
	button.setName("OK");
        button.setActionCommand("OK");
        button.addActionListener(buttonListener);
        buttonPanel.add(button);

        button =  new MJButton(HelpUtils.sRes.getString("filter.cancel"));
	button.setName("Cancel");
        button.setActionCommand("Cancel");
        button.addActionListener(buttonListener);
        buttonPanel.add(button);

        button =  new MJButton(HelpUtils.sRes.getString("filter.help"));
	button.setName("Help");
        button.setActionCommand("Help");
        button.addActionListener(buttonListener);
        buttonPanel.add(button);

        windowPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        getContentPane().add(windowPanel, BorderLayout.CENTER);
        
        // Position the dialog
	pack();        
        Rectangle rect = frame.getBounds();
        // Centred horizontally and a third of the way down the frame, never past the left or top
        // edge. Example for x: a frame at x=100 with width 800 and a 400-pixel dialog give 100 +
        // 400 - 200 = 300. Example for y: a frame at y=0 with height 600 and a dialog 300 high
        // give 0 + 200 - 150 = 50.
        rect.x = Math.max(0, rect.x + rect.width/2   - getPreferredSize().width/2);
        rect.y = Math.max(0, rect.y + rect.height/3 - getPreferredSize().height/2);
        setBounds(rect.x,rect.y,getPreferredSize().width,getPreferredSize().height);

	setName("Product Filter Dialog");
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent event) {
	        ProductFilterWindow.this.windowClosing(event);
	    }
	});
	setVisible(true);
    }
    
    /**
     * The preferred width is at least the width of the label text; the height is the default one.
     */
     public Dimension getPreferredSize() {
      // The width is at least the label text so the prompt fits on one line; the layout width
      // covers insets, borders and padding. The height comes from the layout.
      int	      preferredWidth = Math.max(getFontMetrics(getFont()).stringWidth(fLabel.getText()),
				       super.getPreferredSize().width);

      return new Dimension(preferredWidth,
			   super.getPreferredSize().height);
    }

/**
 * ButtonActionListener class. Handles the ok, cancel and help buttons.
 */
private class ButtonActionListener implements ActionListener
{    
    /**
     * On the ok press, an error message is shown if no product is selected,
     * otherwise the selection is saved and the window is closed.
     * 
     * On the cancel press, the selection is reset and the window is closed.
     * 
     * On the help press, the help topic for the product filter is displayed.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals("OK"))
        {
        	// An empty string means no product is ticked. The dialog stays open until one is
        	// chosen or Cancel is pressed.
        	if (fProductFilterPanel.getSelectedProducts().equals(""))
                MJOptionPane.showMessageDialog(ProductFilterWindow.this,
                                       HelpUtils.sRes.getString("filter.selection_error"));
            else {
                    fProductFilterPanel.saveSelectedProducts();
                    closeTheWindow();
            }
        }
        else if (event.getActionCommand().equals("Cancel"))
        {
                    // Reloads the saved selection so toggles made in the table are not kept in the
                    // products' state.
                    fProductFilterPanel.resetSelectedProducts();
                    closeTheWindow();
        }
        else if (event.getActionCommand().equals("Help"))
        {
            MLHelpServices.cshDisplayTopic(ProductFilterWindow.this,
						       MLHelpServices.getMapfileName("matlab",
								"matlab_env"), 
									    "matlab_env_product_filter");
        }
    }
}
/**
 * This command set the visibility and called dispose when ok, cancel, or close
 * is pressed.
 */
    private void closeTheWindow()
    {
	    setVisible(false);
	    dispose();
    }
/**
 * This is called when the window is closed.
 */
  public void windowClosing(WindowEvent event) {
       // Closes without saving, and resets the selection as Cancel does.
       fProductFilterPanel.resetSelectedProducts();
       closeTheWindow();
  }
  
    /**
     * invoke method - creates and shows the dialog.
     *
     * @param frame The window that invokes the call.
     */
    static void invoke(Frame frame)
    {
        // The constructor shows the dialog itself, so invoke returns only after it closes.
        new ProductFilterWindow(frame);
    }

}
