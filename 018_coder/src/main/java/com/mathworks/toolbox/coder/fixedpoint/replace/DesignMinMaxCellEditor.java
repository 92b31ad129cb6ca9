/*
 * Edits a function replacement property's min or max value in a table cell, using a text field
 * that accepts digits, '-', '.', and the letters of a localized auto word. The field is filled
 * from the property, and shows the auto word whenever the property's value equals the auto value.
 * It is committed on focus loss: numeric text is passed to the change callback as typed, and the
 * exact auto word is passed as the auto value's string. Text that is neither is dropped. A
 * listener on the property reloads the field when the two disagree, and dispose removes that
 * listener.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.textfield.AutoCompleter;
import com.mathworks.toolbox.coder.proj.textfield.CharacterFilter;
import com.mathworks.toolbox.coder.proj.textfield.FormatTokenizer;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.proj.textfield.Token;
import com.mathworks.util.ParameterRunnable;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/**
 * A cell editor wrapping a text field to enter a min/max value for a
 * {@link com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementStrategy.Property}.
 */
class DesignMinMaxCellEditor implements PropertyTableCellEditor<ReplacementKey> {
    /**
     * The localized word that stands for the auto value; typed text is compared against it.
     */
    private static final String AUTO_TEXT = CoderResources.getString("f2f.functionReplacement.property.autoValue");
    private static final String AUTO_TEXT_LOWERED = AUTO_TEXT.toLowerCase();
    /**
     * Holds both the lower-case and upper-case form of each letter, so the filter accepts the auto
     * word's letters in either case.
     */
    private static final Set<Character> AUTO_CHARS = initAutoChars();
    private static final CharacterFilter MIN_MAX_CHARACTER_FILTER = createCharacterFilter();
    /**
     * Token type ids: the auto type is given only to text that exactly equals AUTO_TEXT.
     */
    private static final int TOKEN_TYPE_AUTO = 1;
    private static final int TOKEN_TYPE_DEFAULT = 0;

    private static Set<Character> initAutoChars() {
        final Set<Character> set = new HashSet<Character>();
        for (int i = 0; i < AUTO_TEXT.length(); i++) {
            final char c = AUTO_TEXT.charAt(i);
            set.add(Character.toLowerCase(c));
            set.add(Character.toUpperCase(c));
        }
        return Collections.unmodifiableSet(set);
    }

    private static CharacterFilter createCharacterFilter() {
        return new CharacterFilter() {
            @Override
            public boolean accept(FormattedTextField textField, char c) {
                // Only single characters are checked here, so strings such as "1-2" get through
                // and are rejected later by commitData.
                return Character.isDigit(c) || c == '-' || AUTO_CHARS.contains(c) || c == '.';
            }
        };
    }

    private final PropertyTable<ReplacementKey> fTable;
    private final CustomTextField fTextField;
    private final ParameterRunnable<Object> fChangeCallback;
    private final FunctionReplacementStrategy.Property fProperty;
    private final PropertyChangeListener fChangeListener;
    private final Object fAutoValue;
    private boolean fAllowAuto;

    DesignMinMaxCellEditor(PropertyTable<ReplacementKey> table, Object autoValue, final FunctionReplacementStrategy.Property property, ParameterRunnable<Object> changeCallback) {
        fTable = table;
        fChangeCallback = changeCallback;
        fProperty = property;
        fAutoValue = autoValue;
        fTextField = new CustomTextField();
        // Gives the wrapped component the same border that a freshly built MJTextField has.
        fTextField.getComponent().setBorder(new MJTextField().getBorder());
        fChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Leaves the field alone when it already shows the property's string, so an echo
                // of a value that was just committed does not rewrite the text.
                if (!fTextField.getText().equals(fProperty.getStringValue())) {
                    loadData(fProperty.getValue(), fProperty.getStringValue());
                }
            }
        };
        fProperty.addPropertyChangeListener(fChangeListener);
        // Losing focus commits, so clicking elsewhere keeps valid typed text.
        fTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitData();
            }
        });
    }

    void setAllowAuto(boolean allowAuto) {
        fAllowAuto = allowAuto;
    }

    boolean isAllowAuto() {
        return fAllowAuto;
    }

    void setName(String name) {
        fTextField.setName(name);
    }

    @Override
    public void loadData(Object oldValue, String stringValue) {
        // The arguments are ignored; the text comes straight from fProperty, and a null string
        // value shows as an empty field.
        if (Utilities.areValuesDifferent(fProperty.getValue(), fAutoValue)) {
            fTextField.setText(fProperty.getStringValue() != null ? fProperty.getStringValue() : "");
        } else {
            fTextField.setText(AUTO_TEXT);
        }
    }

    @Override
    public void commitData() {
        String committed = fTextField.getText().trim();
        // The match against the auto word is exact and case-sensitive. Text such as "-0.5" is
        // committed as typed after trimming, while non-numeric text returns without calling the
        // callback and stays in the field.
        if (!committed.equals(AUTO_TEXT)) {
            try {
                Double.parseDouble(committed);
            } catch (NumberFormatException e) {
                return;
            }
        } else {
            // The callback therefore receives either a string that Double.parseDouble accepts or
            // fAutoValue.toString().
            committed = fAutoValue.toString();
        }
        fChangeCallback.run(committed);
    }

    @Override
    public JComponent getComponent() {
        return fTextField.getComponent();
    }

    @Override
    public void activate() {
        fTextField.requestFocus();
        // Selecting the existing text right after focusing means typing replaces the old value.
        fTextField.selectAll();
    }

    @Override
    public void dispose() {
        fProperty.removePropertyChangeListener(fChangeListener);
        fTextField.dispose();
    }

    private class CustomTextField extends FormattedTextField {
        CustomTextField() {
            setFilter(MIN_MAX_CHARACTER_FILTER);
            setTokenizer(new FormatTokenizer() {
                @Override
                public List<Token> tokenize(String text) {
                    // The whole text is a single token.
                    return Arrays.asList(new Token(
                            text.equals(AUTO_TEXT)
                                    ? TOKEN_TYPE_AUTO
                                    : TOKEN_TYPE_DEFAULT,
                            text));
                }
            });
            setCompleter(new AutoCompleter() {
                @Override
                public void getSuggestedCompletion(List<Token> tokens, ParameterRunnable<List<Token>> onCompletion) {
                    // When the typed text is a case-insensitive prefix of the auto word, the rest
                    // of the stored spelling is suggested, e.g. typing its first two letters in
                    // any case suggests the remaining letters. An empty field suggests the whole
                    // word.
                    final String typedString = (!tokens.isEmpty() ? tokens.get(0).getText() : "");
                    if (AUTO_TEXT_LOWERED.startsWith(typedString.toLowerCase())) {
                        onCompletion.run(Arrays.asList(new Token(
                                TOKEN_TYPE_AUTO,
                                AUTO_TEXT.substring(typedString.length()))));
                    } else {
                        onCompletion.run(new LinkedList<Token>());
                    }
                }
            });
        }

        private boolean containsOnlyAutoChars(String text) {
            for (int i = 0; i < text.length(); ++i) {
                if (!AUTO_CHARS.contains(text.charAt(i))) {
                    return false;
                }
            }
            return true;
        }

        private boolean willStillBeNumber(String text) {
            try {
                Integer.parseInt(text);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        @Override
        protected boolean isField(Token token) {
            return true;
        }

        @Override
        protected boolean isPrompt(Token token) {
            return true;
        }

        @Override
        public void doEnter() {
            // A case-insensitive prefix, including empty text, is replaced by the exact AUTO_TEXT,
            // so commitData's exact match then succeeds. Editing is stopped with false here, while
            // Escape passes true.
            if (AUTO_TEXT_LOWERED.startsWith(getText().toLowerCase())) {
                setText(AUTO_TEXT);
            }
            fTable.stopEditing(false);
        }

        @Override
        public void doEscape() {
            fTable.stopEditing(true);
        }
    }
}
