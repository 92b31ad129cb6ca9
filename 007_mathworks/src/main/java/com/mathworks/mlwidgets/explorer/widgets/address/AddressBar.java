package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.widgets.WorkMonitor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The address bar of a file browser: the folder shown, which the user can type over (or pick from
 * the folders visited) to go elsewhere, and a search box that searches below that folder.
 */
public class AddressBar {
    private final NavigationContext fContext;
    private final NavigationHistory fHistory;
    private final List<AddressBarMode> fModes;
    private final MJPanel fComponent = new MJPanel(new BorderLayout());
    private final CardLayout fCards = new CardLayout();
    private final MJPanel fCardPanel = new MJPanel(fCards);
    private final MJComboBox fAddress = new MJComboBox();
    private final MJTextField fSearchField = new MJTextField();
    private final MJButton fSearchButton = new MJButton("Search");
    private final List<TitleChangeListener> fTitleListeners = new CopyOnWriteArrayList<TitleChangeListener>();
    private final List<ChangeListener> fStateListeners = new CopyOnWriteArrayList<ChangeListener>();
    private final List<ChangeListener> fSearchTextListeners = new CopyOnWriteArrayList<ChangeListener>();
    private AddressBarMode fMode;
    private boolean fUpdating;

    public AddressBar(NavigationContext context, NavigationHistory history, WorkMonitor monitor,
                      List<AddressBarMode> modes, final PopupMenuCustomizer customizer) {
        fContext = context;
        fHistory = history;
        fModes = modes;
        fMode = getDefaultMode();
        fAddress.setEditable(true);
        fAddress.setName("AddressField");
        fSearchField.setName("SearchField");
        fCardPanel.add(fAddress, AddressBarMode.ADDRESS_MODE.name());
        fCardPanel.add(fSearchField, AddressBarMode.SEARCH_MODE.name());
        fComponent.add(fCardPanel, BorderLayout.CENTER);
        fComponent.add(fSearchButton, BorderLayout.EAST);
        showLocation();

        fAddress.addActionListener(event -> {
            if (!fUpdating) {
                Object item = fAddress.getSelectedItem();
                if (item != null) {
                    go(item.toString().trim());
                }
            }
        });
        fSearchButton.addActionListener(event -> setMode(
                fMode == AddressBarMode.SEARCH_MODE ? getDefaultMode() : AddressBarMode.SEARCH_MODE));
        fSearchField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireSearchText();
            }

            public void removeUpdate(DocumentEvent e) {
                fireSearchText();
            }

            public void changedUpdate(DocumentEvent e) {
                fireSearchText();
            }
        });
        fComponent.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            private void popup(MouseEvent e) {
                if (e.isPopupTrigger() && customizer != null) {
                    JPopupMenu menu = new JPopupMenu();
                    customizer.customize(menu);
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        context.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                MJUtilities.runOnEventDispatchThread(AddressBar.this::showLocation);
            }

            public void searchStarted(SearchCriteria criteria) {
            }

            public void searchEnded() {
            }
        });
    }

    /** Goes to the folder typed; a path that is no folder is refused with a message. */
    private void go(String path) {
        if (path.isEmpty() || path.equals(fContext.getLocation().toString())) {
            return;
        }
        try {
            fContext.setLocation(new FileLocation(path));
        } catch (InvalidLocationException x) {
            MJOptionPane.showMessageDialog(fComponent, "\"" + path + "\" is not a folder.", "Address",
                    MJOptionPane.ERROR_MESSAGE);
            showLocation();
        }
    }

    private void showLocation() {
        fUpdating = true;
        try {
            fAddress.removeAllItems();
            for (FileLocation location : fHistory.getRecentLocations()) {
                fAddress.addItem(location.toString());
            }
            fAddress.setSelectedItem(fContext.getLocation().toString());
        } finally {
            fUpdating = false;
        }
        String title = fContext.getLocation().toString();
        for (TitleChangeListener listener : fTitleListeners) {
            listener.updateTitle(title);
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public AddressBarMode getDefaultMode() {
        return fModes.isEmpty() ? AddressBarMode.ADDRESS_MODE : fModes.get(0);
    }

    public AddressBarMode getMode() {
        return fMode;
    }

    public void setMode(AddressBarMode mode) {
        if (mode == fMode || !fModes.contains(mode)) {
            return;
        }
        fMode = mode;
        fCards.show(fCardPanel, mode.name());
        if (mode == AddressBarMode.SEARCH_MODE) {
            fSearchField.requestFocusInWindow();
        } else {
            fSearchField.setText("");
        }
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fStateListeners) {
            listener.stateChanged(event);
        }
    }

    /** Whether the search box can be opened. */
    public void setSearchEnabled(boolean enabled) {
        fSearchButton.setEnabled(enabled && fModes.contains(AddressBarMode.SEARCH_MODE));
        if (!enabled && fMode == AddressBarMode.SEARCH_MODE) {
            setMode(getDefaultMode());
        }
    }

    /** The text of the search box in search mode, else null. */
    public String getSearchText() {
        String text = fSearchField.getText();
        return fMode != AddressBarMode.SEARCH_MODE || text.isEmpty() ? null : text;
    }

    /** Sets the search box's text, opening it; the search text listeners are told. */
    public void setSearchText(String text) {
        setMode(AddressBarMode.SEARCH_MODE);
        fSearchField.setText(text);
    }

    private void fireSearchText() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fSearchTextListeners) {
            listener.stateChanged(event);
        }
    }

    public void addUpdateTitleListener(TitleChangeListener listener) {
        fTitleListeners.add(listener);
    }

    public void addStateChangeListener(ChangeListener listener) {
        fStateListeners.add(listener);
    }

    public void addSearchTextListener(ChangeListener listener) {
        fSearchTextListeners.add(listener);
    }
}
