/*
 * Wraps a FormattedTextField for editing a numerictype(sign, word length, fraction length)
 * expression inside a PropertyTable cell. The Tokenizer splits the text into prefix, value,
 * separator and suffix tokens. The field treats the editable sign and the two lengths as fields
 * the caret steps between, and the Painter draws borders around them. The TipProvider shows either
 * a hint for the token at the caret or a histogram panel. The histogram is fetched once from
 * MATLAB asynchronously and kept in fHistogram. After that it is synced both ways: typed text
 * updates the histogram, and changes made in the histogram rewrite the text, with fSuppressUpdate
 * set to stop the echo. The constructor registers an application-wide key dispatcher that only
 * dispose removes.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.mi.MatlabInterfaceLogger;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.textfield.DefaultFormattedTextFieldPainter;
import com.mathworks.toolbox.coder.proj.textfield.FormatTip;
import com.mathworks.toolbox.coder.proj.textfield.FormatTipContent;
import com.mathworks.toolbox.coder.proj.textfield.FormatTipProvider;
import com.mathworks.toolbox.coder.proj.textfield.FormatTokenizer;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.proj.textfield.Token;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * This text field component is used for editing numeric types in the places
 * where they appear in the UI and is rendered in a fashion similar to a table
 * cell.
 */
public final class NumericTypeTextField {
    /**
     * Help topic id, used both to resolve the help map path and to open the topic from the
     * histogram's help action.
     */
    private static final String HISTOGRAM_HELP_ID = "help_button_histogram";

    /*
     * Token types
     */
    private static final int PREFIX = 0;
    /**
     * SIGN, WORD_LENGTH and FRACTION_LENGTH are given, in that order, to the value runs after the
     * opening parenthesis. PREFIX, SEPARATOR and SUFFIX tokens are never editable fields.
     */
    private static final int SIGN = 1;
    private static final int WORD_LENGTH = 2;
    private static final int FRACTION_LENGTH = 3;
    private static final int SUFFIX = 4;
    private static final int SEPARATOR = 5;

    /**
     * Splits only text of the form numerictype(...) into typed tokens; any other text becomes one
     * PREFIX token with no fields. For example, "numerictype(1, 16, 8)" yields PREFIX
     * "numerictype(", SIGN "1", SEPARATOR ",", SEPARATOR " ", WORD_LENGTH "16", SEPARATOR ",",
     * SEPARATOR " ", FRACTION_LENGTH "8" and SUFFIX ")".
     */
    private class Tokenizer implements FormatTokenizer {
        /**
         * Scanner state for one tokenize call. content holds the current run and nextTokenType is
         * the type the next value run receives. separator means content holds one whitespace or
         * comma character, suffix means everything left belongs to the suffix, and fulfilled means
         * a separator has followed the fraction length.
         */
        private class State {
            private List<Token> tokens = new ArrayList<Token>();
            private StringBuilder content = new StringBuilder();
            private int nextTokenType = SIGN;
            private boolean separator;
            private boolean suffix;
            private boolean fulfilled;

            /**
             * Appends straight into the caller's list, so the tokens emitted here are exactly the
             * list that tokenize returns.
             */
            State(final List<Token> tokens) {
                this.tokens = tokens;
            }

            public void consume(final char c) {
                // Once suffix is set, every later character, digits and separators included, joins
                // the suffix run.
                if (suffix) {
                    content.append(c);
                } else if (Character.isWhitespace(c) || c == ',') {
                    flush();
                    separator = true;
                    content.append(c);
                } else if (Character.isDigit(c) || c == '-') {
                    // A digit or minus that follows a separator closes the separator token before
                    // a value run starts. Consecutive digits and minus signs stay in one run, so
                    // "1-2" is a single token.
                    if (separator) flush();
                    content.append(c);
                } else {
                    // Any other character, such as the closing parenthesis, ends value parsing:
                    // the pending run is flushed and this character starts the suffix.
                    flush();
                    suffix = true;
                    content.append(c);
                }
            }

            public void flush() {
                if (separator && content.length() > 0) {
                    // A separator directly after the fraction length marks all three values as
                    // present, so any later value run is emitted as SUFFIX. For example, the "2"
                    // in "numerictype(1,16,8, 2)" becomes a SUFFIX token.
                    if (!tokens.isEmpty() && tokens.get(tokens.size() - 1).getType() == FRACTION_LENGTH) {
                        fulfilled = true;
                    }
                    tokens.add(new Token(SEPARATOR, content.toString()));
                } else if ((suffix || fulfilled) && content.length() > 0) {
                    tokens.add(new Token(SUFFIX, content.toString()));
                } else {
                    if (content.length() > 0) {
                        tokens.add(new Token(nextTokenType, content.toString()));
                    }

                    // The value type advances from SIGN to WORD_LENGTH and then to
                    // FRACTION_LENGTH, where it stays.
                    if (nextTokenType == SIGN) {
                        nextTokenType = WORD_LENGTH;
                    } else {
                        nextTokenType = FRACTION_LENGTH;
                    }
                }
                separator = false;
                content.setLength(0);
            }
        }

        @Override
        public List<Token> tokenize(final String text) {
            final int lParen = text.indexOf('(');
            final List<Token> tokens;
            // lParen < 1 rejects both a missing parenthesis and one at index 0. The trimmed text
            // before the parenthesis must be exactly numerictype, so leading spaces are allowed,
            // but "fixdt(1,16,8)" stays one PREFIX token.
            if (lParen < 1 || !text.substring(0, lParen).trim().equals("numerictype")) {
                tokens = Arrays.asList(new Token(PREFIX, text));
            } else {
                tokens = new ArrayList<Token>();
                // The prefix token includes the opening parenthesis, so value scanning starts just
                // after it.
                tokens.add(new Token(PREFIX, text.substring(0, lParen + 1)));
                final State state = new State(tokens);

                for (int i = lParen + 1; i < text.length(); i++) {
                    state.consume(text.charAt(i));
                }

                // Emits the run still pending at the end: usually the suffix, or the last value
                // when there is no closing parenthesis.
                state.flush();
            }

            return tokens;
        }
    }

    /**
     * Chooses the popup for the field. Without histogram data, it shows a hint for the value token
     * under the caret. When the model has histogram data, or the caret token is none of the three
     * value types, it shows a histogram panel anchored at the first token.
     */
    private class TipProvider implements FormatTipProvider {
        @Override
        public FormatTipContent getTipComponent(final FormattedTextField field) {
            final List<Token> tokens = field.getTokens();
            if (tokens.isEmpty()) {
                return null;
            } else {
                if (!fConversionModel.hasHistogram()) {
                    final Token located = field.getFieldTokenForCharIndex(field.getInsertionPoint());
                    if (located == null) {
                        return null;
                    } else if (located.getType() == SIGN) {
                        // A sign set to AUTO cannot be edited, so it gets no tip at all.
                        if (!isEditableSignToken(located)) {
                            return null;
                        } else {
                            return new FormatTipContent(new SignPanel(located), located);
                        }
                    } else if (located.getType() == WORD_LENGTH) {
                        return new FormatTipContent(new WordLengthPanel(), located);
                    } else if (located.getType() == FRACTION_LENGTH) {
                        return new FormatTipContent(new FractionLengthPanel(), located);
                    }
                }

                // The wrapper reports the fixed histogram size up front, so the tip is laid out at
                // full size while the histogram is still loading asynchronously.
                final MJPanel panel = new MJPanel(new BorderLayout(0, 0)) {
                    @Override
                    public Dimension getPreferredSize() {
                        return Histogram.HISTOGRAM_SIZE;
                    }
                };
                panel.setOpaque(false);
                // loadHistogram fills the wrapper either now, from the cached histogram, or later
                // on the event thread once MATLAB replies.
                loadHistogram(panel, tokens);

                return new FormatTipContent(panel, getFormatTipToken(tokens));
            }
        }
    }

    /**
     * Checkbox that switches the sign token between the SIGNED and UNSIGNED user representations
     * by replacing the field token. For a sign that cannot be edited, the box is shown disabled
     * and cleared.
     */
    private class SignPanel extends MJPanel {
        SignPanel(final Token token) {
            setLayout(new GridBagLayout());
            setOpaque(false);
            final MJCheckBox checkBox = new MJCheckBox(CoderResources.getString("f2f.check.signed"));
            if (!isEditableSignToken(token)) {
                checkBox.setEnabled(false);
                checkBox.setSelected(false);
            } else {
                // The box starts checked only when the token text equals the SIGNED representation
                // exactly.
                checkBox.setSelected(token.getText().equals(NumericType.Signedness.SIGNED.getUserRepresentation()));
                checkBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(final ItemEvent itemEvent) {
                        final NumericType.Signedness signedness =
                            ((JCheckBox) itemEvent.getItem()).isSelected() ? NumericType.Signedness.SIGNED : NumericType.Signedness.UNSIGNED;
                        fField.replaceFieldToken(signedness.getUserRepresentation(), false);
                    }
                });

                checkBox.setEnabled(true);
            }

            checkBox.setOpaque(false);
            add(checkBox,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(8, 3, 3, 3), 0, 0));
        }
    }

    private static class WordLengthPanel extends MJPanel {
        WordLengthPanel() {
            setLayout(new GridBagLayout());
            setOpaque(false);
            add(new MJLabel(CoderResources.getString("f2f.tip.wordLength")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(8, 3, 3, 3), 0, 0));
        }
    }

    private static class FractionLengthPanel extends MJPanel {
        FractionLengthPanel() {
            setLayout(new GridBagLayout());
            setOpaque(false);

            add(new MJLabel(CoderResources.getString("f2f.tip.fractionLength")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(8, 3, 3, 3), 0, 0));
        }
    }

    /**
     * Draws a border around the three value tokens so they read as separate cells; no character is
     * treated as a prompt.
     */
    private static class Painter extends DefaultFormattedTextFieldPainter {
        @Override
        protected boolean hasBorder(final Token token) {
            return token.getType() == SIGN || token.getType() == WORD_LENGTH || token.getType() == FRACTION_LENGTH;
        }

        @Override
        protected boolean isPromptChar(final char c) {
            return false;
        }
    }

    private final FormattedTextField fField;
    private final FixedPointDataAdapter fData;
    private final ConversionModel fConversionModel;
    private final Variable fVariable;
    private final PropertyTable<Variable> fTable;
    private final KeyEventDispatcher fKeyDispatcher;
    private final CoderApp fApp;

    /**
     * Created once, on the event thread, after the first MATLAB reply. While it is null,
     * text-to-histogram sync and the key dispatcher do nothing.
     */
    private Histogram fHistogram;
    /**
     * True while updateAll rewrites the text from the histogram, so the field's change listener
     * does not push those same values back into it.
     */
    private boolean fSuppressUpdate;

    /**
     * Creates a new {@code NumericType} field editor.
     * @param data the data for pulling defaults
     * @param conversionModel the all-important model providing histogram data
     * @param variable the associated variable
     * @param propertyTable the table containing this component
     */
    public NumericTypeTextField(final FixedPointDataAdapter data,
                                final ConversionModel conversionModel,
                                final Variable variable,
                                final PropertyTable<Variable> propertyTable) {
        // Passes a null app, so the histogram's help path falls back to the target's help map.
        this(data, conversionModel, variable, propertyTable, null);
    }

    /**
     * Creates a new {@code NumericType} field editor.
     * @param data the data for pulling defaults
     * @param conversionModel the all-important model providing histogram data
     * @param variable the associated variable
     * @param propertyTable the table containing this component
     * @param app the application
     */
    public NumericTypeTextField(final FixedPointDataAdapter data,
                                final ConversionModel conversionModel,
                                final Variable variable,
                                final PropertyTable<Variable> propertyTable,
                                final @Nullable CoderApp app) {
        fApp = app;
        fData = data;
        fConversionModel = conversionModel;
        fVariable = variable;
        fTable = propertyTable;

        // Only an editable sign and the two lengths are fields; separators are skipped and no
        // token is a prompt. Escape passes true and Enter passes false to stopEditing, and both do
        // nothing when there is no table.
        fField = new FormattedTextField(new Painter()) {
            @Override
            protected boolean isField(final Token token) {
                return isEditableSignToken(token) || token.getType() == WORD_LENGTH || token.getType() == FRACTION_LENGTH;
            }

            @Override
            protected boolean isSkippable(final Token token) {
                return token.getType() == SEPARATOR;
            }

            @Override
            protected boolean isPrompt(final Token token) {
                return false;
            }

            @Override
            public void doEscape() {
                if (fTable != null) {
                    fTable.stopEditing(true);
                }
            }

            @Override
            public void doEnter() {
                if (fTable != null) {
                    fTable.stopEditing(false);
                }
            }
        };
        fField.setTokenizer(new Tokenizer());
        fField.setTipProvider(new TipProvider());
        fField.setName(propertyTable.getName() + ".editor");
        // Keeps an open histogram in step with typed text. Lengths that cannot be parsed fall back
        // to the adapter's defaults.
        fField.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                if (fHistogram != null && !fSuppressUpdate) {
                    final List<Token> tokens = fField.getTokens();
                    fHistogram.update(isSigned(tokens), getWordLength(tokens), getFractionLength(tokens));
                }
            }
        });

        /*
         * Enter and Escape end editing while the histogram is showing.
         */
        fKeyDispatcher = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
                // Returning true consumes the key for the whole application, so keys are consumed
                // only while the histogram is on screen; otherwise they pass through.
                if (fHistogram != null && fHistogram.getComponent().isShowing()) {
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                        fTable.stopEditing(false);
                        return true;
                    } else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        fTable.stopEditing(true);
                        return true;
                    }
                }

                return false;
            }
        };
        // The global focus manager holds this dispatcher until dispose removes it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyDispatcher);
    }

    /**
     * Requests keyboard focus for the text field.
     */
    public void requestFocus() {
        fField.requestFocus();
    }

    /**
     * Returns the text value for { @link #getComponent() } component.
     * 
     * @return the component text
     */
    public String getText() {
        return fField.getText();
    }

    /**
     * Sets the text value for the text field.
     * @param text the text to be displayed by the field
     */
    public void setText(final String text) {
        fField.setText(text);
    }

    /**
     * Returns the Swing component.
     * 
     * @return the wrapped Swing component
     */
    public JComponent getComponent() {
        return fField.getComponent();
    }

    /**
     * Lock the format tip that is shown to prevent it from being hidden.
     */
    public void lockFormatTip() {
        fField.lockFormatTip();
    }

    /**
     * Unlock the format tip and allow it to be hidden.
     */
    public void unlockFormatTip() {
        fField.unlockFormatTip();
    }

    /**
     * Disposes of the text field and removes the key event dispatcher.
     */
    public void dispose() {
        fField.dispose();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyDispatcher);
    }

    /**
     * Adds a {@link ChangeListener} to the text field.
     * @param l the listener
     */
    public void addChangeListener(final ChangeListener l) {
        fField.addChangeListener(l);
    }

    /**
     * Removes a {@link ChangeListener} from the text field.
     * @param l the listener
     */
    public void removeChangeListener(final ChangeListener l) {
        fField.removeChangeListener(l);
    }

    /**
     * A SIGN token whose text ends with the AUTO representation is read-only; null and non-SIGN
     * tokens are never editable.
     */
    private boolean isEditableSignToken(final Token token) {
        return token != null && token.getType() == SIGN
            && !token.getText().endsWith(NumericType.Signedness.AUTO.getUserRepresentation());
    }

    /**
     * Sets the position of the cell editor at the same character when clicking from cell renderer
     * into cell editor.
     *
     * @param text                      - the text of the field
     * @param oldEditor                 - this component's font
     * @param point                     - the location of the mouse click when moving from renderer to editor
     */
    public void clickFromRendererIntoEditor(String text, Font oldEditor, Point point) {

        // Compute the character width.
        BufferedImage bufferedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // The 1x1 image exists only to provide a Graphics2D, and through it FontMetrics for the
        // renderer's font; it is disposed after measuring.
        Graphics2D g2d = bufferedImage.createGraphics();

        g2d.setFont(oldEditor);
        FontMetrics fontMetrics = g2d.getFontMetrics();

        // Go through characters until one contains the click point.
        int numChar = 0;
        int clickX = 0;

        // Sums character widths until the running x reaches the click. With 7-pixel characters and
        // a click at x=10, the loop stops at clickX=14 with numChar=2. The decrement then gives
        // index 1, the character spanning 7 to 14.
        while (numChar < text.length() && clickX < point.getX()) {
            clickX += fontMetrics.charWidth(text.charAt(numChar));
            numChar++;
        }
        numChar--;
        g2d.dispose();

        // If the original click was not in the text area of a field, the click should place the
        // cursor at the end of text of the field just being edited. This enables basic field navigation.
        if (clickX < point.getX()) {
            // The sum can still fall short of the click only after every character was measured,
            // which means the click lay past the end of the text. The caret then goes to the end
            // of the field's current text.
            fField.setInsertionPoint(fField.getText().length());
        } else {
            fField.setInsertionPointWithAutoSelect(numChar);
        }
    }

    /**
     * On first use, asks MATLAB asynchronously for the variable's histogram data and builds
     * fHistogram on the event thread when the reply arrives; later calls reuse it. The tokens used
     * are those read when the tip opened, so the first histogram reflects that text even if the
     * text changed during the wait.
     */
    private void loadHistogram(final JComponent wrapper, final List<Token> tokens) {
        if (fHistogram == null) {
            // Arguments for emlcprivate: a command name, the conversion model's unique name for
            // the variable's function, and the variable name.
            final Object[] args = {
                "fpGetHistogramData", fConversionModel.getUniqueFunctionName(fVariable.getFunction()),
                fVariable.getName()
            };
            // Requests one output. Results arrive through the observer, and UI work is posted to
            // the event thread with invokeLater below.
            new Matlab().feval("emlcprivate", args, 1, new CompletionObserver() {
                @Override
                public void completed(final int nlhs, final Object result) {
                    MatlabInterfaceLogger.logReturn("emlcprivate", 1, args, result);

                    final double[] positiveCounts;
                    final double[] negativeCounts;
                    try {
                        // Expected shape: a cell whose second element holds a cell whose first
                        // element is a pair of double arrays, positive counts then negative
                        // counts. Any cast or index failure is logged and fHistogram stays null,
                        // so the next tip request tries again.
                        final Object[] resultCell = (Object[]) result;
                        final Object[] histogramData = (Object[]) resultCell[1];
                        final Object[] positiveNegativeCounts = (Object[]) histogramData[0];
                        positiveCounts = (double[]) positiveNegativeCounts[0];
                        negativeCounts = (double[]) positiveNegativeCounts[1];
                    } catch (Exception e) {
                        Log.logException(e);
                        return;
                    }

                    // The counts are converted before switching threads, so only finished maps are
                    // handed to the event thread.
                    final Map<Integer, Integer> positive = mapCounts(positiveCounts);
                    final Map<Integer, Integer> negative = mapCounts(negativeCounts);

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fHistogram =
                                new Histogram(FormatTip.BACKGROUND, isSigned(tokens), getWordLength(tokens),
                                              getFractionLength(tokens), positive, negative, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Locks the tip so that opening the help browser does
                                            // not hide it. A one-shot 250 ms timer unlocks it
                                            // afterwards.
                                            lockFormatTip();
                                            final Target target = fData.getConfiguration().getTarget();
                                            // With an app, the help path comes from the app;
                                            // without one, it comes from the plugin help map of
                                            // the data's configured target.
                                            final String helpPath =
                                                (fApp != null) ? CoderApp.getHelpMapPath(fApp, HISTOGRAM_HELP_ID) :
                                                PluginManager.resolveHelpMapPath(target.getHelpMapPath());
                                            MLHelpServices.cshDisplayTopic(fTable.getComponent(),
                                                                           helpPath,
                                                                           HISTOGRAM_HELP_ID);
                                            final Timer timer = new Timer(250, new ActionListener() {
                                                @Override
                                                public void actionPerformed(final ActionEvent e) {
                                                    unlockFormatTip();
                                                }
                                            });
                                            timer.setRepeats(false);
                                            timer.start();
                                        }
                                    });

                            fHistogram.addChangeListener(new ChangeListener() {
                                @Override
                                public void stateChanged(final ChangeEvent e) {
                                    lockFormatTip();
                                    // Order matters here. The suppress flag is set before
                                    // updateAll rewrites the text and cleared only afterwards, and
                                    // the tip stays locked across the rewrite so it is not hidden.
                                    fSuppressUpdate = true;
                                    updateAll();
                                    unlockFormatTip();
                                    fSuppressUpdate = false;
                                }
                            });

                            // The wrapper was already shown empty, so it must be revalidated and
                            // repainted to lay out the new histogram component.
                            wrapper.add(fHistogram.getComponent());
                            wrapper.revalidate();
                            wrapper.repaint();
                        }
                    });
                }
            });
        } else {
            // A Swing component has only one parent, so adding the cached histogram to the new
            // wrapper moves it out of any earlier wrapper.
            fHistogram.update(isSigned(tokens), getWordLength(tokens), getFractionLength(tokens));
            wrapper.add(fHistogram.getComponent());
        }
    }

    /**
     * Maps array positions to signed bin keys: the last index gets key length/2, and keys decrease
     * by one per step down. Zero counts are left out and counts are truncated to int. For length
     * 5, indices 0 to 4 become keys -2 to 2; for length 4, they become -1 to 2.
     */
    private static Map<Integer, Integer> mapCounts(final double[] counts) {
        final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int i = counts.length - 1, bin = counts.length / 2; i >= 0; i--, bin--) {
            if (counts[i] != 0) {
                map.put(bin, (int) counts[i]);
            }
        }

        return map;
    }

    private static Token getFormatTipToken(final List<Token> tokens) {
        // Anchors the tip at the first token, normally the prefix; returns null for an empty list.
        return tokens.isEmpty() ? null : tokens.iterator().next();
    }

    /**
     * Only the first SIGN token counts: its text "1" or "true" means signed. Any other text, or no
     * SIGN token at all, means unsigned.
     */
    private static boolean isSigned(final List<Token> tokens) {
        for (Token token : tokens) {
            if (token.getType() == SIGN) {
                return token.getText().equals("1") || token.getText().equals("true");
            }
        }
        return false;
    }

    /**
     * Returns the first WORD_LENGTH token that parses as an int. Tokens such as "-" or
     * out-of-range numbers are skipped, and if none parses, the adapter's default word length is
     * used.
     */
    private int getWordLength(final List<Token> tokens) {
        for (Token token : tokens) {
            if (token.getType() == WORD_LENGTH) {
                try {
                    return Integer.parseInt(token.getText());
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }

        return fData.getDefaultWordLength();
    }

    /**
     * Same rule as getWordLength, applied to FRACTION_LENGTH tokens, with the adapter's default
     * fraction length as the fallback.
     */
    private int getFractionLength(final List<Token> tokens) {
        for (Token token : tokens) {
            if (token.getType() == FRACTION_LENGTH) {
                try {
                    return Integer.parseInt(token.getText());
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }

        return fData.getDefaultFractionLength();
    }

    private boolean hasFractionLength(final List<Token> tokens) {
        for (Token token : tokens) {
            if (token.getType() == FRACTION_LENGTH) {
                return true;
            }
        }
        return false;
    }

    private void updateAll() {
        // Writes canonical text that the tokenizer reads back as SIGN, WORD_LENGTH and
        // FRACTION_LENGTH tokens, for example numerictype(1, 16, 8).
        setText("numerictype(" + (fHistogram.isSigned() ? "1" : "0") + ", " + fHistogram.getWordLength() + ", "
            + fHistogram.getFractionLength() + ")");
    }
}
