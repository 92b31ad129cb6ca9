/*
 * Keeps a variable name and expression. On refresh, it loads the expression's value into a
 * ValueTableModel and stores two text forms of that table: a MATLAB constructor as the literal and
 * a tab-separated form as the external literal. The work runs in a one-shot table listener that
 * the refresh call registers before asking the model to update. A ChangeListener, if given, is
 * told once both forms are set.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RefreshableVariableDefinition extends SimpleVariableDefinition {
    private int fType;
    /**
     * Null until a refresh listener has run.
     */
    private String fExternalLiteral = null;

    public RefreshableVariableDefinition(String variableName, String variableExpression, int type) {
        super(variableName, variableExpression, null);
        this.fType = type;
    }

    public void refreshLiteralFromExpression(ChangeListener cl) {
        refreshLiteralFromExpression(cl, false);
    }

    /**
     * The listener is added before updateData so any change event that call fires reaches it.
     */
    void refreshLiteralFromExpression(ChangeListener cl, boolean isQuoted) {
        ValueTableModel vtmd = new ValueTableModel(getExpression(), false);
        vtmd.addTableModelListener(new TML(this.fType, cl, isQuoted));
        vtmd.updateData();
    }

    private class TML implements TableModelListener {
        private int lType;
        private ChangeListener lCL;
        private boolean lQuoteStrings;

        TML(int type, ChangeListener cl, boolean quoteStrings) {
            this.lType = type;
            this.lCL = cl;
            this.lQuoteStrings = quoteStrings;
        }

        @Override
        public void tableChanged(TableModelEvent tme) {
            TableModel tm = (TableModel) tme.getSource();
            // Removes itself first so later changes to the same model do not rewrite the literals.
            tm.removeTableModelListener(this);
            RefreshableVariableDefinition.this.setLiteral(ArrayUtils.arrayToMatlabConstructor(tm, this.lType, this.lQuoteStrings));
            RefreshableVariableDefinition.this.setExternalLiteral(ArrayUtils.arrayToTabbedConstructor(tm, this.lQuoteStrings));
            if (this.lCL != null) {
                this.lCL.stateChanged(new ChangeEvent(RefreshableVariableDefinition.this));
            }
        }
    }

    private void setExternalLiteral(String text) {
        this.fExternalLiteral = text;
    }

    public String getExternalLiteral() {
        return this.fExternalLiteral;
    }
}
