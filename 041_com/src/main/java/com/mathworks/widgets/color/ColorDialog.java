package com.mathworks.widgets.color;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Modal color picker around a ColorPickerPanel. showDialog blocks until a swatch or OK is chosen,
 * or the dialog is cancelled.
 */
public class ColorDialog
{
    private MJDialog fBasicColorDialog;
    private boolean fApproved = false;
    private Color   fInitialColor;
    /**
     * Created once per ColorDialog and added to each new dialog that showDialog builds.
     */
    private final ColorPickerPanel fColorSwatchPanel;
    private final JPanel fOkCancelButtonBar;
    private String fTitle;

    private Color   fSelectedColor = null;
    private MJButton fOkButton = null;
    /**
     * Added to the swatch panel once. The panel holds its listeners weakly, so this field keeps
     * the listener alive for later showDialog calls.
     */
    private ActionListener fSwatchListener = null;

    public ColorDialog()
    {
        this(ColorPickerUtils.getBundle().getString("moreColorsDialog.title"));
    }

    // @EDT
    public ColorDialog(final String title)
    {
        fTitle = title;
        fInitialColor = Color.WHITE;
        fApproved = false;
        // Create the panel containing the swatches.
        fColorSwatchPanel = new ColorPickerPanel(false);
        fColorSwatchPanel.setName("SwatchPanel");
        // The panel with the OK and Cancel buttons goes below the swatch panel.
        fOkCancelButtonBar = createOKCancelPanel();
        fOkCancelButtonBar.setName("ButtonBar");
        // The initial color is white until setInitialColor replaces it.
        fColorSwatchPanel.setMatlabColor(fInitialColor);
    }

    /**
     * Show the color dialog.
     * <br/><br/>
     * <b>MUST be called from the EDT.</b>
     *
     * @param frame parent component for the resulting dialog
     * @return Might return null, if the user dismissed or cancelled the dialog.
     */
    // @EDT
    public Color showDialog(final Component frame)
    {
        // The dialog is modal (true), so show() below blocks until close() hides it.
        fApproved = false;
        fBasicColorDialog = WindowUtils.createDialogToParent(frame, fTitle, true);
        fBasicColorDialog.setCloseOnEscapeEnabled(true);

        // Focus the swatch matching the initial color, and fall back to OK when none matches.
        ColorPickerPanel.SwatchButton button = fColorSwatchPanel.findButtonForColor(fInitialColor);
        if (button != null)
        {
            fBasicColorDialog.setFocusTarget(button);
        }
        else
        {
            // fOkButton is never null here, because the constructor set it through
            // createOKCancelPanel.
            fBasicColorDialog.setFocusTarget(fOkButton);
        }

        fBasicColorDialog.setName("BasicColorDialog");

        // Clicking a swatch accepts it and closes the dialog, just like OK.
        if (fSwatchListener == null)
        {
            fSwatchListener = new ActionListener()
            {
                public void actionPerformed(final ActionEvent evt)
                {
                    setSelectedColor();
                }
            };
            fColorSwatchPanel.addActionListener(fSwatchListener);
        }

        fBasicColorDialog.setResizable(false);

        // Put the two panels on the dialog.
        final Container contentPane = fBasicColorDialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(fColorSwatchPanel);
        contentPane.add(fOkCancelButtonBar, BorderLayout.SOUTH);

        // Obtain default initial size and position.
        fBasicColorDialog.pack();
        // Positioned after pack() so the dialog's final size is known.
        WindowUtils.positionUnderneathParentTitle(fBasicColorDialog.getOwner(),
                                                  fBasicColorDialog);

        fBasicColorDialog.show();

        // fApproved is reset above and set only by setSelectedColor. Cancel and Escape leave it false.
        return fApproved ? fSelectedColor : null;
    }

    private JPanel createOKCancelPanel()
    {
        final MJButton okButton = new MJButton(MJUtilities.intlString("labelOK"));
        okButton.setName("OKButton");
        // focus goes to cancel, unless we request it to go to OK!
        okButton.requestFocusInWindow();
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent evt)
            {
                setSelectedColor();
            }
        });
        // Kept so showDialog can focus OK when no swatch matches.
        fOkButton = okButton;

        final MJButton cancelButton = new MJButton(MJUtilities.intlString("labelCancel"));
        cancelButton.setName("CancelButton");
        cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent evt)
                {
                    close();
                }
            });
        return ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);
    }

    // @EDT
    private void close()
    {
        // Covers calls made before showDialog has created the dialog.
        if (fBasicColorDialog == null)
        {
            return;
        }

        fBasicColorDialog.setVisible(false);
        fBasicColorDialog.dispose();
    }

    // @EDT
    public void setTitle(final String title)
    {
        fTitle = title;
    }

    // @EDT
    public String getTitle()
    {
        return fTitle;
    }
    // @EDT
    private void setSelectedColor()
    {
        // The choice is recorded before close(), which hides the modal dialog and lets showDialog
        // return.
        fApproved = true;
        fSelectedColor = fColorSwatchPanel.getCurrentColor();
        close();
    }

    // @EDT
    public void setInitialColor(final Color initialColor)
    {
        // Null is rejected, because the value goes straight to the panel and to the swatch lookup.
        if (initialColor == null)
        {
            throw new IllegalArgumentException("Input color cannot be null");
        }
        fInitialColor = initialColor;
        // Passed to the panel at once, not only when showDialog runs.
        fColorSwatchPanel.setMatlabColor(fInitialColor);
    }

    // @EDT
    public Color getCurrentColor()
    {
        // Reads the panel live, so unlike showDialog's result it ignores whether the user
        // approved.
        return fColorSwatchPanel.getCurrentColor();
    }

    public MJPanel getPickerPanel()
    {
        // This is the same panel the dialog embeds, so changes to it show in the dialog.
        return fColorSwatchPanel;
    }
}
