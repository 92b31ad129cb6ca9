/*
 * Wizard step that lists the hosts the service will be started on and lets the user pick the
 * hosts' platform. The host list is read from the model once, when the panel is built, and shown
 * read-only. Choosing an entry in the platform combo box calls setPlatformType on the model. The
 * model's Wizard_PlatformChanged event re-selects the combo from getPlatformType, so changes made
 * elsewhere show up here. Unlike the location page, the button events are fixed and do not depend
 * on validity.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

public class PlatformPage extends DefaultWizardPage implements HelpSupport {

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.admincenter.services.view.resources.RES_view"); //$NON-NLS-1$

    private static final String HELP_PAGE_ANCHOR = "AC_START_WIZ_PLATFORM"; //$NON-NLS-1$

    public PlatformPage(final StartMDCEWizardModel aStartMDCEHeadlessInfo) {
        super(sRes.getString("services.dialog.startmdce.platform.step")); //$NON-NLS-1$
        JLabel label = new MJLabel();
        label.setText(sRes.getString("services.dialog.startmdce.platform.label")); //$NON-NLS-1$
        addComponent(label);

        addComponent(new HostnamePlatformUI(aStartMDCEHeadlessInfo), true);
    }

    /**
     * Every id here is constant, so navigation from this page never depends on what the user has
     * chosen.
     */
    @Override
    public void setupWizardButtons() {
        // JIDE button event ids applied to the wizard's buttons
        fireButtonEvent(3299, "BACK"); //$NON-NLS-1$
        fireButtonEvent(3302, "BACK"); //$NON-NLS-1$
        fireButtonEvent(3299, "NEXT"); //$NON-NLS-1$
        fireButtonEvent(3301, "NEXT"); //$NON-NLS-1$
        fireButtonEvent(3307, "NEXT"); //$NON-NLS-1$
        fireButtonEvent(3300, "FINISH"); //$NON-NLS-1$

        fireButtonEvent(3300, "start"); //$NON-NLS-1$
        fireButtonEvent(3299, "CANCEL"); //$NON-NLS-1$
        fireButtonEvent(3301, "CANCEL"); //$NON-NLS-1$
    }

    @Override
    public String getHelpPageShortCut() {
        return HELP_PAGE_ANCHOR;
    }

    /**
     * Panel with a read-only host list and a platform combo box, kept in step with the model in
     * both directions.
     */
    private static class HostnamePlatformUI extends StyleGuidePanel implements PropertyChangeListener {

        private StartMDCEWizardModel iMdceStartWizardModel;
        private JComboBox iPlatformTypeCombobox;

        private HostnamePlatformUI(StartMDCEWizardModel aMdceStartWizardModel) {
            iMdceStartWizardModel = aMdceStartWizardModel;

            // Registered for the single named property only, which is why propertyChange below
            // needs no check on the event name.
            iMdceStartWizardModel.addPropertyChangeListener("Wizard_PlatformChanged", this); //$NON-NLS-1$

            MJLabel hostNameLabel = new MJLabel(sRes.getString("services.dialog.startmdce.platform.startinghostlabel")); //$NON-NLS-1$

            // Add the hostnames
            String hostnames = ""; //$NON-NLS-1$
            for (String hostname : iMdceStartWizardModel.getHostNames()) {
                hostnames += (hostname + "\n"); //$NON-NLS-1$
            }
            MJTextArea hostTextArea = new MJTextArea(hostnames);
            hostTextArea.setEditable(false);
            hostTextArea.setBackground(getBackground());
            MJScrollPane hostTextAreaScrollPane = new MJScrollPane(hostTextArea);

            MJLabel platformTypeLabel = new MJLabel(sRes.getString("services.dialog.startmdce.platform.platformtypecombo")); //$NON-NLS-1$

            // Only WINDOWS and UNIX are offered, in that order. The renderer below supplies
            // localized labels for exactly these two values.
            List<PathUtils.PlatformType> allowedPlatformTypes = new ArrayList<PathUtils.PlatformType>();
            allowedPlatformTypes.add(PathUtils.PlatformType.WINDOWS);
            allowedPlatformTypes.add(PathUtils.PlatformType.UNIX);
            iPlatformTypeCombobox = new MJComboBox(allowedPlatformTypes);
            // Replaces the default toString text of each PlatformType with its localized label.
            // Values other than the two offered reach the assert, which fails only when assertions
            // are enabled.
            iPlatformTypeCombobox.setRenderer(new DefaultListCellRenderer() {

                @Override
                public Component getListCellRendererComponent(JList aList, Object aValue, int aIndex, boolean aIsSelected, boolean aCellHasFocus) {

                    Component rendererComponent;

                    rendererComponent = super.getListCellRendererComponent(aList, aValue, aIndex, aIsSelected, aCellHasFocus);

                    if (rendererComponent instanceof JLabel) {
                        // Based on the value in the combobox (which is a PlatformType object) modify the
                        // JLabel that will be drawn so that it display a nicer readable name.
                        if (aValue.equals(PathUtils.PlatformType.WINDOWS)) {
                            ((JLabel) rendererComponent).setText(sRes.getString("services.dialog.startmdce.platform.platformtypewindows")); //$NON-NLS-1$
                        } else if (aValue.equals(PathUtils.PlatformType.UNIX)) {
                            ((JLabel) rendererComponent).setText(sRes.getString("services.dialog.startmdce.platform.platformtypeunix")); //$NON-NLS-1$
                        } else {
                            assert false : "Unknown object in the combobox" + aValue; //$NON-NLS-1$
                        }
                    }

                    return rendererComponent;
                }
            });

            // The initial selection is made before the action listener is added, so loading the
            // model's value does not call setPlatformType.
            iPlatformTypeCombobox.setSelectedItem(iMdceStartWizardModel.getPlatformType());
            iPlatformTypeCombobox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    iMdceStartWizardModel.setPlatformType((PathUtils.PlatformType) iPlatformTypeCombobox.getSelectedItem());
                }
            });

            // When the model reports that the hosts are only the local host name, the combo is
            // disabled and stays at the value selected from the model above.
            if (iMdceStartWizardModel.containsOnlyLocalHostname()) {
                iPlatformTypeCombobox.setEnabled(false);
            }

            // 1 line: hosts/platform label
            addLine(hostNameLabel);
            // 2 line: hosts list
            addLine(hostTextAreaScrollPane, 8);
            // 3 line: platform type combo
            addLine(new JComponent[][] { { platformTypeLabel, iPlatformTypeCombobox } });

            // Name the components
            hostTextArea.setName("StartMDCEWizard.PlatformPage.HostTextArea"); //$NON-NLS-1$
            iPlatformTypeCombobox.setName("StartMDCEWizard.PlatformPage.PlatformCombobox"); //$NON-NLS-1$
        }

        /**
         * Called when the platform type changes.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event carries no value of its own, so the selection is reread from
            // getPlatformType.
            iPlatformTypeCombobox.setSelectedItem(iMdceStartWizardModel.getPlatformType());
        }

        @Override
        protected int getLeftInset() {
            return 0;
        }

        @Override
        protected int getRightInset() {
            return 0;
        }
    }
}
