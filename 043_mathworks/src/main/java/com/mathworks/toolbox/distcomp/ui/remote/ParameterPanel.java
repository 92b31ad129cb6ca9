/*
 * Builds a Swing form for picking and filling in a credential for a ParameterSet and turns the
 * result into a ParameterMap. The combobox holds AbstractCredentialUI instances, one created per
 * possible credential description of the set's credential parameter, or a single SC UI when the
 * set has none. Choosing an item swaps that UI into fCredentialUIContainer and then fires
 * PARAMETERMAP_CHANGED_PROPERTY with a fresh map; credential edits inside a UI fire the same
 * property through listeners attached when the items are built. setParameterSet rebuilds the items
 * with the combobox's action listeners detached, then refreshes the container itself, and
 * showDialog wraps a panel in an OK/Cancel dialog.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.EmptyCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.UsernamePasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchParameter;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** 
 * Class for the ProtocolParameterPanel.
 */
@SuppressWarnings("serial")
public class ParameterPanel extends StyleGuidePanel {
    /*
     * The property listeners for this class will get fired with a new ParameterMap as the newValue
     * when the content of this panel has changed. The PropertyChangeEvent getOldValue() will
     * return null.
     */
    public static final String PARAMETERMAP_CHANGED_PROPERTY = "ParameterMapChanged";

    /**
     * Decides which items the combobox gets and whether getParameterMap adds a credential entry;
     * replaced only by setParameterSet.
     */
    private ParameterSet fParameterSet;

    /**
     * Its items are credential UI objects rather than strings, so the custom renderer below
     * supplies the visible text.
     */
    private JComboBox fCredentialParameterCombobox;
    private AbstractStyleGuidePanel fCredentialUIContainer;
    /**
     * The UI currently shown in the container and the source of the credential in getParameterMap;
     * both update helpers set it from the combobox selection.
     */
    private AbstractCredentialUI fCredentialUI;

    /* The SC credential parameter and its default description, if it has one. The description
     * is shown with a PeerSCCredentialUI.
     */
    private static final CredentialParameter SC_CREDENTIAL = PeerOrLocalShellSender.PEER_OR_LOCAL_PARAMETER_SET.getCredentialParameter();
    /**
     * Null when the SC parameter set has no credential parameter; the static block then puts a
     * null key into the HashMap, which HashMap accepts.
     */
    private static final CredentialDescription SC_CREDENTIAL_DESCRIPTION = (PeerOrLocalShellSender.PEER_OR_LOCAL_PARAMETER_SET.hasCredentialParameter()) ?
            new PeerOrLocalShellSender().getDefaultCredentialDescription()
            : null;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    /**
     * Display names keyed by credential parameter, read only by the combobox renderer.
     */
    static final Map<CredentialParameter, String> sMapCredentialParameterToDisplayText;
    /**
     * Each class is created reflectively with newInstance, so it needs an accessible no-argument
     * constructor.
     */
    static final Map<CredentialDescription, Class<? extends AbstractCredentialUI>> sMapCredentialDescriptionToUI;
    static {
        Map<CredentialParameter, String> mapCPtoString = new HashMap<CredentialParameter, String>();
        mapCPtoString.put(SC_CREDENTIAL, sRes.getString("remote.credentialparameter.sc"));
        mapCPtoString.put(JSchParameter.JSCH_CREDENTIAL, sRes.getString("remote.credentialparameter.ssh"));
        sMapCredentialParameterToDisplayText = Collections.unmodifiableMap(mapCPtoString);

        Map<CredentialDescription, Class<? extends AbstractCredentialUI>> mapCDtoUI =
                new HashMap<CredentialDescription, Class<? extends AbstractCredentialUI>>();
        mapCDtoUI.put(PasswordCredentialDescription.INSTANCE,         PasswordCredentialUI.class);
        mapCDtoUI.put(UsernamePasswordCredentialDescription.INSTANCE, PasswordCredentialUI.class);
        mapCDtoUI.put(IdentityFileCredentialDescription.INSTANCE,     IdentityFileCredentialUI.class);
        mapCDtoUI.put(EmptyCredentialDescription.INSTANCE,            EmptyCredentialUI.class);
        mapCDtoUI.put(SC_CREDENTIAL_DESCRIPTION,                      PeerSCCredentialUI.class);
        sMapCredentialDescriptionToUI = Collections.unmodifiableMap(mapCDtoUI);
    }

    /**
     * The combobox must exist before the credential section, because that section reads the
     * combobox's current selection.
     */
    public ParameterPanel(final ParameterSet tmParameterSet) {
        fParameterSet = tmParameterSet;

        final MJLabel loginProtocolLabel = new MJLabel(sRes.getString("remote.communicationpanel.protocol.label"));
        createCredentialParameterCombobox();
        createCredentiallDescriptionUISection();

        addLine(new JComponent[][] {{loginProtocolLabel, fCredentialParameterCombobox}});
        addLine(fCredentialUIContainer);
        // This vertically expanding filler takes the spare height, keeping the protocol row and
        // the credential UI at the top.
        addLine(new StyleGuideEmptyPanel(), StyleGuideEmptyPanel.EXPAND_VERTICAL);

        setName("ParameterPanel");
        fCredentialParameterCombobox.setName("ParameterPanel.CredentialParameterCombobox");
    }

    /*
     * Helper to set up fCredentialUIContainer. Call only once during construction.
     */
    private void createCredentiallDescriptionUISection() {
        fCredentialUIContainer = new StyleGuideEmptyPanel();
        /* AbstractStyleGuidePanel#addLine(..., int flags) needs the following assignment to work */
        fCredentialUI = (AbstractCredentialUI)fCredentialParameterCombobox.getSelectedItem();
        // A JComboBox with a default model selects the first item added to it, so this is normally
        // the first UI created by addCredentiaUIToCombobox; EXPAND_VERTICAL lets it fill the
        // container both ways.
        fCredentialUIContainer.addLine(fCredentialUI, StyleGuideEmptyPanel.EXPAND_VERTICAL);
    }

    private void createCredentialParameterCombobox() {
        fCredentialParameterCombobox = new MJComboBox();
        addCredentiaUIToCombobox();
        // The UI is swapped before the event fires, so getParameterMap reads the credential of the
        // newly chosen UI rather than the old one.
        fCredentialParameterCombobox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateCredentialDescriptionUISection();
                firePropertyChange(PARAMETERMAP_CHANGED_PROPERTY, null, getParameterMap()); // newValue != null
            }
        }) ;
        fCredentialParameterCombobox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList list,
                                                          final Object value,
                                                          final int index,
                                                          final boolean isSelected,
                                                          final boolean cellHasFocus)
            {
                final JLabel cell = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                final String text;
                // Text is the parameter's display name, with " - " and the UI's label appended
                // only when that label is non-empty; for display name "X" and label "Y" the cell
                // shows "X - Y", and for an empty label just "X".
                if (((AbstractCredentialUI) value).getLabel().isEmpty()) {
		    text = sMapCredentialParameterToDisplayText.get(fParameterSet.getCredentialParameter());
                } else {
		    text = sMapCredentialParameterToDisplayText.get(fParameterSet.getCredentialParameter()) + " - " + ((AbstractCredentialUI) value).getLabel();
                }
                cell.setText(text);
                return cell;
            }
        });
    }

    /*
     * Helper for the action event of fCredentialParameterCombobox
     */
    private void updateCredentialDescriptionUISection() {
        final AbstractCredentialUI newUI = (AbstractCredentialUI)fCredentialParameterCombobox.getSelectedItem();
        // The container is emptied first so that only the newly selected UI remains in it.
        fCredentialUIContainer.removeAll();
        fCredentialUI = newUI;
        /* AbstractStyleGuidePanel#addLine(..., int flags) needs the following assignment to work */
        fCredentialUIContainer.addLine(fCredentialUI, StyleGuideEmptyPanel.EXPAND_VERTICAL);
        // The components changed after the panel may already be showing, so layout and painting
        // must be redone.
        fCredentialUIContainer.revalidate();
        fCredentialUIContainer.repaint();
    }

    /**
     * Builds a new map on each call: empty when the set has no credential parameter, otherwise one
     * entry from that parameter to the current UI's credential.
     */
    public ParameterMap getParameterMap() {
        final ParameterMap vpm = new ParameterMap();
        if (fParameterSet.hasCredentialParameter()) {
            final Credential cred = fCredentialUI.getCredential();
            vpm.put(fParameterSet.getCredentialParameter(), cred);
        }
        return vpm;
    }

    // It would be nice to have input parameter be immutable
    public void setParameterSet(final ParameterSet tmParameterSet) {
        fParameterSet = tmParameterSet;
        // The combobox is rebuilt first so the section update below shows the new set's selected
        // UI; with listeners detached during the rebuild, this explicit update is what refreshes
        // the container.
        updateCredentialParameterComobox();
        updateCredentialDescriptionUISection();
    }

    private void updateCredentialParameterComobox() {
        /*
         * The actionListeners are removed while the items are replaced and added back afterwards,
         * so that replacing the items does not update the UI.
         */
        final ActionListener[] actionListenerArr = removeAllItemsFromCombobox();
        // While the listeners are detached, selection changes caused by removing and adding items
        // fire no action events, so neither the swap nor the property change happens during the
        // rebuild.
        addCredentiaUIToCombobox();
        for (final ActionListener actionListener : actionListenerArr) {
            fCredentialParameterCombobox.addActionListener(actionListener);
        }
    }

    /*
     * Helper for display
     */
    private void addCredentiaUIToCombobox() {
        // The loop adds items in the order returned by getPossibleCredentialDescriptions, and that
        // order decides which one ends up selected first.
        if (fParameterSet.hasCredentialParameter()) {
            for (final CredentialDescription possibleCredentialDescription
                    : fParameterSet.getCredentialParameter().getPossibleCredentialDescriptions())
            {
                AbstractCredentialUI abstractCredentialUI = null;
                try {
                    abstractCredentialUI = sMapCredentialDescriptionToUI
                           .get(possibleCredentialDescription).newInstance();
                    // Only CREDENTIAL_CHANGED_PROPERTY is forwarded; other property changes from
                    // the UI are ignored.
                    abstractCredentialUI.addPropertyChangeListener(new PropertyChangeListener() {
                        public void propertyChange(final PropertyChangeEvent evt) {
                            if (evt.getPropertyName().equals(AbstractCredentialUI.CREDENTIAL_CHANGED_PROPERTY)) {
                                firePropertyChange(PARAMETERMAP_CHANGED_PROPERTY, null, getParameterMap()); // newValue != null
                            }
                        }
                    });
                } 
                catch (InstantiationException e) {
                    // The item is still added after this, whether or not creation succeeded.
                    assert false : "Unable to instantiate the UI for " + possibleCredentialDescription.getClass();
                } 
                catch (IllegalAccessException iae) {
                    assert false : "Unable to access the UI for " + possibleCredentialDescription.getClass();
                }
                
                fCredentialParameterCombobox.addItem(abstractCredentialUI);
            }
        } else {
            // Without a credential parameter the single SC UI gets no property listener, so edits
            // in it fire no ParameterMap change, and getParameterMap ignores it anyway.
            try {
                fCredentialParameterCombobox.addItem(sMapCredentialDescriptionToUI
                      .get(SC_CREDENTIAL_DESCRIPTION).newInstance());
            } catch (InstantiationException e) {
                assert false : "Unable to instantiate the UI ";
            } catch (IllegalAccessException e) {
                assert false : "Unable to instantiate the UI ";
            }
        }
    }

    /*
     * Helper for setParameterSet
     */
    private ActionListener[] removeAllItemsFromCombobox() {
        /* Remove all actionListeners */
        final ActionListener[] actionListenerArr = fCredentialParameterCombobox.getActionListeners();
        for (final ActionListener actionListener : actionListenerArr) {
            fCredentialParameterCombobox.removeActionListener(actionListener);
        }

        /* Remove all propertyChangeListeners of the items */
        for (int kk=0; kk<fCredentialParameterCombobox.getItemCount(); kk++) {
            final AbstractCredentialUI abstractCredentialUI = (AbstractCredentialUI)fCredentialParameterCombobox.getItemAt(kk);
            final PropertyChangeListener[] pcListenerArr = abstractCredentialUI.getPropertyChangeListeners();
            for (final PropertyChangeListener pcListener : pcListenerArr) {
                abstractCredentialUI.removePropertyChangeListener(pcListener);
            }
        }

        // Items are removed only after the action listeners are gone, so the resulting selection
        // change fires nothing.
        fCredentialParameterCombobox.removeAllItems();
        return actionListenerArr;
    }

    /**
     * Shows the panel in an OK/Cancel dialog and returns the ParameterMap if OK is pressed, or
     * null on Cancel or close.
     */
    public static ParameterMap showDialog(final String title, final ParameterSet tmParameterSet) {
        assert SwingUtilities.isEventDispatchThread() : "Need to call showDialog on an event dispatch thread.";

        final ParameterPanel protocolParameterPanel = new ParameterPanel(tmParameterSet);

        final JOptionPane op = new MJOptionPane(protocolParameterPanel,
                                JOptionPane.PLAIN_MESSAGE,
                                JOptionPane.OK_CANCEL_OPTION,
                                null, null, null);
        // JOptionPane.createDialog returns a modal dialog, so setVisible below blocks until the
        // user closes it.
        final JDialog dialog = op.createDialog(title);
        dialog.setName("ParameterPanel.Dialog");
        // Repacks on each change because swapping credential UIs can change the panel's preferred
        // size.
        protocolParameterPanel.addPropertyChangeListener(PARAMETERMAP_CHANGED_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                dialog.pack();
            }
        });

        dialog.pack();
        dialog.setVisible(true);
        ParameterMap parameterMapReturnValue = null;
        final Object selectedValue = op.getValue();

        // The value is null when the dialog is closed without pressing a button
        if(selectedValue != null && ((Integer)selectedValue).intValue() == JOptionPane.OK_OPTION) {
            parameterMapReturnValue = protocolParameterPanel.getParameterMap();
        }

        return parameterMapReturnValue;
    }
}
