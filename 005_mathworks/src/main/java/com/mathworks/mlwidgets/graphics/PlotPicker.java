package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The tool bar's plot button for the selected variables: enabled while some are selected, it opens
 * the plot catalog for them; with the selected label shown, it names them.
 */
public class PlotPicker extends MJButton {
    private String[] fNames = new String[0];
    private boolean fShowingSelectedLabel;

    public PlotPicker() {
        super("Plot");
        setEnabled(false);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PlotCatalog catalog = PlotCatalog.getInstance();
                catalog.setPlottedVars(fNames);
                catalog.show();
            }
        });
    }

    public void setShowingSelectedLabel(boolean showing) {
        fShowingSelectedLabel = showing;
        updateLabel();
    }

    /** The selected variables, with their sizes and classes (one to one with the names). */
    public void setPlottedVars(String[] names, String[] sizes, String[] classes) {
        fNames = names == null ? new String[0] : names;
        setEnabled(fNames.length > 0);
        updateLabel();
    }

    private void updateLabel() {
        StringBuffer label = new StringBuffer("Plot");
        if (fShowingSelectedLabel && fNames.length > 0) {
            label.append(": ");
            for (int i = 0; i < fNames.length; i++) {
                label.append(i > 0 ? ", " : "").append(fNames[i]);
            }
        }
        setText(label.toString());
    }
}
