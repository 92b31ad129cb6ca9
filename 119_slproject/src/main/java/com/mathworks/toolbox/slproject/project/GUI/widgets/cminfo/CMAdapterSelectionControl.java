/*
 * Lists a CMAdapterSwitcher's available adapter factories, plus a "none" choice, in a combo box
 * and passes the user's choice back to the switcher. setCMAdapterSwitcher rebuilds the items from
 * the switcher and selects the entry matching its current factory, detaching the action listener
 * while it does so. Items are AdapterEntry wrappers that display the factory name and compare by
 * the wrapped factory.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CMAdapterSelectionControl {
    private final JComboBox fComboBox;
    /**
     * Not final, because setCMAdapterSwitcher can replace it; the listener reads this field at
     * event time, so choices go to the current switcher.
     */
    private CMAdapterSwitcher fCMAdapterSwitcher;
    private final ActionListener fActionListener;

    public CMAdapterSelectionControl(CMAdapterSwitcher cmAdapterSwitcher) {
        fComboBox = new MJComboBox();
        fComboBox.setName("CMAdapterSelectionComboBox");
        fActionListener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              final Object selectedItem = fComboBox.getSelectedItem();
              // Choosing the "none" entry passes a null factory, which clears the switcher's
              // selection; with an empty combo the selected item is null and nothing happens.
              if (selectedItem instanceof AdapterEntry) {
                  final InternalCMAdapterFactory selectedFactory = ((AdapterEntry)selectedItem).getFactory();
                  fCMAdapterSwitcher.setFactory(selectedFactory);
              }
          }
        };

        setCMAdapterSwitcher(cmAdapterSwitcher);
    }

    public JComponent getComponent() {
        return fComboBox;
    }

    public void setCMAdapterSwitcher(CMAdapterSwitcher cmAdapterSwitcher) {
        // Detaching the listener first keeps removeAllItems, addItem and setSelectedItem from
        // firing action events that could call setFactory and overwrite the switcher's own
        // selection.
        fComboBox.removeActionListener(fActionListener);
        fComboBox.removeAllItems();
        fCMAdapterSwitcher = cmAdapterSwitcher;
        if (fCMAdapterSwitcher != null) {
            for (InternalCMAdapterFactory factory : fCMAdapterSwitcher.getAvailableFactories()) {
                final AdapterEntry entry = new AdapterEntry(factory);
                fComboBox.addItem(entry);
            }
            fComboBox.addItem(new AdapterEntry(null));
            // A new entry can select an existing one because equals compares the wrapped
            // factories; a null current factory matches the "none" entry.
            fComboBox.setSelectedItem(new AdapterEntry(fCMAdapterSwitcher.getSelectedFactory()));
            fComboBox.setEnabled(true);
        } else {
            fComboBox.setEnabled(false);
        }

        fComboBox.addActionListener(fActionListener);
    }

    private static class AdapterEntry {
        private InternalCMAdapterFactory fCMAdapterFactory;

        private AdapterEntry(InternalCMAdapterFactory cmAdapterFactory) {
            fCMAdapterFactory = cmAdapterFactory;
        }

        @Override
        public String toString() {
            if (fCMAdapterFactory == null) {
                return SlProjectResources.getString("ui.cmInfoPanel.AdapterSwitcher.None");
            }
            return fCMAdapterFactory.getName();
        }

        public InternalCMAdapterFactory getFactory() {
            return fCMAdapterFactory;
        }

        /**
         * Two entries are equal when they wrap equal factories or both wrap null; hashCode returns
         * 0 for null to stay consistent with that.
         */
        @Override
        public boolean equals(Object object) {
            if (!(object instanceof AdapterEntry)) {
                return false;
            }
            InternalCMAdapterFactory cmAdapterFactory =
                ((AdapterEntry) object).getFactory();
            if (fCMAdapterFactory == null) {
                return cmAdapterFactory == null;
            }
            return fCMAdapterFactory.equals(cmAdapterFactory);
        }

        @Override
        public int hashCode() {
            return fCMAdapterFactory == null ? 0 : fCMAdapterFactory.hashCode();
        }
    }
}
