package com.mathworks.widgets;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.ValidationListener;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.ReturnRunnable;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class wraps a {@link com.mathworks.mwswing.validation.ValidatableTextField}
 * with an integrated {@link com.jidesoft.tooltip.BalloonTip}. The BalloonTip
 * is shown or hidden whenever the text, the focus or the validity of the field changes.
 */
public final class TextFieldWithBalloonTip {
    private static final String INVALID_FILENAME_TOOLTIP_LABEL = "InvalidFilenameTooltipLabel";

    static {
        // Make sure JIDE is initialized before any of its components are created.
        MJUtilities.initJIDE();
    }

    private final ValidatableTextField fTextField;
    private final ValidatableWithHelp fValidatable;
    private final BalloonTip fTip;
    private final MultilineLabel fLabel;
    private final ReturnRunnable<Point> fPositioner;
    private boolean fShowsBalloon = true;
    private final JComponent fBalloonParent;
    private String fI18nComponentNameForFont;

    /**
     * Constructor you can use if you do not have a specific field already embedded inside a component
     * that you would like the BalloonTip to be shown in. The BalloonTip is then anchored to the text field
     * itself. Use {@link #getTextField}.
     *
     * @param validatable delegating interface for determining field validity
     */
    public TextFieldWithBalloonTip(final ValidatableWithHelp validatable) {
        // The balloon anchors to the text field itself, and with no positioner its point comes
        // from the slide-left fallback in showTipIfAppropriate.
        this(null, validatable, null);
    }

    /**
     * @param argBalloonParent    the component to which to anchor the BalloonTip display
     * @param argValidatable      delegating interface for determining field validity
     * @param argBalloonPositioner returns the coords for the point of the BalloonTip
     *                            relative to the component to which the BalloonTip is anchored
     */
    public TextFieldWithBalloonTip(final JComponent argBalloonParent,
                                   final ValidatableWithHelp argValidatable,
                                   final ReturnRunnable<Point> argBalloonPositioner) {
        fValidatable = argValidatable;

        // The field's own validator unwraps each ValidityWithHelp to its bare Validity. Messages
        // are fetched separately through getCurrentMessage, so the delegate is queried again on
        // every update.
        fTextField = new ValidatableTextField(new Validatable() {
            public Validity validateText(String text) {
                return argValidatable.getValidity(text).getValidity();
            }

            public Validity getValidityWhenBlank() {
                return argValidatable.getValidityWhenBlank().getValidity();
            }
        });
        fTextField.setIconPaintingEnabled(false);

        fLabel = new MultilineLabel();

        fPositioner = argBalloonPositioner;
        fBalloonParent = argBalloonParent;

        fLabel.setLineWrap(false);

        fTip = new BalloonTip(fLabel) {
            @Override
            protected void customizePopup(JidePopup popup) {
                super.customizePopup(popup);

                popup.setResizable(false);
                popup.setReturnFocusToOwner(false);
            }
        };

        fLabel.setName(INVALID_FILENAME_TOOLTIP_LABEL);

        fTip.setShadowStyle(null);
        fTip.setBalloonShape(new RoundedRectangularBalloonShape() {
            {
                setBalloonSizeRatio(0.8);
            }

            @Override
            public Insets getInsets(Dimension shadowDimension) {
                return new Insets(6, 6, 25, 6);
            }
        });

        fTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Focus loss hides the balloon only if it is showing. Focus gain re-runs the full
                // show check.
                if (fTip.isVisible()) {
                    fTip.hide();
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                showTipIfAppropriate();
            }
        });

        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            private void update() {
                showTipIfAppropriate();
            }

            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            // Attribute-only changes do not alter the text, so they cannot change validity or the
            // message.
            public void changedUpdate(DocumentEvent e) {
            }
        });

        // Fires when validity changes without a text edit, so the balloon follows the new message.
        fTextField.addValidationListener(new ValidationListener() {
            public void validityChanged(Validity oldValidity, Validity newValidity) {
                showTipIfAppropriate();
            }
        });
    }

    /**
     * Set the text field font from the font preference of the given component name.
     *
     * @param i18nComponentName component name whose font preference is used
     */
    public void setI18nComponentNameForFont(String i18nComponentName) {
        fI18nComponentNameForFont = i18nComponentName;
        fTextField.setFont(FontPrefs.getFontForComponent(i18nComponentName));
    }

    /**
     * Sets whether the balloon tip should be shown at all. Validation of the field
     * continues either way.
     *
     * @param showsBalloon <code>true</code> to show the balloon tip, <code>false</code> to hide it
     */
    public void setShowsBalloon(boolean showsBalloon) {
        // Turning the balloon off hides it at once. Turning it back on shows nothing until the
        // next focus, text or validity event.
        fShowsBalloon = showsBalloon;
        if (!fShowsBalloon) {
            fTip.hide();
        }
    }

    /**
     * Return the current message based on the given text field's content.
     *
     * @return the current message
     */
    public String getCurrentMessage() {
        // Empty text is judged by getValidityWhenBlank, never by getValidity(""). A null message
        // from either path hides the balloon.
        return fTextField.getText().length() == 0 ? fValidatable.getValidityWhenBlank().getMessage()
                : fValidatable.getValidity(fTextField.getText()).getMessage();
    }

    /**
     * Get management interface for validation
     *
     * @return textField the associated <code>ValidatableTextField</code>
     */
    public ValidatableTextField getTextField() {
        return fTextField;
    }

    /**
     * Get the associated <code>BalloonTip</code>
     *
     * @return the balloon tip showing the validation message
     */
    public BalloonTip getTip() {
        return fTip;
    }

    /**
     * Updates the existing text box with the supplied text
     * content.
     *
     * @param text the supplied text
     */
    public void setText(final String text) {
        fTextField.setText(text);
    }

    /**
     * Get the text that this control is currently managing
     *
     * @return text the current content of the text field
     */
    public String getText() {
        return fTextField.getText();
    }

    /**
     * Runs on focus gain, text insert or remove, and validity change. The font preference is
     * reapplied each time, so preference changes made after setI18nComponentNameForFont reach the
     * field.
     */
    private void showTipIfAppropriate() {
        final Point point;
        if (fI18nComponentNameForFont != null) {
            fTextField.setFont(FontPrefs.getFontForComponent(fI18nComponentNameForFont));
        }
        final String message = getCurrentMessage();
        if (message != null) {
            fLabel.setText(message);
            if (fPositioner != null) {
                point = fPositioner.run();
            } else {
                // Starts at half the field width, 4 px down, before any shift to the left.
                point = new Point(fTextField.getWidth() / 2, 4);  // if no positioner supplied, slide left
                final Window window = SwingUtilities.windowForComponent(fTextField);
                if (window != null) {
                    // The window's right edge, converted into the field's coordinates, is the
                    // limit the balloon must fit inside.
                    final Point windowPoint = new Point(window.getWidth(), 0);
                    final Point pointForBalloonPositioning = SwingUtilities.convertPoint(window, windowPoint, fTextField);
                    //while the balloon still isn't entirely visible
                    while (point.getX() > 0 &&
                            fTip.getPreferredSize().getWidth() + point.getX() > pointForBalloonPositioning.getX()) {
                        // Moves 2 px left until the balloon's preferred width fits or x is no
                        // longer above 0. Example: x 100, balloon 180 wide, window edge at 250
                        // gives 15 steps down to x 70, where 70 + 180 = 250.
                        point.setLocation(point.getX() - 2, point.getY());
                    }
                }
            }
            // A positioner may return null to suppress the balloon for this update.
            if (!fShowsBalloon || point == null) {
                fTip.hide();
            } else {
                // An explicit parent takes precedence as the anchor; otherwise the text field is
                // used.
                JComponent anchor = fBalloonParent == null ? fTextField : fBalloonParent;
                fTip.show(anchor, (int) point.getX(), (int) point.getY());
            }
        } else {
            fTip.hide();
        }
    }
}
