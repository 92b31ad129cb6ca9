package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.MWCardPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 *  CardPrefsDescriptor implements a panel of multiple preferences the user
 * selects using a combo-box.  The panel containing the parameters is shown in
 * a "card" that's shown or hidden depending on the contents of the combo-box.
 */

public class CardPrefsDescriptor extends MultiPrefsDescriptor {

    private MJComboBox fCombo = null;
    private MWCardPanel fCard = null;

    /**
     * CardPrefsDescriptor constructor.
     *
     * @param paramName
     *            name of PreferencesDescriptor
     *
     * @param descriptorArray
     *            array of PreferencesDescriptors describing the content of the card.
     */
    public CardPrefsDescriptor(String paramName,
            PrefsDescriptor[] descriptorArray) {
        super(paramName, descriptorArray);

    }

    /**
     * Loads the necessary resources from the parent ResourceBundle and creates
     * the "drop down" combo-box.
     *
     * Because the contained panels are as any other, we call the appropriate
     * addPrefsWidget method on each panel.
     */
    public void addPrefsWidget(MJPanel container, ResourceBundle rb) {
        loadResources(rb);
        fCard = new MWCardPanel();

        int stretch = 131072;
        fCard.setLayout(new MGridLayout(0, 1, 0, 0, stretch));

        // Create the combo-box
        fCombo = new MJComboBox();
        // The listener is attached before any items exist, so it may run while the loop below is
        // still adding them.
        fCombo.addItemListener(new ComboItemListener());
        container.add(fCombo);

        // add each group of widgets to card
        for (int i = 0; i < fMultiDesc.length; i++) {
            String prompt = fMultiDesc[i].getPrompt(rb);
            // Combo entries and card panels are added in the same order, so a combo index selects
            // the matching card.
            fCombo.addItem(prompt);
            MJPanel subpanel = new MJPanel();
            fMultiDesc[i].addPrefsWidget(subpanel, rb);
            fCard.addPanel(prompt, subpanel);
        }
        // Needs at least one descriptor; an empty array fails here. Selecting the first entry and
        // card 0 keeps the two in step.
        String key = fMultiDesc[0].getPrompt(rb);
        fCombo.setSelectedItem(key);
        fCard.selectPanel(0);
        container.add(fCard);
    }

    /**
     * ItemListener to run when the user changes the card panel.
     */
    private class ComboItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Reads the combo's index rather than the event item, so deselect and select events
            // both land on the current choice.
            int selectedIndex = fCombo.getSelectedIndex();
            fCard.selectPanel(selectedIndex);
        }
    }
}
