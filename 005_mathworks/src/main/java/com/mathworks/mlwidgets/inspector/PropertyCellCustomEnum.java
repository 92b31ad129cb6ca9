package com.mathworks.mlwidgets.inspector;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWMenu;

import javax.swing.JComponent;

class PropertyCellCustomEnum extends PropertyCellCustom {

    PropertyCellCustomEnum(JComponent table, 
			   PropertyTarget target, 
			   int prow, int column,
                           NamedEditor editor) {
	super(table, target, prow, column, editor);
    }

    private MWMenu fMenu = null;
    /**
     * Code reserved for opening the content editor. Other non-negative codes select the editor's
     * tags by index.
     */
    private final static int CUSTOM_CMD = 10001;
    private MJLabel fLabel;

    public MJPanel getComponentRenderer(){
        if(fLabel == null) {
            // @todo implement
            fLabel = new MJLabel("PropertyCellCustomEnum not implemented");
        }
        return createMainPanelWithLeftIcon(getEditor(), fLabel);
    }

    MJPanel getComponentEditor() {
	return getComponentRenderer();
    }

    /**
     * Disconnects the menu once. The field is cleared, so later calls do nothing.
     */
    void dispose() {
        if (fMenu != null) {
            fMenu.disconnect();
            fMenu = null;
        }
    }

    /**
     * Negative codes are ignored. A non-negative code other than CUSTOM_CMD sets the editor text
     * to the editor's tag at that index.
     */
    public void doCommand(final int cmdCode) {
        if (cmdCode == CUSTOM_CMD) {
            getTreeTableView().repaint();
            invokeContentEditor();
        }
        else if (cmdCode >= 0) {
            final String[] tags = getEditor().getTags();
            if (tags != null && cmdCode < tags.length) {
                getEditor().setAsText(tags[cmdCode]);
                getTreeTableView().repaint();
            }
        }
    }
}
