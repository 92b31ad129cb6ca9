/*
 * Shows an enumerated property as a label with a drop-down button in one panel, used as both
 * renderer and editor. The panel is built lazily on the first request. For an editable property, a
 * popup menu is created and filled in two steps: once MATLAB is ready, the tags are read on the
 * MATLAB thread, then the menu items are built on the event thread. Pressing the label or the
 * button opens the popup under the cell. Picking an item updates the label and writes the choice
 * to the editor, and updateComponent_EventThread copies the editor's text back into the label.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

//package private class
class PropertyCellEnum extends PropertyCell implements ActionListener {
    /** different button components of a combo box */
    private MJPanel fRendererPanel;
    /**
     * fPanel and fLabel are created only in createPanel, so they stay null until the renderer
     * component is first requested; the null checks on fLabel depend on this.
     */
    private MJPanel fPanel;
    private MJLabel fLabel;

    /** current enum string */
    private String fValue;

    /**
     * Created only for editable properties; for read-only ones it stays null, so no menu items are
     * built and no popup listener is attached.
     */
    private MJPopupMenu fPopupMenu;

    /**
     * Item count used to size the popup's height; it stays 0 until the menu items have been built
     * on the event thread.
     */
    private int fNItems = 0;

    PropertyCellEnum(JComponent propertyView, PropertyTarget propertyTarget, int column, int row, NamedEditor namedEditor) {
        super(propertyView, propertyTarget, column, row, namedEditor);
    }

    /**
     * Creates the panel on the first call and returns that same instance on every later call.
     */
    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createPanel();
        }
        return fRendererPanel;
    }

    /**
     * Renderer and editor share one component, so a choice made in the popup shows at once in the
     * rendered cell.
     */
    MJPanel getEditorComponent() {
        return getRendererComponent();
    }

    public void updateComponent_EventThread() {
        // fValue is refreshed even before the panel exists; createPanel reads the editor text
        // itself when it builds the label.
        fValue = getEditor().getAsText();
        if (fLabel != null) {
            fLabel.setText(fValue);
        }
    }

    /** Action listener when selection is made from the popup menu */
    public void actionPerformed(ActionEvent e) {
        // This listener is registered only on the menu items built in createMenuItems_EventThread,
        // so the source can be cast to JMenuItem.
        JMenuItem lmi = (JMenuItem) e.getSource();
        String str = lmi.getText();
        if (fLabel != null) {
            fLabel.setText(str);
            // The new value reaches the editor only when the label exists, which holds whenever
            // menu items exist, because they are created only after createPanel.
            setEnumValue(str);
        }
    }

    /** MATLAB-THREAD */
    private void populatePopupMenu_MatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();
        // The tags are read on the MATLAB thread; the menu items are then
        // built on the event thread.
        final String[] tags = getEditor().getTags();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createMenuItems_EventThread(tags);
            }
        });
    }

    /** Create menu item for the popup menu (EventThread) */
    private void createMenuItems_EventThread(String[] tags) {
        // Read-only cells have no popup, so their tags are dropped.
        if (fPopupMenu != null) {
            fNItems = tags.length;
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];

                JMenuItem lmi = new JMenuItem(tag);
                lmi.addActionListener(this);
                lmi.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
                lmi.setMargin(new Insets(0, 0, 0, 0));

                fPopupMenu.add(lmi);
            }
        }
    }

    /**
     * Attached only in the editable branch of createPanel, so fPopupMenu is non-null whenever this
     * runs.
     */
    private class ShowPopup extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (!fPopupMenu.isShowing()) {
                // The popup height assumes each item is as tall as the panel; for example, a
                // 120x18 panel with 3 items gives a 120x54 popup.
                fPopupMenu.setPopupSize(fPanel.getWidth(), fPanel.getHeight() * fNItems); // Force same width through compulsion
                // Shows the popup at the panel's left edge, one cell height down, so it opens just
                // below the cell.
                fPopupMenu.show(fPanel, 0, InspectorUIResources.getCellHeight()); // Position
            }
        }
    }

    private MJPanel createPanel() {
        BorderLayout layout = new BorderLayout();
        fPanel = new MJPanel(layout);

        //Create label
        final int offset = InspectorUIResources.getIconHorizontalOffset();
        fLabel = new MJLabel(getEditor().getAsText());
        fLabel.setBorder(BorderFactory.createEmptyBorder(0, offset, 0, 0));

        // Create Button
        MJButton fBtn = PropertyCell.createRightSideButton(InspectorUIResources.getDropDownIcon());
        if ( PlatformInfo.useWindowsXPAppearance() ) {
            fBtn.setUI( new BasicButtonUI() ); // Override XP button outline
        }

        //Add label
        fPanel.add(fLabel, BorderLayout.CENTER);

        // Read-only cells get no button and no popup, and their label is drawn in the disabled
        // colour.
        boolean editable = isEditable();
        if (editable) {
            fPopupMenu = new MJPopupMenu();

            // Filling the menu waits until MATLAB is ready, because getTags must run on the MATLAB
            // thread, as the assertion in populatePopupMenu_MatlabThread requires.
            Matlab.whenMatlabReady(new Runnable() {
                //MATLAB-THREAD
                public void run() {
                    populatePopupMenu_MatlabThread();
                }
            });

            // One listener instance serves both the label and the button, so pressing either opens
            // the same menu.
            ShowPopup p = new ShowPopup();
            fLabel.addMouseListener(p);
            fBtn.addMouseListener(p);

            fPanel.add(fBtn, BorderLayout.EAST);
        }else {
          fLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
        }

        // A non-opaque panel lets the table's own cell background show through.
        fPanel.setOpaque( false );

        return fPanel;
    }

    /**  Set the new enum value.  if not equal to previous value */
    void setEnumValue(String str) {
        // Nothing is written when the choice equals the editor's current text; a choice of " -" is
        // stored as "-".
        if (!str.equals(getEditor().getAsText())) {
            if (str.equals(" -"))
                str = "-";
            getEditor().setAsText(str);
        }
    }

    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    static Class loadClass(String fullClassName) {
        try {
            // Turns the checked exception into an Error, so callers need no throws clause.
            return Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
