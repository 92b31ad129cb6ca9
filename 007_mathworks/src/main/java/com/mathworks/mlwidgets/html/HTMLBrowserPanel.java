package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.border.EmptyBorder;

/**
 * An HTMLRenderer with, above it on request, a tool bar (back, forward, reload and buttons added
 * by the owner) and an address box that lists the pages shown (by title or by location) and
 * shows the location typed or chosen in it.
 */
public class HTMLBrowserPanel extends MJPanel
{
    private final HTMLRenderer fRenderer;
    private final boolean fDoNotDisposeRenderer;
    private final MJPanel fTopPanel = new MJPanel();
    private HTMLBrowserToolbar fToolbar;
    private MJPanel fAddressBox;
    private MJComboBox fAddressCombo;
    private final DefaultComboBoxModel fAddressModel = new DefaultComboBoxModel();
    private boolean fUpdatingAddress = false;
    private boolean fShowTitlesInAddressBox = false;
    private final Map fToolbarButtons = new HashMap();
    private HtmlComponent fHtmlComponent = null;
    private final java.util.List<StatusChangedListener> fStatusChangedListeners = new java.util.ArrayList<StatusChangedListener>();

    public HTMLBrowserPanel()
    {
        this(null, false);
    }

    /**
     * @param renderer the renderer to show, or null for a new one
     * @param doNotDisposeRenderer true to keep the renderer usable after dispose
     */
    public HTMLBrowserPanel(HTMLRenderer renderer, boolean doNotDisposeRenderer)
    {
        super(new BorderLayout());
        fRenderer = renderer != null ? renderer : new HTMLRenderer(true);
        fDoNotDisposeRenderer = doNotDisposeRenderer;
        fTopPanel.setLayout(new BoxLayout(fTopPanel, BoxLayout.Y_AXIS));
        add(fTopPanel, BorderLayout.NORTH);
        add(fRenderer, BorderLayout.CENTER);
        fRenderer.addPageChangedListener(new PageChangedListener() {
            public void pageChanged(PageChangedEvent event)
            {
                fireStatusChanged(StatusChangedListener.StatusChangedEvent.DEFAULT);
                if (fAddressBox != null && event.getFullUrl().length() > 0)
                {
                    String title = event.getTitle();
                    if (!fShowTitlesInAddressBox || title == null || title.length() == 0)
                        title = event.getFullUrl();
                    // Most recent first; a page shown again moves to the top.
                    AddressObject address = new AddressObject(title, event.getFullUrl());
                    fUpdatingAddress = true;
                    fAddressModel.removeElement(address);
                    fAddressModel.insertElementAt(address, 0);
                    fAddressModel.setSelectedItem(address);
                    fUpdatingAddress = false;
                }
            }
        });
    }

    /**
     * Shows a component of HtmlComponentFactory (whose kinds here are all HTMLRenderer's) and,
     * when a location is given, the page there.
     */
    public HTMLBrowserPanel(HtmlComponent htmlComponent, String url)
    {
        this(((HtmlComponentAdapter) htmlComponent).getHTMLRenderer(), false);
        fHtmlComponent = htmlComponent;
        if (url != null)
            fRenderer.setCurrentLocation(url);
    }

    /**
     * Shows the page at url in the embedded browser panel (an MJHtmlPanel, which getHtmlComponent
     * returns) in the renderer's place.
     */
    public HTMLBrowserPanel(String url)
    {
        this(null, false);
        fHtmlComponent = new MJHtmlPanel();
        remove(fRenderer);
        add(fHtmlComponent.getComponent(), BorderLayout.CENTER);
        fHtmlComponent.setCurrentLocation(url);
    }

    /** @return the component the panel was made with, or null when it was made with a renderer */
    public HtmlComponent getHtmlComponent()
    {
        return fHtmlComponent;
    }

    public HTMLRenderer getHTMLRenderer()
    {
        return fRenderer;
    }

    /** Adds the tool bar (once), above the address box. */
    public void addToolbar()
    {
        if (fToolbar == null)
        {
            fToolbar = new HTMLBrowserToolbar(fRenderer, false, null);
            fToolbar.setAlignmentX(Component.LEFT_ALIGNMENT);
            fTopPanel.add(fToolbar, 0);
            revalidate();
        }
    }

    /**
     * Adds the address box (once).
     * @param showLabel false to hide its label
     * @param editable false to let only listed pages be chosen
     */
    public void addAddressBox(boolean showLabel, boolean editable)
    {
        addAddressBox(fTopPanel, showLabel, editable);
    }

    /**
     * Adds the address box (once) to the tool bar, where a location can be typed.
     * @param showLabel false to hide its label
     */
    public void addAddressBox(javax.swing.JToolBar toolbar, boolean showLabel)
    {
        addAddressBox(toolbar, showLabel, true);
    }

    /** Adds the address box (once), with its label, to the tool bar. */
    public void addAddressBox(javax.swing.JToolBar toolbar)
    {
        addAddressBox(toolbar, true);
    }

    private void addAddressBox(java.awt.Container container, boolean showLabel, boolean editable)
    {
        if (fAddressBox == null)
        {
            fAddressCombo = new MJComboBox(fAddressModel);
            fAddressCombo.setName("Title ComboBox");
            fAddressCombo.setEditable(editable);
            fAddressCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    if (fUpdatingAddress || !"comboBoxChanged".equals(e.getActionCommand())
                        || fAddressCombo.isPopupVisible())
                        return;
                    Object selected = fAddressCombo.getSelectedItem();
                    String url = selected instanceof AddressObject
                        ? ((AddressObject) selected).getUrl() : (String) selected;
                    if (url != null && url.trim().length() > 0
                        && !url.equals(fRenderer.getCurrentLocation()))
                        fRenderer.setCurrentLocation(url.trim());
                }
            });
            fAddressBox = new MJPanel(new BorderLayout());
            if (showLabel)
            {
                MJLabel label = new MJLabel(HTMLUtils.sRes.getString("icecontainer.address_label_location"));
                label.setBorder(new EmptyBorder(0, 3, 0, 3));
                fAddressBox.add(label, BorderLayout.WEST);
            }
            fAddressBox.add(fAddressCombo, BorderLayout.CENTER);
            fAddressBox.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,
                                                              fAddressBox.getPreferredSize().height));
            fAddressBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            container.add(fAddressBox);
            revalidate();
        }
    }

    /** @param on true to list pages in the address box by title, false by location */
    public void setShowTitlesInAddressBox(boolean on)
    {
        fShowTitlesInAddressBox = on;
    }

    /** Adds a button for the action at the end of the tool bar (if there is one). */
    public void addButtonToToolbar(Action action)
    {
        if (fToolbar != null && !fToolbarButtons.containsKey(action))
        {
            fToolbarButtons.put(action, fToolbar.add(action));
            fToolbar.revalidate();
            fToolbar.repaint();
        }
    }

    public void removeButtonFromToolbar(Action action)
    {
        Component button = (Component) fToolbarButtons.remove(action);
        if (button != null)
        {
            fToolbar.remove(button);
            fToolbar.revalidate();
            fToolbar.repaint();
        }
    }

    public void addMouseOverLinkListener(ActionListener listener)
    {
        fRenderer.addMouseOverLinkListener(listener);
    }

    /** The listener hears that a page is asked for (busy) and that it is shown (not busy). */
    public void addStatusChangedListener(StatusChangedListener listener)
    {
        fStatusChangedListeners.add(listener);
    }

    private void fireStatusChanged(int status)
    {
        for (StatusChangedListener listener : fStatusChangedListeners)
            listener.statusChanged(new StatusChangedListener.StatusChangedEvent(status));
    }

    public void setWaitCursor(boolean wait)
    {
        fRenderer.setWaitCursor(wait);
    }

    public void executeScript(String script)
    {
        fRenderer.executeScript(script);
    }

    public void executeScript(String script, com.mathworks.html.HtmlDataListener<String> listener)
    {
        listener.dataRetrieved(fRenderer.executeScriptWithReturn(script));
    }

    public void setCurrentLocation(String location)
    {
        fireStatusChanged(StatusChangedListener.StatusChangedEvent.BUSY);
        if (fHtmlComponent instanceof MJHtmlPanel)
            fHtmlComponent.setCurrentLocation(location);
        else
            fRenderer.setCurrentLocation(location);
    }

    public void setCurrentLocationAndHighlightKeywords(String location, String[] keywords)
    {
        if (fHtmlComponent instanceof MJHtmlPanel)
            fHtmlComponent.setCurrentLocation(location);
        else
            fRenderer.setCurrentLocationAndHighlightKeywords(location, keywords);
    }

    public void setHtmlText(String text)
    {
        if (fHtmlComponent instanceof MJHtmlPanel)
            fHtmlComponent.setHtmlText(text);
        else
            fRenderer.setHtmlText(text);
    }

    /** Disposes of the renderer, unless it is to be kept, and of an embedded browser panel shown in its place. */
    public void dispose()
    {
        if (!fDoNotDisposeRenderer)
            fRenderer.dispose();
        if (fHtmlComponent instanceof MJHtmlPanel)
            fHtmlComponent.dispose();
    }
}
