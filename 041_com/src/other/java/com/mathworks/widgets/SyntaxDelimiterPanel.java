package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.border.EmptyBorder;

/**
 * The panel from which users can tick "Delimiter match while typing" or "Delimiter match while mousing".
 */
public class SyntaxDelimiterPanel  extends MJPanel
{
    /**
     * Looked up once when the class loads, so a missing bundle fails class initialization rather
     * than one construction.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    private MJCheckBox fTypeMatchCheckbox;

    private MJCheckBox fArrowMatchCheckbox;


    /**
     * @param typeMatch True to indicate delimiter match is on while typing is initially selected.
     *                  False otherwise.
     * @param mouseMatch True to indicate delimiter match is on while mousing is initially enabled.
     *                  False otherwise.
     */
    public SyntaxDelimiterPanel(boolean typeMatch, boolean mouseMatch)
    {
        MGridLayout typeOptionsLayout = new MGridLayout(0, 1, 4, 6,
                                                        196608,
                                                        Integer.valueOf(0),
                                                        null);
        MJPanel typePanel = new MJPanel(typeOptionsLayout);

        fTypeMatchCheckbox = new MJCheckBox(sRes.getString("sadp.typematch.check"));
        fTypeMatchCheckbox.setName("TypeMatchCheck");
        // The initial states come only from the constructor; the panel registers no listener, so
        // callers read the user's choice back through the getters.
        fTypeMatchCheckbox.setSelected(typeMatch);
        typePanel.add(fTypeMatchCheckbox);

        MGridLayout arrowOptionsLayout = new MGridLayout(0, 2, 4, 3, 196608);
        MJPanel arrowOptionsPanel = new MJPanel(arrowOptionsLayout);
        arrowOptionsPanel.setBorder(new EmptyBorder(0, 20, 5, 0));

        fArrowMatchCheckbox = new MJCheckBox(sRes.getString("sadp.arrowmatch.check"));
        fArrowMatchCheckbox.setName("ArrowMatchCheck");
        fArrowMatchCheckbox.setSelected(mouseMatch);
        typePanel.add(fArrowMatchCheckbox);

        MGridLayout panelLayout = new MGridLayout(0, 1, 4, 4, 131072);
        setLayout(panelLayout);
        add(typePanel);
    }


    /**
     * @return True if delimiter matching while typing is selected, false otherwise.
     */
    public boolean isDelimMatchingWhileTyping()
    {
        // Reads the live checkbox state on every call, so the result reflects any change the user
        // made after construction.
        return fTypeMatchCheckbox.isSelected();
    }


    /**
     * @return True if delimiter matching while mousing is selected, false otherwise.
     */
    public boolean isDelimMatchingWhileMousing()
    {
        return fArrowMatchCheckbox.isSelected();
    }

}
