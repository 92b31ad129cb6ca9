/*
 * Modal dialog that wraps a ProductFilterPanel with an instruction label and OK, Cancel and Help
 * buttons. invoke builds the dialog; the constructor lays it out, positions it over the given
 * frame and shows it, and because the dialog is modal that call returns only after it closes. OK
 * stores the selection only if at least one product is ticked. Cancel and the window close box
 * reload the stored selection instead. Both outcomes hide and dispose the dialog.
 */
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

public class ProductFilterWindow extends MJDialog
{
    /**
     * Built before the constructor body runs, so the product items are loaded as soon as the
     * dialog is created.
     */
    private ProductFilterPanel fProductFilterPanel = new ProductFilterPanel();
    private MJLabel fLabel;
    
    public static void main(String args[])
    {
        // The frame is never shown, so its bounds are zero and the centring below places the
        // dialog at the top-left corner. The frame is disposed once the modal dialog closes.
        Frame frame = new Frame();
        invoke(frame);
        frame.dispose();
    }
    
    private ProductFilterWindow(Frame helpWindow)
    {
        // The final true makes the dialog modal.
        super(helpWindow, HelpUtils.getLocalizedString("filter.title"), true);
        fProductFilterPanel.setBorder(new EtchedBorder());

        MJPanel tableContent = new MJPanel();
        tableContent.setLayout(new BorderLayout());
        tableContent.add(fProductFilterPanel, BorderLayout.CENTER);
        
        fLabel = new MJLabel(HelpUtils.getLocalizedString("filter.select_text"));
        fLabel.setName("Select Products Label");
        tableContent.add(fLabel, BorderLayout.NORTH);
        // Adds 4 pixels of padding inside whatever border the label already has.
        Border aborder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(
            fLabel.getBorder(), aborder);
        fLabel.setBorder(compoundBorder);
        
        MJPanel contentPane = new MJPanel(new BorderLayout(5, 5));
        contentPane.add(tableContent, BorderLayout.CENTER);
                
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        ButtonActionListener listener = new ButtonActionListener();
        
        MJButton saveButton = new MJButton(HelpUtils.getLocalizedString("filter.ok"));
        saveButton.setName("OK");
        saveButton.setActionCommand("OK");
        saveButton.addActionListener(listener);
        buttonPanel.add(saveButton);
    
        MJButton cancelButton = new MJButton(HelpUtils.getLocalizedString("filter.cancel"));
        cancelButton.setName("Cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(listener);
        buttonPanel.add(cancelButton);
    
        MJButton helpButton = new MJButton(HelpUtils.getLocalizedString("filter.help"));
        helpButton.setName("Help");
        helpButton.setActionCommand("Help");
        helpButton.addActionListener(listener);
        buttonPanel.add(helpButton);
    
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPane, BorderLayout.CENTER);
        // pack runs before the bounds are computed, so getPreferredSize reflects the finished
        // layout.
        pack();

        // Center the product filtering window over the help browser

        Rectangle rect = helpWindow.getBounds();
        // Centres horizontally and puts the dialog's middle a third of the way down the owner. For
        // an owner at x=100, width 800 and a 300-wide dialog, this gives 100 + 400 - 150 = 350.
        // Math.max keeps a dialog larger than its owner from starting off-screen.
        rect.x = Math.max(0, rect.x + rect.width / 2 - this.getPreferredSize().width / 2);
        rect.y = Math.max(0, rect.y + rect.height / 3 - this.getPreferredSize().height / 2);
        this.setBounds(rect.x, rect.y, this.getPreferredSize().width, this.getPreferredSize().height);
        this.setName("Product Filter Dialog");
        // Sends the close box through windowClosing, so closing behaves like Cancel.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                ProductFilterWindow.this.windowClosing(evt);
            }
        });
        // Shown last; being modal, this blocks the constructor until closeTheWindow runs.
        this.setVisible(true);
    }

    public Dimension getPreferredSize()
    {
        // The width is at least the label text measured in the dialog's font; the layout width
        // covers insets, borders and padding. The height comes from the layout.
        int stringWidth = Math.max((this.getFontMetrics(this.getFont())).stringWidth(fLabel.getText()),
                                   super.getPreferredSize().width);
        return new Dimension(stringWidth, super.getPreferredSize().height);
    }

    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("OK"))
            {
                // Verify that at least one product has been selected.
                
                String selectedProducts = fProductFilterPanel.getSelectedProducts();
                // An empty string means no product is ticked, since each ticked product adds at
                // least ";". The dialog stays open after the message.
                if (selectedProducts.equals(""))
                {
                    MJOptionPane.showMessageDialog(ProductFilterWindow.this, HelpUtils.getLocalizedString("filter.selection_error"));
                }
                else
                {
                    // Recomputes and stores the selection from the model rather than reusing the
                    // string checked above.
                    fProductFilterPanel.saveSelectedProducts();
                    closeTheWindow();
                }
            }
            
            else if (e.getActionCommand().equals("Cancel"))
            {
                // Reloads the ticks from preferences, so the unsaved changes are dropped before
                // closing.
                fProductFilterPanel.resetSelectedProducts();        			
                closeTheWindow();
            }              
            
            else if (e.getActionCommand().equals("Help"))
            {
                MLHelpServices.cshDisplayTopic(ProductFilterWindow.this,
                    MLHelpServices.getMapfileName("matlab" , "matlab_env"), "matlab_env_product_filter");
            }
        }
    }

    private void closeTheWindow()
    {
        // Hiding releases the blocked modal setVisible call, and dispose frees the window's
        // resources.
        this.setVisible(false);
        this.dispose();
    }
    
    public void windowClosing(WindowEvent evt)
    {
        // Closes without saving, restoring the selection from the saved preferences as Cancel does.
        fProductFilterPanel.resetSelectedProducts();
        closeTheWindow();
    }
    
    static void invoke(Frame helpWindow)
    {
        new ProductFilterWindow(helpWindow);
    }
}
