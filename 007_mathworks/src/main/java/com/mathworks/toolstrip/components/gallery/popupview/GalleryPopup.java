/*
 * Builds and shows a toolstrip gallery popup: a panel with an optional top bar (search field,
 * view-switch toggle buttons, close button) above one view, and that view is rebuilt each time the
 * VIEW_TYPE attribute changes. The constructor registers the attribute listener first and then
 * sets the initial view type, which creates the first view. show then places the panel as an
 * overlay beside the invoker, sizes it against the screen bounds, installs keyboard and mouse
 * handling and notifies listeners. Search text filters a SearchableGalleryModel that wraps the
 * given model, and both model changes and view switches resize the open overlay.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.accessories.IsOnToolstripPredicate;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryOptions.PopupViewType;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.NegationPredicate;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Gallery popup component.
 */
@SuppressWarnings("serial")
public final class GalleryPopup extends DefaultAttributes {

    /**
     * Wraps the caller's model so search filtering can be applied; the same instance is handed to
     * every view and read by the focus code.
     */
    private final SearchableGalleryModel fModel;
    private final GalleryOptions fOptions;
    private final MJPanel fComponent;
    /**
     * Content width given to each view; show adds a vertical scroll bar's width plus 2 border
     * pixels to get the overlay width.
     */
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;

    /**
     * Current view, replaced on every VIEW_TYPE change; it is set during construction, and most
     * public methods dereference it directly.
     */
    private ViewBuilder fViewBuilder;
    private JComponent fTopBar;
    private SearchFieldProxy fSearchField;
    private MJButton fCloseButton;
    /**
     * Remembered so that a view created by a later view switch gets the same close listener as the
     * one it replaced.
     */
    private ActionListener fCloseActionListener;

    /**
     * A single action and a single selection listener are shared across views; the listener is
     * moved from the old selection model to the new one on each switch.
     */
    private InvokeSelectionAction fInvokeSelectionAction = new InvokeSelectionAction();
    private ChangeListener fSelectionChangeListener = new SelectionChangeListener();
    /**
     * Stays true until the constructor finishes, so building the first view does not move keyboard
     * focus.
     */
    private boolean fIsInConstructor = true;

    /**
     * Lower bound for the popup height; getPopupHeight also keeps half of this value free below
     * the popup.
     */
    private static final int MINIMUM_POPUP_HEIGHT = ToolstripSize.GALLERY_POPUP_MIN_HEIGHT.get();
    /**
     * Client property key under which show stores the Overlay on the panel so updatePopupBounds
     * can find it later.
     */
    private static final String POPUP_OVERLAY_KEY = "GALLERY_POPUP_OVERLAY_KEY";
    static boolean sIsTesting = false;

    /**
     * Setting this attribute on the popup runs the constructor's listener, which rebuilds the
     * view; after show it also triggers a resize.
     */
    public static final EnumAttribute<PopupViewType> VIEW_TYPE = new EnumAttribute<PopupViewType>(
            "toolstrip-state", PopupViewType.class);

    /**
     * Told by show when the popup appears, and by the overlay's disposer when it goes away.
     */
    public interface Listener {
        void galleryPopupShown(GalleryPopup galleryPopup);

        void galleryPopupHidden(GalleryPopup galleryPopup);
    }

    /**
     * The initial view type decides which toggle button starts selected and which view is built;
     * LIST and COMPACT_LIST both select the single list button.
     */
    public GalleryPopup(GalleryModel model,
                        GalleryOptions options,
                        PopupViewType initialViewType,
                        int preferredWidth,
                        Dimension itemSize,
                        Dimension iconSize) {
        fModel = new SearchableGalleryModel(model);
        fOptions = options;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;

        fComponent = new MJPanel(new BorderLayout());
        fComponent.putClientProperty("is-part-of-toolstrip", Boolean.TRUE);

        // Create top bar which includes the search text box and
        // the view type buttons (browse view, etc).
        fTopBar = new MJPanel(new BorderLayout());
        fTopBar.setOpaque(false);

        if (options.getEnableSearch()) {
            // Search text field
            try {
                // If creating the search field throws, the popup carries on without it:
                // fSearchField stays null, the find shortcut does nothing, and show sends focus to
                // the first item instead.
                fSearchField = new SearchFieldProxy(GalleryResources.getString("search.prompt"));
            } catch (Exception e) {
                // Continue without a search field
                fSearchField = null;
            }
        }
        if (fSearchField != null) {
            fSearchField.getComponent().setName("Gallery_Search_TextField");
            // Submitted searches and live text changes filter the model the same way, and clearing
            // ends the search; the resulting model changes resize an open popup.
            fSearchField.addSearchTextFieldListener(new SearchFieldProxy.Listener() {

                public void search(String str) {
                    fModel.search(str);

                }

                public void searchTextChanged(String str) {
                    fModel.search(str);

                }

                public void searchCleared() {
                    fModel.endSearch();

                }
            });

            fTopBar.add(fSearchField.getComponent(), BorderLayout.CENTER);
        }

        // The button group keeps the view toggles mutually exclusive, and each button sets
        // VIEW_TYPE only when it becomes selected.
        ButtonGroup group = new ButtonGroup();
        Box box = Box.createHorizontalBox();
        // Allow switching views only if there are multiple available
        if (fOptions.getPopupViews().size() > 1) {
            // Leading gap between the search field in the center and the buttons on the east side.
            box.add(Box.createHorizontalStrut(8));


            if (fOptions.getPopupViews().contains(PopupViewType.BROWSE)) {
                // Browse View button
                final MJToggleButton browseViewButton = new MJToggleButton(GalleryIcon.BROWSE_VIEW_ICON.getIcon(),
                        (initialViewType == PopupViewType.BROWSE));
                browseViewButton.setSelectedIcon(GalleryIcon.BROWSE_VIEW_DEPRESSED_ICON.getIcon());
                browseViewButton.setName("Gallery_Browse_View_Button");
                browseViewButton.setToolTipText(GalleryResources.getString("browseview.tooltip"));
                MJToolBar.configureButton(browseViewButton);
                browseViewButton.setBorder(null);
                browseViewButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        if (browseViewButton.isSelected()) {
                            setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.BROWSE);

                        }
                    }
                });
                box.add(browseViewButton);
                box.add(Box.createHorizontalStrut(2));
                group.add(browseViewButton);
            }

            // One button covers both list styles, so it appears if either style is offered.
            if (fOptions.getPopupViews().contains(PopupViewType.LIST)
                    || fOptions.getPopupViews().contains(PopupViewType.COMPACT_LIST)) {
                // List View button
                final MJToggleButton listViewButton = new MJToggleButton(GalleryIcon.LIST_VIEW_ICON.getIcon(),
                        (initialViewType == PopupViewType.LIST
                                || initialViewType == PopupViewType.COMPACT_LIST));
                listViewButton.setSelectedIcon(GalleryIcon.LIST_VIEW_DEPRESSED_ICON.getIcon());
                listViewButton.setName("Gallery_List_View_Button");
                listViewButton.setToolTipText(GalleryResources.getString("listview.tooltip"));
                MJToolBar.configureButton(listViewButton);
                listViewButton.setBorder(null);
                listViewButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        if (listViewButton.isSelected()) {
                            // LIST wins when both list styles are offered: with views {LIST,
                            // COMPACT_LIST, ICON} the button picks LIST, and with {COMPACT_LIST,
                            // BROWSE} it picks COMPACT_LIST.
                            setAttribute(VIEW_TYPE,
                                    (fOptions.getPopupViews().contains(PopupViewType.LIST) ?
                                            GalleryOptions.PopupViewType.LIST
                                            : GalleryOptions.PopupViewType.COMPACT_LIST));

                        }
                    }
                });
                box.add(listViewButton);
                box.add(Box.createHorizontalStrut(2));
                group.add(listViewButton);
            }

            if (fOptions.getPopupViews().contains(PopupViewType.ICON)) {
                // Icon View button
                final MJToggleButton iconViewButton = new MJToggleButton(GalleryIcon.ICON_VIEW_ICON.getIcon(),
                        (initialViewType == PopupViewType.ICON));
                iconViewButton.setSelectedIcon(GalleryIcon.ICON_VIEW_DEPRESSED_ICON.getIcon());
                iconViewButton.setName("Gallery_Icon_View_Button");
                iconViewButton.setToolTipText(GalleryResources.getString("iconview.tooltip"));
                MJToolBar.configureButton(iconViewButton);
                iconViewButton.setBorder(null);
                iconViewButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        if (iconViewButton.isSelected()) {
                            setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.ICON);

                        }
                    }
                });
                box.add(iconViewButton);
                group.add(iconViewButton);
            }
        }

        // Close button
        if (options.showCloseButton()) {
            // The close button does nothing until setCloseActionListener attaches a listener,
            // which show does.
            fCloseButton = new MJButton(GalleryIcon.CLOSE.getIcon());
            fCloseButton.setName("CloseGalleryPopupButton");
            fCloseButton.setRolloverIcon(GalleryIcon.CLOSE_HOVER.getIcon());
            fCloseButton.setPressedIcon(GalleryIcon.CLOSE_PRESSED.getIcon());
            MJToolBar.configureButton(fCloseButton);
            box.add(Box.createHorizontalStrut(5));
            box.add(fCloseButton);
        }

        // The button box is attached only when it holds something, so a popup with a single view
        // and no close button gets no empty box.
        if (box.getComponentCount() > 0) {
            fTopBar.add(box, BorderLayout.EAST);
        }

        // The top bar is attached only if it has children; getPreferredHeight checks its parent so
        // an unattached bar adds no height.
        if (fTopBar.getComponentCount() > 0) {
            fComponent.add(fTopBar, BorderLayout.NORTH);
        }

        // Add a listener to notice switching between views
        addAttributeChangeListener(new AttributeChangeListener() {

            public void attributeChange(AttributeChangeEvent event) {
                if (event.getAttribute() == VIEW_TYPE) {
                    // Destroy any existing component
                    if (fViewBuilder != null) {
                        fComponent.remove(fViewBuilder.getComponent());
                        fViewBuilder.dispose();
                        // Detaching from the old selection model stops a discarded view from
                        // updating the shared invoke action.
                        fViewBuilder.getSelectionModel().removeChangeListener(fSelectionChangeListener);
                        fViewBuilder = null;
                    }

                    // Create new view
                    GalleryOptions.PopupViewType type = (GalleryOptions.PopupViewType) event.getNewValue();
                    // ICON, LIST and COMPACT_LIST all use a CategorizedView with the type passed
                    // through, while BROWSE uses a BrowseView; any other value leaves fViewBuilder
                    // null and nothing is added.
                    switch (type) {
                        case ICON:
                        case LIST:
                        case COMPACT_LIST:
                            fViewBuilder = new CategorizedView(fModel, fOptions, type, fPreferredWidth, fItemSize, fIconSize, true, false);
                            break;

                        case BROWSE:
                            fViewBuilder = new BrowseView(fModel, fOptions, fPreferredWidth);
                            break;
                    }

                    if (fViewBuilder != null) {
                        fComponent.add(fViewBuilder.getComponent(), BorderLayout.CENTER);
                        if (fCloseActionListener != null) {
                            // Reapplies the close listener so a view switch after show still
                            // closes the popup.
                            fViewBuilder.setCloseActionListener(fCloseActionListener);
                        }
                        // Recomputes the invoke action's enabled state from the new view's
                        // selection before listening for further changes.
                        fInvokeSelectionAction.updateEnabled();
                        fViewBuilder.getSelectionModel().addChangeListener(fSelectionChangeListener);

                        // Return focus to the popup when anything is clicked
                        fViewBuilder.getComponent().addMouseListener(new MouseAdapter() {

                            @Override
                            public void mouseClicked(MouseEvent e) {
                                requestFocusToPopup();
                            }
                        });

                        // The find action is bound on the panel for any focused descendant: meta F
                        // on Mac, control H on Linux, control F elsewhere. Rebinding on every
                        // switch overwrites the same map entries.
                        AbstractAction findAction = new AbstractAction("find") {
                            public void actionPerformed(ActionEvent e) {
                                requestFocusToSearch();
                            }
                        };
                        if (PlatformInfo.isMacintosh()) {
                            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("meta F"), "find");
                        } else if (PlatformInfo.isLinux()) {
                            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control H"), "find");
                        } else {
                            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F"), "find");
                        }
                        getComponent().getActionMap().put("find", findAction);

                        // After construction, focus stays where the user was: back in the search
                        // field if it held focus, otherwise on the popup's first item.
                        if (!fIsInConstructor) {
                            // If focus was in the search field, return it there
                            if (fSearchField != null &&
                                    fSearchField.getTextComponent().isFocusOwner()) {
                                requestFocusToSearch();
                            } else {
                                requestFocusToPopup();
                            }
                        }
                    }
                }

            }

        });
        // Must come after the listener registration above, since this call is what builds the
        // first view.
        setAttribute(VIEW_TYPE, initialViewType);

        fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());

        fIsInConstructor = false;
    }

    /**
     * Computes the overlay's location, width and height, adds it through the invoker's
     * OverlayManager, wires close, escape, focus and scroll handling, and returns the overlay. The
     * resize listeners added here capture the location and screen bounds computed at this call.
     */
    public Overlay show(final JComponent invoker,
                        int position,
                        final List<Listener> listeners) {
        final Window topmostWindow = WindowUtils.getTopmostWindow(invoker);
        final Rectangle screenBounds = WindowUtils.getInsetScreenBounds(topmostWindow.getGraphicsConfiguration());
        final Point popupLocation = new Point();

        // Add width of scroll bar, plus one for each border of the popup
        final int popupWidth = fPreferredWidth + new JScrollBar(SwingConstants.VERTICAL).getPreferredSize().width + 2;

        // Determine preferred location of popup relative to invoker
        if (position == 3) {
            // With position 3 the popup's top edge moves down by the invoker's height, so it
            // starts at the invoker's bottom edge; any other value leaves it at the invoker's
            // top-left corner.
            popupLocation.y += invoker.getHeight();
        }
        // The location is in screen coordinates from here on, matching the screen bounds used by
        // getPopupHeight.
        SwingUtilities.convertPointToScreen(popupLocation, invoker);

        addAttributeChangeListener(new AttributeChangeListener() {

            public void attributeChange(AttributeChangeEvent event) {
                if (event.getAttribute() == VIEW_TYPE) {
                    // Used to resize the popup when switching views
                    updatePopupBounds(invoker, popupLocation, popupWidth, screenBounds);
                }
            }
        });

        // Used to resize the popup when the search filters the list
        fModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Popup bounds are not updated in CJK locales
                if (!LanguageUtils.isCJK()) {
                    // Resizes as search filtering changes the model's contents, except in CJK
                    // locales, where the size stays fixed.
                    updatePopupBounds(invoker, popupLocation, popupWidth, screenBounds);
                }
            }
        });

        // Prepare the overlay component
        JComponent component = getComponent();

        // Add the gallery extension component, if one was provided
        if (fOptions.getPopupExtension() != null) {
            // With an extension, an outer panel holds the gallery in the center and the extension
            // below it behind a one-pixel separator line; getPopupHeight adds the extension's
            // height to match.
            component = new MJPanel(new BorderLayout());
            component.add(getComponent(), BorderLayout.CENTER);
            fOptions.getPopupExtension().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, ToolstripTheme.getInstance().getGallerySeparatorColor()));
            component.add(fOptions.getPopupExtension(), BorderLayout.SOUTH);
        }

        component.setBorder(new LineBorder(ToolstripTheme.getInstance().getGalleryPopupBorderColor(), 1));
        component.setName(invoker.getName() + "Popup");
        Rectangle rectangle = new Rectangle(popupLocation.x,
                popupLocation.y,
                popupWidth,
                getPopupHeight(popupLocation, screenBounds));
        // Bounds are worked out in screen coordinates and then converted into the topmost window's
        // coordinates for the overlay.
        rectangle = LAFUtil.convertRectangleFromScreen(rectangle, topmostWindow);
        component.setPreferredSize(rectangle.getSize());

        final OverlayManager om = OverlayManagers.get(invoker);
        // Captured before the popup takes focus so the disposer can give it back when the overlay
        // goes away.
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        assert om != null;
        final OverlayConstraints constraints = OverlayConstraints.popup(invoker, component);
        constraints.setBounds(rectangle);
        constraints.setAllowMultiSelect(fOptions.getMultiSelectPopup());
        // Dismiss events are consumed only when they do not satisfy IsOnToolstripPredicate.
        constraints.setShouldConsumeDismissEvent(new NegationPredicate(new IsOnToolstripPredicate()));
        final Overlay overlay = om.addOverlay(component, constraints);

        // Runs when the overlay is disposed: tells every listener the popup is hidden, then
        // returns focus to the earlier owner, using requestFocus on Linux and requestFocusInWindow
        // elsewhere.
        Disposer.register(new Disposable() {

            public void dispose() {
                for (Listener listener : listeners) {
                    listener.galleryPopupHidden(GalleryPopup.this);
                }
                if (focusOwner != null) {
                    if (PlatformInfo.isLinux()) {
                        focusOwner.requestFocus();
                    } else {
                        focusOwner.requestFocusInWindow();
                    }
                }
            }
        }, overlay);

        // Closing means removing the overlay from its manager; the same action serves Escape, the
        // close button and the views' close listener.
        final AbstractAction closeAction = new AbstractAction("escape") {

            public void actionPerformed(ActionEvent e) {
                om.removeOverlay(overlay);
            }
        };

        final AbstractAction downArrowAction = new AbstractAction("downArrow") {

            public void actionPerformed(ActionEvent e) {
                requestFocusToPopup();
            }
        };

        // Without a search field there is nowhere else to start, so focus goes straight to the
        // popup's first item.
        if (fSearchField == null) {
            requestFocusToPopup();
        } else {
            // Return focus to the popup when the down arrow key is hit
            fSearchField.getTextComponent().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DOWN"), "downArrow");
            fSearchField.getTextComponent().getActionMap().put("downArrow", downArrowAction);

            final AbstractAction escapeAction = new AbstractAction("escape") {

                public void actionPerformed(ActionEvent e) {
                    // Escape works in two steps: with text such as "ab" the first press clears it,
                    // and with empty text the press closes the popup.
                    if (fSearchField.getSearchText().length() > 0) {
                        fSearchField.setSearchText("");
                    } else {
                        closeAction.actionPerformed(e);
                    }
                }
            };

            // Remove the popup when the escape key is hit
            fSearchField.getTextComponent().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            fSearchField.getTextComponent().getActionMap().put("escape", escapeAction);

            // Have the mouse give focus to the search field
            fSearchField.getTextComponent().addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    requestFocusToSearch();
                }
            });

            // Pass the scroll wheel events from the search field to the gallery
            // so that the gallery can be scrolled when the mouse is over the search field
            fSearchField.getTextComponent().addMouseWheelListener(new MouseWheelListener() {

                public void mouseWheelMoved(MouseWheelEvent e) {
                    // Wheel events over the search field are rebuilt in the current view's
                    // coordinates and sent to it, so the view scrolls there; fViewBuilder is read
                    // at event time, so this follows view switches.
                    Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), fViewBuilder.getComponent());
                    fViewBuilder.getComponent().dispatchEvent(new MouseWheelEvent(fViewBuilder.getComponent(), MouseEvent.MOUSE_WHEEL,
                            e.getWhen(), e.getModifiers(), point.x, point.y, e.getClickCount(), e.isPopupTrigger(),
                            e.getScrollType(), e.getScrollAmount(), e.getWheelRotation()));
                }
            });
        }

        // Stored so updatePopupBounds can resize this overlay later; until then it has nothing to
        // resize.
        getComponent().putClientProperty(POPUP_OVERLAY_KEY, overlay);

        // Escape anywhere in the panel closes the popup; in the search field, its own focused
        // binding is checked first, so there it clears text before closing.
        getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getComponent().getActionMap().put("escape", closeAction);
        // Routes the close button, the current view and any later view to the same close action.
        setCloseActionListener(closeAction);

        // Indicate that focus may move away from the popup
        getComponent().putClientProperty("temporary-focus-owner", true);

        // Starts in the search field; without one this does nothing, and focus was already sent to
        // the popup above.
        requestFocusToSearch();

        for (Listener listener : listeners) {
            listener.galleryPopupShown(this);
        }
        return overlay;
    }

    /**
     * Keeps the original width and recomputes only the height from the current content, then
     * repacks the overlay. Does nothing when the invoker has no OverlayManager or no overlay has
     * been stored yet; the resized component is the overlay's own, which is the outer wrapper when
     * an extension is present.
     */
    private void updatePopupBounds(final JComponent invoker, final Point popupLocation,
                                   final int popupWidth, final Rectangle screenBounds) {
        final OverlayManager manager = OverlayManagers.get(invoker);
        if (manager != null) {
            final Object overlayObject = getComponent().getClientProperty(POPUP_OVERLAY_KEY);
            if (overlayObject instanceof Overlay) {
                final Overlay overlay = (Overlay) overlayObject;
                overlay.getComponent().setPreferredSize(new Dimension(popupWidth, getPopupHeight(popupLocation, screenBounds)));
                manager.packOverlay(overlay);
            }
        }
    }

    /**
     * Focuses the current view, then selects the first item of the first category that has items.
     * When every category is empty, or there are none, focus goes to the search field instead.
     */
    private void requestFocusToPopup() {
        if (PlatformInfo.isLinux()) {
            requestFocus();
        } else {
            requestFocusInWindow();
        }
        Category category = null;
        java.util.List<Item> items = null;
        for (int i = 0; i < fModel.getCategories().size(); i++) {
            category = fModel.getCategories().get(i);
            items = fModel.getItems(category);
            if (items.size() != 0) {
                break;
            }
        }
        if (items == null || items.size() == 0) {
            requestFocusToSearch();
        } else {
            fViewBuilder.getSelectionModel().setSelectedItem(category, items.get(0),
                    false);
        }
    }

    private void requestFocusToSearch() {
        if (fSearchField != null) {
            fSearchField.requestFocus();
        }
    }

    /**
     * Returns the height of the popup.
     */
    private int getPopupHeight(final Point popupLocation, final Rectangle screenBounds) {
        // Space left below the popup's top edge, keeping half the minimum height free at the
        // screen's bottom.
        int popupHeight = (screenBounds.y + screenBounds.height) -
                popupLocation.y -
                (MINIMUM_POPUP_HEIGHT / 2);

        int preferredHeight = getPreferredHeight();

        if (fOptions.getPopupExtension() != null) {
            preferredHeight = preferredHeight + fOptions.getPopupExtension().getPreferredSize().height;
        }

        // Clamp the height in relation to the display bounds
        if (popupHeight > preferredHeight) {
            popupHeight = preferredHeight;
        }
        if (popupHeight < MINIMUM_POPUP_HEIGHT) {
            popupHeight = MINIMUM_POPUP_HEIGHT;
        }
        return popupHeight;
    }

    /**
     * Releases the search model and the current view.
     */
    public void dispose() {
        fModel.dispose();
        fViewBuilder.dispose();
    }

    /**
     * The returned action runs the selected item's action and is enabled only while an enabled
     * item is selected.
     */
    public Action getInvokeSelectedAction() {
        return fInvokeSelectionAction;
    }

    /**
     * Each call adds another listener to the close button, stores this one for future views, and
     * passes it to the current view.
     */
    public void setCloseActionListener(ActionListener listener) {
        if (fCloseButton != null) {
            fCloseButton.addActionListener(listener);
        }
        fCloseActionListener = listener;
        fViewBuilder.setCloseActionListener(listener);
    }

    public JComponent getSearchField() {
        return (fSearchField == null ? null : fSearchField.getComponent());
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Returns null unless the current view is a CategorizedView.
     */
    public CategoryPanel getCategoryPanel(String name) {
        return ((fViewBuilder instanceof CategorizedView) ? ((CategorizedView) fViewBuilder).getCategoryPanel(name) : null);
    }

    public void requestFocus() {
        fViewBuilder.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fViewBuilder.requestFocusInWindow();
    }

    /**
     * Sum of the view's preferred height, the top bar's height when it is attached, and one
     * resolution-scaled pixel.
     */
    public int getPreferredHeight() {
        return fViewBuilder.getPreferredHeight() +
                (fTopBar.getParent() == null ? 0 : fTopBar.getPreferredSize().height) +
                ResolutionUtils.scaleSize(1);
    }

    /**
     * Sets the static sIsTesting flag, which every popup instance shares.
     */
    public static void setIsTesting(boolean isTesting) {
        sIsTesting = isTesting;
    }

    //----------------------------------------------------------------------
    private class InvokeSelectionAction extends MJAbstractAction {

        /**
         * Enabled only when the current view's selected item exists and is itself enabled.
         */
        private void updateEnabled() {
            final Item item = fViewBuilder.getSelectionModel().getSelectedItem();
            fInvokeSelectionAction.setEnabled(item != null && item.isEnabled());
        }

        /**
         * Runs the selected item's own action with this event, and does nothing when no item is
         * selected.
         */
        public void actionPerformed(ActionEvent event) {
            final Item item = fViewBuilder.getSelectionModel().getSelectedItem();
            if (item != null) {
                item.getAction().actionPerformed(event);
            }
        }

    }

    /**
     * Keeps the invoke action's enabled state in step with the current view's selection.
     */
    private class SelectionChangeListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            fInvokeSelectionAction.updateEnabled();
        }

    }

}
