/*
 * One tab page of a SubpanelOwner: a transparent panel with no layout manager, whose name is its
 * label and which reports renames to its owner by panel ID.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWPanel;

public class LOTabLayer extends MWPanel {
    private SubpanelOwner fOwner;
    private int fPanelID;

    public LOTabLayer(SubpanelOwner owner, String text) {
        super();
        fOwner = owner;
        setName(text);
        setLayout(null);
        setOpaque(false);
    }

    protected final void setPanelID(int panelID) {
        fPanelID = panelID;
    }

    /**
     * Renames this panel, then asks the owner to rename tab fPanelID; before setPanelID runs, that
     * ID is 0.
     */
    public void setLabel(String name) {
        setName(name);
        fOwner.changePanelName(fPanelID, name);
    }

    public final String getLabel() {
        return getName();
    }
}
