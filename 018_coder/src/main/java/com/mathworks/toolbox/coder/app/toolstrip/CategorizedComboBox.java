package com.mathworks.toolbox.coder.app.toolstrip;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combo box-like component with hierarchically categorized items. When the user
 * makes a selection, an item in the list is made checked. In other words, like
 * a combo box, only one item may be selected at a time.
 */
public class CategorizedComboBox<T>
{
    // State..................................................................
    private final MJPanel fComponent;
    /**
     * Shown in place of the button until the model delivers its default value.
     */
    private final BusyAffordance fBusyAffordance;
    private final TSDropDownButton fButton;
    private final CategorizedComboBoxModel<T> fModel;
    private final ListStyle fListStyle;
    private final MulticastChangeListener fChangeListeners;

    /**
     * Null until the getDefault callback runs. It stays null if the model's default is null.
     */
    private T fSelectedItem;

    // Construction...........................................................

    /**
     * Creates a combo box.
     */
    public CategorizedComboBox(final CategorizedComboBoxModel<T> model,
                               final ListStyle style)
    {
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fComponent.setOpaque(false);

        fBusyAffordance = GuiDefaults.getBusyAffordance();
        fComponent.add(fBusyAffordance.getComponent());
        // Started before asking for the default because the callback may arrive later. The
        // callback stops it.
        fBusyAffordance.start();

        fModel = model;
        fListStyle = style;
        fChangeListeners = new MulticastChangeListener();

        fButton = new TSDropDownButton();
        fButton.setPopupListener(new PopupListener()
        {
            public void onPopupEvent(final JComponent jComponent,
                                     final PopupCallback callback)
            {
                // The list is rebuilt from the model on every popup, so the check marks always
                // reflect the current selection.
                createPopupList(callback);
            }
        });

        /**
         * Gets the default value from the model after initialization, and
         * displays it in the button.
         */
        fModel.getDefault(new ParameterRunnable<T>()
        {
            @Override
            public void run(final T value)
            {
                // Replace busy affordance with actual combo box
                fBusyAffordance.stop();
                // Drops the busy affordance, which is the only child at this point.
                fComponent.removeAll();
                fComponent.add(fButton);

                // Get and display default selection
                fSelectedItem = value;
                if (fSelectedItem != null) {
                    final ListItem listItem = fModel.createItem(fSelectedItem);
                    final String text = listItem.getAttributes().getAttribute(ListItem.TITLE);
                    fButton.setText(text);
                    fButton.setIcon(fModel.getCollapsedIcon(fSelectedItem));
                } else {
                    fButton.setText("");
                    fButton.setIcon(null);
                }

                // The children changed after the panel may already be showing, so layout and
                // painting must be redone.
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /** Gets the combo box component. */
    public JComponent getComponent() { return fComponent; }

    /** Gets the selected item. */
    public T getSelectedItem() { return fSelectedItem; }

    /** Add a change listener that will fire after a new item is selected. */
    public void addChangeListener(final ChangeListener listener) { fChangeListeners.addChangeListener(listener); }

    /** Removes a change listener. */
    public void removeChangeListener(final ChangeListener listener) { fChangeListeners.removeChangeListener(listener); }

    /**
     * Creates the popup list, populates it with the category headers and items,
     * and displays it under the button.
     * <p>
     * The list is populated asynchronously, so the list will not be displayed
     * right away.
     */
    private void createPopupList(final PopupListener.PopupCallback callback)
    {
        // Create list
        final PopupList list = new PopupList();
        list.setListStyle(fListStyle);

        // Create list model
        final DefaultListModel<ListItem> model = new DefaultListModel<>();
        list.setModel(model);

        /**
         * Gets the list of category names from the model asynchronously,
         * and processes them one at a time.
         */
        fModel.getCategories(new ParameterRunnable<List<String>>()
        {
            @Override
            public void run(final List<String> categories)
            {
                final Iterator<String> iterator = categories.iterator();
                // The Holder lets the runnable below refer to itself, so it can start the next
                // category.
                final Holder<Runnable> processNextCategory = new Holder<>();
                processNextCategory.set(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Add category header
                        final String category = iterator.next();
                        final ListItem header = new ListItem(category);
                        header.setAttribute(ListItem.TITLE, category);
                        header.setAttribute(ListItem.HEADER, true);
                        model.addElement(header);

                        // Get list of items in category from model
                        fModel.getItems(category, new ParameterRunnable<List<T>>()
                        {
                            @Override
                            public void run(final List<T> items)
                            {
                                // Process items in this category
                                for (final T value : items) {
                                    final ListItem item = fModel.createItem(value);
                                    // Only items without an icon get a checkbox. Items that supply
                                    // their own icon are left as the model built them.
                                    if (item.getAttributes().getAttribute(ListItem.ICON) == null) {
                                        item.setAttribute(ListItem.HAS_CHECKBOX, true);
                                        // Checked only when equal to the current selection. A null
                                        // selection leaves every checkbox clear.
                                        item.setAttribute(ListItem.CHECKVALUE_STATE, (fSelectedItem != null) && value.equals(fSelectedItem));
                                    }
                                    model.addElement(item);
                                }

                                // Move to next category
                                if (iterator.hasNext()) {
                                    // The next category is requested only after this one's items
                                    // are added. This keeps each header directly above its own
                                    // items even when getItems answers later. When the callbacks
                                    // run synchronously, each category adds one level of nesting.
                                    processNextCategory.get().run();
                                }
                                else {
                                    // The popup is shown once, after the last category is filled.
                                    callback.show(list);
                                }
                            }
                        });
                    }
                });

                // Process categories, one-by-one
                if (iterator.hasNext()) {
                    // With an empty category list nothing is added and callback.show is never
                    // called.
                    processNextCategory.get().run();
                }
            }
        });

        /**
         * After the user makes a selection, update the button to display the
         * selected value, save the value locally, and fire the change event.
         */
        list.addListActionListener(new ListActionListener()
        {
            public void listItemSelected(final ListActionEvent event)
            {
                // The button text comes from the clicked item's title, and the icon from the
                // model's collapsed icon for the value.
                fSelectedItem = fModel.getValue(event.getListItem());
                fButton.setText(event.getListItem().getAttributes().getAttribute(ListItem.TITLE));
                fButton.setIcon(fModel.getCollapsedIcon(fSelectedItem));
                // Fires on every selection, including reselecting the same item, because the new
                // value is not compared with the previous one.
                fChangeListeners.stateChanged(new ChangeEvent(CategorizedComboBox.this));
            }
        });
    }
}
