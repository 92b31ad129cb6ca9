package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * HTMLBrowserAddressBox is a simple address box, used to enter URLs.
 */
public class HTMLBrowserAddressBox extends MJToolBar
{
    private MJComboBox fAddressBox;

    private DefaultComboBoxModel fComboModel;
    private AddressActionListener fAddressActionListener;

    private MJLabel fAddressLabel;
    private ActionListener fAddressBoxListener;

    /**
     * Creates an address box instance.
     * @param listener an action listener that will be called when the URL is entered.
     */
    public HTMLBrowserAddressBox(ActionListener listener)
    {
        setFloatable(false);
        fAddressBoxListener = listener;
        // The empty model given here is replaced by fComboModel below.
        fAddressBox = new MJComboBox(new Vector());
        fAddressBox.setEditable(true);
        fAddressActionListener = new AddressActionListener();
        fAddressBox.addActionListener(fAddressActionListener);
        fAddressBox.setName("Title ComboBox");//NON-NLS
        fComboModel = new DefaultComboBoxModel();
        fAddressBox.setModel(fComboModel);
        
        fAddressLabel = new MJLabel();
        setAddressLabelText();
        fAddressLabel.setBorder(new EmptyBorder(0, 3, 0, 3));

        // Key bindings for the box come from the MATLABDesktop context.
        MJUtilities.registerWithKeyBindingManager(fAddressBox, MatlabKeyBindings.getManager(), "MATLABDesktop");//NON-NLS

        add(fAddressLabel);
        add(fAddressBox);
    }

    /**
     * Clear the address box.
     */
    public void removeAllItems()
    {
        fAddressBox.removeAllItems();
    }

    private void setAddressLabelText()
    {
        fAddressLabel.setText(HTMLUtils.sRes.getString("icecontainer.address_label_location"));//NON-NLS
        fAddressBox.getAccessibleContext().setAccessibleName(HTMLUtils.sRes.getString("icecontainer.acc.address_label_location"));//NON-NLS
    }

    private class AddressActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            // Only selection changes are handled. Other commands such as comboBoxEdited are
            // ignored.
            if (evt.getActionCommand().equals("comboBoxChanged"))//NON-NLS
            {
                // Deferred so the popup state has settled. While the popup is open, moving through
                // the list does not navigate.
                SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
            }
        }
    }

    private class ComboboxActionPerformedThread implements Runnable
    {
        @Override
        public void run()
        {
            if(!fAddressBox.isPopupVisible())
            {
                processComboboxActionEvent();
            }
        }
    }

    private void processComboboxActionEvent()
    {
        String url;
        
        Object selected = fAddressBox.getSelectedItem();
        
        // A list entry is moved to the top before navigating. Typed text is passed on as-is.
        if(selected instanceof AddressObject)
        {
            AddressObject selectedAddress = (AddressObject)selected;
            
            //Process already visited pages only if they are 
            //selected from the list
            url = selectedAddress.getUrl();
            // The listener is detached during this update, so no second event fires.
            addUrlToCombobox(selectedAddress.getTitle(), url);
           
        }
        else // String entered by user
        {          
            // Text typed into the editable box arrives as a String.
            url = (String)selected;
        }
        
        // Nothing selected or typed: no navigation.
        if(url==null)
        {
            return;
        }
        
        // The URL travels as the action command, with id 0.
        fAddressBoxListener.actionPerformed(new ActionEvent(this, 0, url));

    }

    /**
     * Adds a URL and the related page title to the address box list.
     * @param title the title of the page.
     * @param url the URL to add.
     */
    public void addUrlToCombobox(String title, String url)
    {
        // Runs at once on the event dispatch thread, otherwise it is queued onto it.
        if(SwingUtilities.isEventDispatchThread())
        {
            addUrlToComboboxMethod(title, url);
        }
        else
        {
            SwingUtilities.invokeLater(new AddUrlToComboboxThread(title, url));
        }
    }

    private void addUrlToComboboxMethod(String title, String url)
    {
        AddressObject address = new AddressObject(title, url);

        /*
         * remove and re-add the ActionListener to ensure that any change 
         * to the contents of the JComboBox (e.g. addElementAt(),
         * removeElement(), removeElementAt()) does not fire an ActionEvent
         */
        if (fAddressActionListener != null)
        {
            fAddressBox.removeActionListener(fAddressActionListener);
        }
        
        // If this is already in the list, then it is simply going to be repositioned
        // to be the first item in the list and it will remain the selected item, but
        // if it's a new item the selection in the list will be changed to the new item 
        
        fComboModel.removeElement(address);
        // Index 0 keeps the list ordered most recent first.
        fComboModel.insertElementAt(address, 0);
        // The editor text is set as well as the selection, so the shown text matches the entry.
        fAddressBox.getEditor().setItem(address);
        fAddressBox.setSelectedItem(address);
        
        if (fAddressActionListener != null)
        {
            fAddressBox.addActionListener(fAddressActionListener);
        }
    }

    /**
     * Get the maximum layout size for this component.
     * @return The maximum size of the component.
     */
    public Dimension getMaximumSize()
    {
        Dimension size = super.getMaximumSize();
        // The height is capped at the preferred height so layouts stretch the bar only
        // horizontally.
        size.height = getPreferredSize().height;
        return size;
    }

    private class AddUrlToComboboxThread implements Runnable
    {
        private String fTitle;
        private String fUrl;

        AddUrlToComboboxThread(String title, String url)
        {
            fTitle = title;
            fUrl = url;
        }

        @Override
        public void run()
        {
            addUrlToComboboxMethod(fTitle, fUrl);
        }
    }
}
