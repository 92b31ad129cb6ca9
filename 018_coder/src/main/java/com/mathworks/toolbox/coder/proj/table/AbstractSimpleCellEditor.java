/*
 * Edits a cell as a single-line text field and converts the typed text back into a value. Each
 * public constructor reduces to the private one's pair of integer and decimal flags plus an
 * optional validation rule. setData stores the original value together with its text. getData
 * parses the text as a BigDecimal, an Integer or a plain String according to those flags, and
 * falls back to the original value when parsing fails. Commit and cancel keystrokes are installed
 * on the field, and on Mac losing the focus also ends the edit.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.project.impl.settingsui.validation.BasicTextValidator;
import com.mathworks.project.impl.settingsui.validation.NumericRule;
import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.util.PlatformInfo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * A simple implementation of PropertyTableCellEditor that displays a textual editor in
 * place of the existing cell text.
 *
 * @param <T> The row data type.
 */
public abstract class AbstractSimpleCellEditor<T>
    implements PropertyTableCellEditor<T>
{
    private final MJTextField fComponent;
    private final PropertyTable<T> fTable;

    /**
     * The public constructors never set fIsInteger and fIsDecimal both to true; getData checks
     * fIsDecimal first.
     */
    private final boolean fIsInteger;
    private final boolean fIsDecimal;

    /**
     * The value that getData returns when the text cannot be parsed as the expected number.
     */
    private Object fOriginalValue;

    public AbstractSimpleCellEditor(final PropertyTable<T> table)
    {
        this(table, false, false, null);
    }

    public AbstractSimpleCellEditor(final PropertyTable<T> table,
                                    final int maxIntegerDigits,
                                    final int maxFractionDigits)
    {
        // Marks the editor as integer whatever maxFractionDigits is, so a typed "1.5" makes
        // getData return the original value.
        this(table, true, false, new NumericRule(maxIntegerDigits, maxFractionDigits, new DecimalFormat()));
    }

    public AbstractSimpleCellEditor(final PropertyTable<T> table,
                                    final boolean withDecimal,
                                    final int maxIntegerDigits,
                                    final int maxFractionDigits,
                                    final boolean allowNegative)
    {
        // withDecimal picks exactly one of the two flags: true gives a BigDecimal editor and false
        // an Integer one.
        this(table, !withDecimal, withDecimal, new NumericRule(maxIntegerDigits, maxFractionDigits, true, new DecimalFormat(), allowNegative));
    }
    
    public AbstractSimpleCellEditor(final PropertyTable<T> table,
                                    final boolean isDecimal)
    {
        this(table, false, isDecimal, null);
    }

    public AbstractSimpleCellEditor(final PropertyTable<T> table,
                                    final ValidationRule validationRule)
    {
        this(table, false, false, validationRule);
    }

    public AbstractSimpleCellEditor(final PropertyTable<T> table,
                                    final Class<?> type,
                                    final ValidationRule validationRule)
    {
        // Integer or int selects integer parsing and BigDecimal selects decimal parsing; any other
        // type yields plain text.
        this(table, (type == Integer.class || type == Integer.TYPE), (type == BigDecimal.class), validationRule);
    }

    private AbstractSimpleCellEditor(final PropertyTable<T> table,
                                     final boolean isInteger,
                                     final boolean isDecimal,
                                     final ValidationRule validationRule)
    {
        fComponent = new MJTextField();
        fComponent.setName(table.getName() + ".editor");

        fTable = table;
        fIsInteger = isInteger;
        fIsDecimal = isDecimal;
        fComponent.setFont(fTable.getFont());

        if (PlatformInfo.isMacintosh()) {
            // Stop editing when the text field loses the focus.
            fComponent.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(final FocusEvent event)
                {
                    // Losing focus ends editing with false, the same flag the combo editor passes
                    // for Enter.
                    fTable.stopEditing(false);
                }
            });
        }

        TextFieldUtils.installCommitAndCancelKeystrokes(table, fComponent);

        if (validationRule != null) {
            // The validator is built only when a rule is given, and no reference to it is kept
            // here.
            new BasicTextValidator(fComponent, validationRule);
        }
    }

    @Override
    public void dispose()
    {
    }

    public void setAlignment(final int alignment)
    {
        getTextField().setHorizontalAlignment(alignment);
    }

    protected MJTextField getTextField()
    {
        return fComponent;
    }

    @Override
    public JComponent getComponent()
    {
        return fComponent;
    }

    @Override
    public void activate()
    {
    }

    public void selectAll()
    {
        fComponent.selectAll();
    }

    protected void setData(final Object originalData, final String text)
    {
        fOriginalValue = originalData;
        fComponent.setText(text);
    }

    protected Object getData()
    {
        if (fIsDecimal) {
            try {
                // The catch covers any RuntimeException, so a malformed number such as "1,5"
                // returns the original value.
                return new BigDecimal(fComponent.getText());
            } catch (RuntimeException e) {
                return fOriginalValue;
            }
        }
        else if (!fIsInteger) {
            // With neither flag set, the text is returned as typed, with no parsing.
            return fComponent.getText();
        }
        try {
            // "42" gives Integer 42, while "4.2" or an empty field throws NumberFormatException
            // and returns the original value.
            return new Integer(fComponent.getText());
        } catch (NumberFormatException e) {
            return fOriginalValue;
        }
    }
}
