package com.mathworks.widgets.spreadsheet;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A TableModelEvent that also carries the SCOPE of the change.
 */
public class SpreadsheetTableEvent extends TableModelEvent {

    /**
     * Scope defaults to DATA.
     */
    public SpreadsheetTableEvent(TableModel model) {
        super(model);
    }

    public SpreadsheetTableEvent(TableModel model, SCOPE scope) {
        super(model);
        setScope(scope);
    }

    /**
     * Constructs a new SpreadsheetTableEvent as a conversion from a TableModelEvent
     */
    public SpreadsheetTableEvent(TableModelEvent tme) {
        // Copies the source, rows, column and type. The scope stays DATA. The source must be a
        // TableModel or the cast throws.
        super(
                (TableModel) tme.getSource(),
                tme.getFirstRow(),
                tme.getLastRow(),
                tme.getColumn(),
                tme.getType()
        );
    }

    /**
     * set the source (perhaps even null)
     * 
     */
    public void setSource(Object source) {
    	// Replaces the event source held by EventObject.
    	this.source = source;
    }

    /**
     * Used to set the region of affect of the event.
     * 
     * @param scope the SCOPE (enum) of the event.
     */
    public void setScope(SCOPE scope) {
        fScope = scope;
    }
    
    public SCOPE getScope() {
        return fScope;
    }
    
    private SCOPE fScope = SCOPE.DATA;

    // SCOPE defines the region of affect of a change: REPAINT, DATA or STRUCTURE.
    public enum SCOPE {
        REPAINT, DATA, STRUCTURE;
    }
}
