/*
 * Asks which hosts to add, either as typed host names or as a range of IPv4 addresses that share
 * their first three octets. Two radio buttons in one ButtonGroup choose the mode.
 * validateComponents enables the inputs for that mode, moves focus and rechecks the okay button,
 * and it runs on each radio action and in addNotify. Every edit to the text area or to any IP
 * field also calls validateOkayButton. That method does nothing until ServiceDialog passes in the
 * button through registerOkayButton. getValue turns the current inputs into an array of host names
 * or dotted addresses.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout.Axis;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout.Justify;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout.SpacerSize;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class AddHostsDialog extends ServiceDialog<String[]> {

    /**
     * Help key handed to ServiceDialog, shared with the confirmation dialog.
     */
    private static String HELP = "AC_ADD_HOSTS"; //$NON-NLS-1$

    /**
     * Resource bundle for every label and title in this dialog.
     */
    private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(AddHostsDialog.class);

    /**
     * The content panel builds all inputs; ServiceDialog supplies the frame and buttons around it.
     */
    public AddHostsDialog(Frame theParent) {
        super(theParent, 
              sRes.getString("services.dialog.addHosts"), //$NON-NLS-1$
              sRes.getString("services.dialog.okay"), //$NON-NLS-1$
              HELP, 
              new AddHostsContent());
    }

    //
    // Main content area
    //

    private static class AddHostsContent extends MJPanel implements FocusableServiceDialogContent<String[]> {

        /**
         * The hostname radio starts selected, so a new dialog opens in hostname mode.
         */
        private final MJRadioButton fByHostname = new MJRadioButton(sRes.getString("services.dialog.addHosts.byHostname")); //$NON-NLS-1$
        private final MJRadioButton fByIP = new MJRadioButton(sRes.getString("services.dialog.addHosts.byIP")); //$NON-NLS-1$

        private final MJTextArea fHostnameArea;

        /**
         * Three leading octets used by both ends of the range; fIPAddr1 and fIPAddr2 hold only the
         * last octet of the start and end addresses.
         */
        private final IPByteField fIPDomainFields[];
        private final IPByteField fIPAddr1;
        private final IPByteField fIPAddr2;

        /**
         * Stays null until registerOkayButton runs, and validateOkayButton returns early while it
         * is null.
         */
        private MJButton fOkayButton;

        // Component names
        private static final String COMP_NAME_HOST_RADIO = "hostRadio"; //$NON-NLS-1$
        private static final String COMP_NAME_IP_RADIO = "ipRadio"; //$NON-NLS-1$
        private static final String COMP_NAME_HOST_TEXT = "hostText"; //$NON-NLS-1$
        private static final String COMP_NAME_IP_FROM = "ipFrom"; //$NON-NLS-1$
        private static final String COMP_NAME_IP_TO = "ipTo"; //$NON-NLS-1$
        private static final String COMP_NAME_IP_DOMAIN = "ipDomain"; //$NON-NLS-1$

        public AddHostsContent() {
            // By hostname
            fByHostname.setVerticalTextPosition(SwingConstants.TOP);
            // Capping the maximum size at the preferred size keeps the box layout from stretching
            // the radio button.
            fByHostname.setMaximumSize(fByHostname.getPreferredSize());
            fByHostname.setSelected(true);

            // Editable text area
            fHostnameArea = new MJTextArea(10, 20) {
                // Making the viewport's preferred size equal the full preferred size of the
                // 10-row, 20-column area lets the scroll pane ask for room to show all of it.
                @Override
                public Dimension getPreferredScrollableViewportSize() {
                    return getPreferredSize();
                }
            };
            // Every inserted run of commas, semicolons or whitespace becomes a single newline, so
            // pasting "a, b;c d" stores "a\nb\nc\nd". Each typed keystroke is a separate insert,
            // so two typed spaces give two newlines, and getValue's split collapses them.
            fHostnameArea.setDocument(new PlainDocument() {
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    super.insertString(offs, filter(str), a);
                    // Passes true because this area only feeds hostname mode; the area is disabled
                    // in IP mode.
                    validateOkayButton(true);
                }
                @Override
                public void remove(int offs, int len) throws BadLocationException {
                    super.remove(offs, len);
                    validateOkayButton(true);
                }
                private String filter(String str) {
                    return str.replaceAll("[,;\\s]+", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            });
            final MJScrollPane textPane = new MJScrollPane(fHostnameArea);
            
            // IP byte fields
            fIPDomainFields = new IPByteField[] {
                createIPByteField(),
                createIPByteField(),
                createIPByteField(),
            };
            // Last octets of the start and end addresses; getValue fills the range between them
            // inclusively.
            fIPAddr1 = createIPByteField();
            fIPAddr2 = createIPByteField();

            final ButtonGroup group = new ButtonGroup();
            group.add(fByHostname);
            group.add(fByIP);
            
            // Both radios share one listener, so either choice re-runs validateComponents.
            final ActionListener listener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    validateComponents();
                }
            };
            fByHostname.addActionListener(listener);
            fByIP.addActionListener(listener);
            
            // Both radios get the same preferred size, using the wider width and the hostname
            // button's height, so the inputs after them start at the same x position.
            int width = Math.max(fByHostname.getPreferredSize().width, fByIP.getPreferredSize().width);
            int height = fByHostname.getPreferredSize().height;
            Dimension prefSz = new Dimension(width, height);
            fByHostname.setPreferredSize(prefSz);
            fByIP.setPreferredSize(prefSz);
            
            final MJPanel byHostPanel = new MJPanel();
            final MBoxLayout byHostLayout = new MBoxLayout(byHostPanel, Axis.X_AXIS, Justify.LEFT);
            byHostPanel.setLayout(byHostLayout);
            byHostPanel.add(fByHostname);
            byHostLayout.addSpacer(SpacerSize.MEDIUM);
            byHostPanel.add(textPane);
            byHostLayout.addGlue();
            
            final MJPanel byIPPanel = new MJPanel();
            // The IP row is centered vertically so the small fields line up with the radio text.
            final MBoxLayout byIPLayout = new MBoxLayout(byIPPanel, Axis.X_AXIS, Justify.CENTER);
            byIPPanel.setLayout(byIPLayout);
            byIPPanel.add(fByIP);
            byIPLayout.addSpacer(SpacerSize.MEDIUM);

            // Builds the start address as octet, dot, octet, dot, octet, dot, then the last-octet
            // field.
            for (IPByteField field : fIPDomainFields) {
                byIPPanel.add(field);
                byIPLayout.addSpacer(SpacerSize.XSMALL);
                byIPPanel.add(IPByteField.createDot());
                byIPLayout.addSpacer(SpacerSize.XSMALL);
            }
            byIPPanel.add(fIPAddr1);
            byIPLayout.addSpacer(SpacerSize.MEDIUM);
            byIPPanel.add(new MJLabel(sRes.getString("services.dialog.addHosts.ipto"))); //$NON-NLS-1$
            byIPLayout.addSpacer(SpacerSize.MEDIUM);
            // The end address reuses the same three domain fields through createLiveLabel instead
            // of new inputs, so only its last octet can differ from the start.
            for (IPByteField field : fIPDomainFields) {
                byIPPanel.add(field.createLiveLabel());
                byIPLayout.addSpacer(SpacerSize.XSMALL);
                byIPPanel.add(IPByteField.createDot());
                byIPLayout.addSpacer(SpacerSize.XSMALL);
            }
            byIPPanel.add(fIPAddr2);
            byIPLayout.addGlue();
            // Restricts keyboard focus within the IP row to its octet fields, skipping the radio,
            // the dots and the labels.
            initFocusTraversal(byIPPanel);
            
            final MJPanel contentPanel = new MJPanel();
            final MBoxLayout contentLayout = new MBoxLayout(contentPanel, Axis.Y_AXIS, Justify.LEFT);
            contentPanel.setLayout(contentLayout);
            contentPanel.add(byHostPanel);
            contentLayout.addSpacer(SpacerSize.LARGE);
            contentPanel.add(new MJLabel(sRes.getString("services.dialog.addHosts.or")));  //$NON-NLS-1$
            contentLayout.addSpacer(SpacerSize.LARGE);
            contentPanel.add(byIPPanel);
            contentLayout.addSpacer(SpacerSize.XLARGE);
            contentLayout.addGlue();
            
            // Footnote
            final MJPanel notePanel = new MJPanel();
            notePanel.setLayout(new BoxLayout(notePanel, BoxLayout.X_AXIS));
            notePanel.add(new MJLabel(sRes.getString("services.dialog.addHosts.note"))); //$NON-NLS-1$
            notePanel.add(Box.createHorizontalGlue());

            setLayout(new BorderLayout());
            add(contentPanel, BorderLayout.CENTER);
            add(notePanel, BorderLayout.SOUTH);

            // ServiceDialog adds the standard margin around the whole content.
            ServiceDialog.addContentBorder(this);

            // Name components
            fByHostname.setName(COMP_NAME_HOST_RADIO);
            fByIP.setName(COMP_NAME_IP_RADIO);
            fHostnameArea.setName(COMP_NAME_HOST_TEXT);
            fIPAddr1.setName(COMP_NAME_IP_FROM);
            fIPAddr2.setName(COMP_NAME_IP_TO);
            // Each domain field is named ipDomain plus its index, giving ipDomain0 through
            // ipDomain2.
            for (int i = 0; i < fIPDomainFields.length; i++) {
                fIPDomainFields[i].setName(COMP_NAME_IP_DOMAIN + i);
            }
        }

        //
        // ServiceDialogContent methods
        //

        @Override
        public JComponent getComponent() {
            return this;
        }

        @Override
        public String[] getValue() {
            // Hostname mode trims the text and then splits on runs of newlines, so "\n a\n\nb\n"
            // yields ["a", "b"]. Blank text is already blocked by the okay button check.
            if (fByHostname.isSelected()) {
                return fHostnameArea.getText().trim().split("\n+"); //$NON-NLS-1$
            } else {
                // IP mode returns an empty array, never null, when any octet is missing or the
                // start exceeds the end.
                final String[] empty = new String[0];
                final StringBuffer addressPrefix = new StringBuffer();
                for (IPByteField field : fIPDomainFields) {
                    // A null from getNumber counts as an unfilled field.
                    final Long val = field.getNumber();
                    if (val == null) {
                        return empty;
                    }
                    addressPrefix.append(val).append("."); //$NON-NLS-1$
                }
                String prefix = addressPrefix.toString();
                Long start = fIPAddr1.getNumber();
                Long end = fIPAddr2.getNumber();
                if ((start == null) || (end == null) || (start > end)) {
                    return empty;
                }
                final String[] addresses = new String[(int) (end - start + 1)];
                for (int i = 0 ; i < addresses.length ; i++) {
                    addresses[i] = prefix + (start + i);
                }
                return addresses;
            }
        }

        @Override
        public void registerOkayButton(MJButton okayButton) {
            // Storing the button first lets the check that follows set its initial enabled state.
            fOkayButton = okayButton;
            validateOkayButton(fByHostname.isSelected());
        }

        @Override
        public void addNotify() {
            super.addNotify();
            validateComponents();
        }

        /**
         * Each method of the policy walks the container's children in order and considers only
         * IPByteField ones. getComponentAfter returns null after the last field,
         * getComponentBefore returns null at the first field, and the default component is the
         * first field.
         */
        private static void initFocusTraversal(MJPanel contentPanel) {
            contentPanel.setFocusTraversalPolicy(new FocusTraversalPolicy() {
                @Override
                public Component getComponentAfter(Container container, Component component) {
                    boolean notified = false;
                    for (Component comp : container.getComponents()) {
                        if (comp == component) {
                            notified = true;
                        } else if (notified && (comp instanceof IPByteField)) {
                            return comp;
                        }
                    }
                    return null;
                }
                @Override
                public Component getComponentBefore(Container container, Component component) {
                    Component prev = null;
                    for (Component comp : container.getComponents()) {
                        if ((prev != null) && (comp == component)) {
                            return prev;
                        } else if (comp instanceof IPByteField) {
                            prev = comp;
                        }
                    }
                    return null;
                }
                @Override
                public Component getFirstComponent(Container container) {
                    for (Component comp : container.getComponents()) {
                        if (comp instanceof IPByteField) {
                            return comp;
                        }
                    }
                    return null;
                }
                @Override
                public Component getLastComponent(Container container) {
                    Component prev = null;
                    for (Component comp : container.getComponents()) {
                        if (comp instanceof IPByteField) {
                            prev = comp;
                        }
                    }
                    return prev;
                }
                @Override
                public Component getDefaultComponent(Container container) {
                    return getFirstComponent(container);
                }
            });
            // Marks the panel as a policy provider so its own policy, not the window's, governs
            // traversal among its children.
            contentPanel.setFocusTraversalPolicyProvider(true);
        }

        /**
         * Any change to an octet field rechecks the okay button in IP mode; the field is disabled
         * while hostname mode is selected.
         */
        private IPByteField createIPByteField() {
            // Note that this field can become disabled due to radio buttons
            final IPByteField field = new IPByteField();
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    validateOkayButton(false);
                }
                public void removeUpdate(DocumentEvent e) {
                    validateOkayButton(false);
                }
                public void changedUpdate(DocumentEvent e) {
                    validateOkayButton(false);
                }
            });
            return field;
        }

        /**
         * Only the inputs for the selected mode stay enabled, which also stops edits to the other
         * mode's inputs.
         */
        private void validateComponents() {
            final boolean byHost = fByHostname.isSelected();

            fHostnameArea.setEnabled(byHost);

            fIPAddr1.setEnabled(!byHost);
            fIPAddr2.setEnabled(!byHost);
            for (IPByteField field : fIPDomainFields) {
                field.setEnabled(!byHost);
            }

            if (byHost) {
                // Focus goes to the text area in hostname mode and to the first domain octet in IP
                // mode.
                fHostnameArea.requestFocusInWindow();
            } else {
                fIPDomainFields[0].requestFocusInWindow();
            }

            validateOkayButton(byHost);
        }

        /**
         * The okay button is enabled in hostname mode when the trimmed text is non-empty. In IP
         * mode it needs all five octets present and start at most end, so 192.168.1 with 10 to 5
         * stays disabled.
         */
        private void validateOkayButton(boolean byHostname) {
            if (fOkayButton == null) {
                return;
            } else if (byHostname) {
                fOkayButton.setEnabled(fHostnameArea.getText().trim().length() > 0);
            } else {
                for (IPByteField field : fIPDomainFields) {
                    if (field.getNumber() == null) {
                        fOkayButton.setEnabled(false);
                        return;
                    }
                }
                Long start = fIPAddr1.getNumber(); 
                Long end = fIPAddr2.getNumber();
                fOkayButton.setEnabled((start != null) && (end != null) && (start <= end));
            }
        }

        //
        // Focusable component fetches
        //

        @Override
        public Component getFocusTarget() {
            // Always names the text area as the focus target, whichever mode is selected.
            return fHostnameArea;
        }
    }

    //
    // Main
    //

    public static void main(String[] args) {
        // Manual test entry point: opens a small parent frame, shows the dialog, then prints
        // either the cancellation or the chosen addresses.
        final MJFrame frame = new MJFrame("Dialog Test"); //$NON-NLS-1$
        frame.setDefaultCloseOperation(MJFrame.EXIT_ON_CLOSE);
        frame.show();
        frame.setSize(100, 100);

        AddHostsDialog dialog = new AddHostsDialog(frame);
        dialog.pack();
        dialog.show();
        if (dialog.isCancelled()) {
            System.err.println("Cancelled!"); //$NON-NLS-1$
        } else {
            // Arrays.toString prints each name or address in the returned array.
            System.err.println("Value is " + Arrays.toString(dialog.getValue())); //$NON-NLS-1$
        }
    }
}
