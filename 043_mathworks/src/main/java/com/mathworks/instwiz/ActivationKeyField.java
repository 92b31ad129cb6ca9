/*
 * Shows an activation key entry field whose input is limited to the given mask and whose width
 * fits exactly one masked key in a monospaced font. Pressing commit validates the text and then
 * clicks the panel's Next button, so entering a valid key advances the wizard. A caret listener
 * sends the caret back to the start while the field holds nothing but placeholders.
 */
package com.mathworks.instwiz;

import com.mathworks.mlwebservices.AccountFactoryImpl;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.MaskFormatter;

public class ActivationKeyField extends JFormattedTextField
{
    private final WIPanel fPanel;

    public ActivationKeyField( final WIPanel panel, final String activationKeyMask )
    {
        final InstWizardIntf app = panel.getApp();

        fPanel = panel;

        setFormatterFactory( new AbstractFormatterFactory()
        {
            public AbstractFormatter getFormatter( JFormattedTextField f )
            {
                // Fallback formatter with no mask, returned only if the mask cannot be parsed; the
                // parse error is reported through the app.
                MaskFormatter formatter = new MaskFormatter();
                try
                {
                    formatter = new MyFormatter( activationKeyMask );
                }
                catch( ParseException pe )
                {
                    app.exception( pe, false );
                }
                return formatter;
            }
        } );

        // PERSIST keeps the typed text when focus leaves, without committing or reverting it.
        setFocusLostBehavior( JFormattedTextField.PERSIST );

        final FontUIResource tfFont = (FontUIResource)UIManager.get( "TextField.font" );
        final int style = tfFont.getStyle();
        final int size = tfFont.getSize();

        final Font font = new Font( Font.MONOSPACED, style, size );
        setFont( font );

        // Read after the monospaced font is set, so the height matches that font.
        final double tfHeight = getPreferredSize().getHeight();

        final Graphics2D g = (Graphics2D) app.getGraphics();
        g.setFont( font );
        final FontMetrics fontMetrics = g.getFontMetrics();
        final Insets insets = getInsets();
        // Width fits the mask text plus borders, e.g. a 10-character mask at 8 px per character
        // with 2 px insets each side gives 80 + 4 + 1 = 85.
        int tfWidth =
                + fontMetrics.stringWidth( activationKeyMask )
                + insets.left + insets.right
                + 1;
        g.dispose();

        this.addCaretListener( new CaretListener()
        {
            public void caretUpdate( CaretEvent e )
            {
                final String noEntryPattern =
                    AccountFactoryImpl.getActivationKeyMask().replaceAll( "A", " " );

                final int dot = e.getDot();
                if ( dot == 0 ) {
                    return;
                }

                // Only when every editable slot is a space, so a click anywhere in an empty field
                // starts typing at the first slot.
                if ( ActivationKeyField.this.getText().equals( noEntryPattern ) ) {
                    ((JFormattedTextField)e.getSource()).setCaretPosition( 0 );
                }
            }
        } );

        setPreferredSize( new Dimension( tfWidth, (int) tfHeight ) );
    }

    @Override
    public void commitEdit() throws ParseException
    {
        // Throws ParseException on invalid text, so Next is clicked only after a successful
        // commit.
        super.commitEdit();
        fPanel.getNextButton().doClick();
    }

    private static class MyFormatter extends MaskFormatter
    {
        MyFormatter( final String activationKeyMask ) throws ParseException
        {
            super( activationKeyMask );
        }

        @Override
        protected void invalidEdit()
        {
            // A rejected keystroke gives a system beep.
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
