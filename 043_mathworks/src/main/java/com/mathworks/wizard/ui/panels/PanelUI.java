/*
 * Contract between a wizard page and PanelStep: the page supplies its panel, title and help keys,
 * accessible name and initial focus, may add buttons and adjust each navigation button, and apply
 * decides whether Next or Finish proceeds.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.ui.navigation.NavigationButtonFactory;

import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

interface PanelUI {

    String getTitleKey();

    JComponent getInitialFocus(JComponent nextBtn);

    String getAccessibleName();

    String getHelpKey();

    JPanel getPanel();

    void addCustomButtonsInBetweenBackAndNext(NavigationButtonFactory navButtonFactory, Collection<AbstractButton> buttons);

    boolean apply();

    void configureHelpButton(AbstractButton helpButton);

    void configureCancelButton(AbstractButton cancelButton);

    void configureNextButton(AbstractButton nextButton);

    void configureBackButton(AbstractButton backButton);

}
