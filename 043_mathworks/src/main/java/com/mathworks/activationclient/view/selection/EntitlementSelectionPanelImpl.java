package com.mathworks.activationclient.view.selection;

import com.mathworks.activationclient.resources.CommercialActivationComponentName;
import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.activationclient.view.CommercialActivationPanel;
import com.mathworks.activationclient.view.CommercialActivationPanelLayout;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * Licence selection page: the account's licences in a table, or an activation key.
 */
final class EntitlementSelectionPanelImpl extends CommercialActivationPanel implements EntitlementSelectionPanel {

    private final JButton fNextButton;
    private final JRadioButton fTableChoice;
    private final JRadioButton fKeyChoice;
    private final JTable fTable;
    private final DefaultTableModel fModel;
    private final JTextComponent fKeyField;
    private List<MWAEntitlement> fEntitlements;

    EntitlementSelectionPanelImpl(InstWizardIntf wizard, final EntitlementSelectionPanelController controller) {
        super(wizard, CommercialActivationComponentName.SELECTION_PANEL);
        final InstUtilResourceBundle res = getResources();

        final JTextComponent top = wizard.getSwingComponentFactory().createLabel(res.getString("select.top"));
        top.setFont(getBoldFont());
        fTableChoice = new JRadioButton(res.getString("select.table"));
        fTableChoice.setName(CommercialActivationComponentName.SELECTION_TABLE_RB.toString());
        fKeyChoice = new JRadioButton(res.getString("select.key"));
        fKeyChoice.setName(CommercialActivationComponentName.SELECTION_AK_FIELD_RB.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(fTableChoice);
        group.add(fKeyChoice);
        fTableChoice.setOpaque(false);
        fKeyChoice.setOpaque(false);
        fTableChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.setSelectingEntitlement(true);
            }
        });
        fKeyChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                controller.setSelectingEntitlement(false);
            }
        });

        fModel = new DefaultTableModel(new Object[]{res.getString("select.column.license"),
                res.getString("select.column.option"), res.getString("select.column.type")}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        fTable = new JTable(fModel);
        fTable.setName(CommercialActivationComponentName.SELECTION_ENTITLEMENT_TABLE.toString());
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int row = fTable.getSelectedRow();
                if (!e.getValueIsAdjusting() && row >= 0 && fEntitlements != null) {
                    controller.selectEntitlement(fEntitlements.get(row).getId());
                }
            }
        });
        final JScrollPane scroller = new JScrollPane(fTable);
        scroller.setPreferredSize(new Dimension(0, 120));

        fKeyField = wizard.getSwingComponentFactory().createActivationKeyField(this, controller.getActivationKeyMask(),
                CommercialActivationComponentName.SELECTION_ACTIVATION_KEY_FIELD);
        fKeyField.getDocument().addDocumentListener(new AdapterDocumentListener(fKeyField) {
            protected void setAdapterField(String value) {
                controller.setActivationKey(value);
            }
        });

        final ButtonFactory factory = wizard.getButtonFactory();
        final JButton backButton = factory.createButton(WIButtonProperties.BACK, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.backButton();
            }
        }, CommercialActivationComponentName.SELECTION_BACK_BUTTON);
        fNextButton = factory.createButton(WIButtonProperties.NEXT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.nextButton();
            }
        }, CommercialActivationComponentName.SELECTION_NEXT_BUTTON);
        final JButton cancelButton = factory.createCancelButton(CommercialActivationComponentName.SELECTION_CANCEL_BUTTON);
        final JButton helpButton = factory.createButton(WIButtonProperties.HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                controller.helpButton();
            }
        }, CommercialActivationComponentName.SELECTION_HELP_BUTTON);

        CommercialActivationPanelLayout body = new CommercialActivationPanelLayout(getSpace(), getMainImageWidth());
        body.add(top, 0);
        body.add(fTableChoice, 0);
        body.add(scroller, 1);
        body.add(fKeyChoice, 0);
        body.add(fKeyField, 1);
        add(body.getPanel(), BorderLayout.NORTH);
        add(layoutButtons(new JButton[]{backButton, fNextButton}, new JButton[]{cancelButton, helpButton}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fTable, res.getString("select.title"));
    }

    public void setAccount(Account account) {
        fEntitlements = account.getEntitlements();
        fModel.setRowCount(0);
        for (MWAEntitlement entitlement : fEntitlements) {
            fModel.addRow(new Object[]{entitlement.getLicenseNumber(), entitlement.getLicenseOption(),
                    entitlement.getActivationType()});
        }
    }

    public void setSelectingEntitlement(boolean selectingEntitlement) {
        (selectingEntitlement ? fTableChoice : fKeyChoice).setSelected(true);
        fTable.setEnabled(selectingEntitlement);
        fKeyField.setEnabled(!selectingEntitlement);
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    public void setNextButtonEnabled(boolean enabled) {
        fNextButton.setEnabled(enabled);
    }

    public WIPanel getPanel() {
        return this;
    }
}
