package com.mathworks.widgets.fonts;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.services.FontPrefs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * A modal dialog that allows the user to select a font.
 */
public final class FontDialog {

    /**
     * AutoCompletionFontPanel is in this same package, so this is the same RES_Fonts bundle the
     * panel uses.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(AutoCompletionFontPanel.class.getPackage().getName() + ".resources.RES_Fonts");
    private static final String DEFAULT_TITLE = BUNDLE.getString("FontDialog.defaultTitle");
    /**
     * This is read once, when the class loads, so later changes to the text font preference do not
     * reach the constructors that use the default.
     */
    private static final Font DEFAULT_FONT = FontPrefs.getTextFont();
    private boolean fApproved;
    private String fTitle;
    private Font fSelectedFont;
    /**
     * setFontNames replaces this with a read-only view over the caller's array, so later changes
     * to that array's entries show through. A null array throws.
     */
    private List<String> fFontNames = FontUtils.getFontNames();

    /**
     * Create a dialog with default title and default font.
     */
    public FontDialog() {
        this(DEFAULT_TITLE);
    }

    /**
     * Create a dialog with a custom title and default font.
     *
     * @param title The title to give the dialog.
     */
    public FontDialog(final String title) {
        this(title, DEFAULT_FONT);
    }

    /**
     * Create a dialog with a default title and a specified font.
     *
     * @param font The initial font for the dialog.
     */
    public FontDialog(final Font font) {
        this(DEFAULT_TITLE, font);
    }

    /**
     * Create a dialog with a custom title and a specified font.
     *
     * @param title The title to give the dialog.
     * @param font  The initial font for the dialog.
     */
    public FontDialog(final String title, final Font font) {
        fTitle = title;
        // The font may be null, in which case the panel keeps its initial selections.
        fSelectedFont = font;
    }

    public void setTitle(final String title) {
        fTitle = title;
    }

    public void setSelectedFont(final Font selectedFont) {
        fSelectedFont = selectedFont;
    }

    public void setFontNames(final String[] fontNames) {
        fFontNames = Collections.unmodifiableList(Arrays.asList(fontNames));
    }

    public Font getSelectedFont() {
        return fSelectedFont;
    }

    /**
     * Show the dialog.
     *
     * @param parentComponent Determines the window that owns the dialog; if it is <code>null</code>
     *                        or has no Frame or Dialog ancestor, the dialog has no owner.
     * @return The selected font or <code>null</code> if the user dismissed the dialog using the 'Cancel' button or
     *         the close box.
     */
    public Font showDialog(final Component parentComponent) {
        // The owner is the component itself if it is a Window, otherwise its window ancestor.
        final Window ancestor;
        if (parentComponent == null) {
            ancestor = null;
        } else if (parentComponent instanceof Window) {
            ancestor = (Window) parentComponent;
        } else {
            ancestor = SwingUtilities.getWindowAncestor(parentComponent);
        }
        final MJDialog dialog;
        // Only a Frame or Dialog can own the dialog. Any other window, or none, gives an ownerless
        // dialog. All three branches are modal.
        if (ancestor instanceof Frame) {
            dialog = new MJDialog((Frame) ancestor, fTitle, true);
        } else if (ancestor instanceof Dialog) {
            dialog = new MJDialog((Dialog) ancestor, fTitle, true);
        } else {
            dialog = new MJDialog((Frame) null, fTitle, true);
        }
        fApproved = false;
        initialize(dialog);
        dialog.show(); // Blocks until closed.
        // fApproved is set only by the OK action, which also stores the panel's font before
        // disposing.
        return fApproved ? fSelectedFont : null;
    }

    private void initialize(final MJDialog dialog) {
        dialog.setResizable(false);
        dialog.setCloseOnEscapeEnabled(true);
        dialog.setName("FontDialog");
        final PanelBuilder builder = new PanelBuilder((new FormLayout("pref:grow", "pref, 10dlu, pref")));
        builder.setDefaultDialogBorder();
        final CellConstraints constraints = new CellConstraints();
        // A new panel is built for every showDialog call, using the current font names and
        // selected font.
        final AutoCompletionFontPanel fontPanel = new AutoCompletionFontPanel(fFontNames, fSelectedFont);
        builder.add(fontPanel.getComponent(), constraints.xy(1, 1));
        final JButton okButton = new MJButton(new AbstractAction(BUNDLE.getString("FontDialog.ok")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                fSelectedFont = fontPanel.getSelectedFont();
                fApproved = true;
                dialog.dispose();
            }
        });
        okButton.setName("OkButton");
        // Enter triggers OK.
        dialog.getRootPane().setDefaultButton(okButton);
        final JButton cancelButton = new MJButton(new AbstractAction(BUNDLE.getString("FontDialog.cancel")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Cancel clears the font, so getSelectedFont returns null afterwards.
                fSelectedFont = null;
                dialog.dispose();
            }
        });
        cancelButton.setName("CancelButton");
        builder.add(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), constraints.xy(1, 3));
        dialog.setContentPane(builder.getPanel());
        dialog.pack();
        // With no owner, this centers the dialog on the screen.
        dialog.setLocationRelativeTo(dialog.getOwner());
    }
}
