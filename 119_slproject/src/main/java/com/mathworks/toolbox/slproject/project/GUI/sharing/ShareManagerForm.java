/*
 * Builds the dialog content that lists every share option able to share the current project, each
 * with a checkbox that flips that option's hidden preference. createShareExtensions makes one
 * extension per discovered factory and keeps those whose canShare accepts the project.
 * populateListModel sorts them, adds one checkbox item per extension and maps each item back to
 * its factory. createList then wires the click handler through that map. The constructor puts the
 * list in a panel that scrolls only vertically, above a close button that closes the window
 * through the form manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.sharing;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.canvas.export.WindowCloser;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionFinder;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionHiddenPreference;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionUtils;
import com.mathworks.toolbox.slproject.project.sharing.api.internal.InternalShareExtensionFactory;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The constructor and methods are checked to run only on the Swing event dispatch thread.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ShareManagerForm implements ShareExtension.Titled, ShareExtension.Form {

    /**
     * Caps the scroll pane height at 500 pixels scaled for the screen resolution; longer lists
     * scroll within that height.
     */
    private static final int MAX_LIST_HEIGHT = ResolutionUtils.scaleSize(500);

    private final JComponent fRoot;

    public ShareManagerForm(final ShareExtension.FormManager formManager, final ProjectManagementSet controlSet) {
        final WindowCloser closer = new WindowCloser(formManager);

        final JComponent list = createList(controlSet);
        final JComponent scrollPaneContents = new ScrollableJPanel();
        scrollPaneContents.setLayout(new BorderLayout());
        scrollPaneContents.add(list, BorderLayout.NORTH);
        final JScrollPane scrollPane = new MJScrollPane(scrollPaneContents);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Horizontal scrolling is disabled, so the width is the list's preferred width plus twice
        // the vertical scroll bar width; for example, a 300-wide list and a 15-wide bar give 330.
        final int width = list.getPreferredSize().width +
            scrollPane.getVerticalScrollBar().getPreferredSize().width * 2;

        final JComponent closeButton = createCloseButton(closer);

        final JComponent root = new MJPanel();
        final GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // Using the same value for minimum, preferred and maximum fixes the scroll pane at that
        // width, and the close button sits at the trailing edge.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(scrollPane, width, width, width)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(closeButton)));
        // The scroll pane may shrink to zero height and otherwise keeps its preferred height up to
        // MAX_LIST_HEIGHT, with the close button below it.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scrollPane, 0, GroupLayout.PREFERRED_SIZE, MAX_LIST_HEIGHT)
                .addComponent(closeButton));

        fRoot = root;

        fRoot.setName("ShareManagerForm");
    }

    public String getTitle() {
        return SlProjectResources.getString("sharing.more.title");
    }

    public JComponent getComponent() {
        return fRoot;
    }

    public void dispose() {}

    /**
     * Constructs a list of ShareExtension options whose checkboxes toggle the hidden preference of the
     * corresponding internal ShareExtensionFactory, and returns the list component.
     */
    private static JComponent createList(final ProjectManagementSet controlSet) {
        // The model is filled before the PopupList is built, and itemMap links each list item to
        // the factory whose preference it controls.
        final DefaultListModel<ListItem> listModel = new DefaultListModel<ListItem>();
        final Map<ListItem, InternalShareExtensionFactory> itemMap = populateListModel(listModel, controlSet);

        final PopupList list = new PopupList(listModel);
        list.setName("ShareManagerList");
        list.addListActionListener(new ListActionListener() {
            public void listItemSelected(final ListActionEvent e) {
                // Every item in the list was put into itemMap by populateListModel, so the lookup
                // finds that item's factory.
                final InternalShareExtensionFactory factory = itemMap.get(e.getListItem());
                // Each click reads the stored preference at that moment and flips it, rather than
                // reading the checkbox state.
                final ShareExtensionHiddenPreference preference = new ShareExtensionHiddenPreference();
                // The preference entry tracks whether the item is "hidden", whereas
                // the checkbox state tracks whether it is "unhidden"
                if (preference.isHidden(factory)) {
                    preference.show(factory);
                } else {
                    preference.hide(factory);
                }
            }
        });
        return list;
    }

    /**
     * Populates the given listModel with ListItems representing applicable ShareExtensions within the
     * given ProjectManagementSet, and returns a Map from the ListItems to the corresponding internal
     * ShareExtensionFactory.
     */
    private static Map<ListItem, InternalShareExtensionFactory> populateListModel(
            final DefaultListModel<ListItem> listModel, final ProjectManagementSet controlSet) {
        final Map<ShareExtension, InternalShareExtensionFactory> extensions =
            createShareExtensions(controlSet);

        // The keys are copied into a list because HashMap iteration order is unspecified, and
        // ShareExtensionUtils.sort gives the list a defined order.
        final List<ShareExtension> extensionCustomizations = new ArrayList<ShareExtension>(extensions.keySet());
        ShareExtensionUtils.sort(extensionCustomizations);
        final Map<ListItem, InternalShareExtensionFactory> itemMap =
            new HashMap<ListItem, InternalShareExtensionFactory>();
        // One preference object supplies the initial checkbox state for all items.
        final ShareExtensionHiddenPreference preference = new ShareExtensionHiddenPreference();
        for (final ShareExtension extension : extensionCustomizations) {
            final ShareExtension.Customization customization = extension.getCustomization();
            final InternalShareExtensionFactory factory = extensions.get(extension);
            // Each item is built from the extension's customization name and description, with no
            // icon.
            final ListItem item = ListItem.newItem(customization.getName(),
                    customization.getName(), customization.getDescription(), null);
            item.setAttribute(ListItem.STYLE, ListStyle.SINGLE_LINE_DESCRIPTION);
            item.setAttribute(ListItem.HAS_CHECKBOX, true);
            // A ticked checkbox means the factory is not hidden, which is the inverse of the
            // stored value.
            item.setAttribute(ListItem.CHECKVALUE_STATE, !preference.isHidden(factory));
            listModel.addElement(item);
            itemMap.put(item, factory);
        }
        return itemMap;
    }

    /**
     * Returns a Map of ShareExtensions that can share the given ProjectManagementSet to the
     * corresponding internal ShareExtensionFactory.
     */
    private static Map<ShareExtension, InternalShareExtensionFactory> createShareExtensions(
            final ProjectManagementSet controlSet) {
        final Map<ShareExtension, InternalShareExtensionFactory> extensionToFactoryMap =
            new HashMap<ShareExtension, InternalShareExtensionFactory>();
        // Each factory creates a fresh extension for this check; extensions that cannot share the
        // project are dropped, so their factories get no item and cannot be toggled from this
        // form.
        for (final InternalShareExtensionFactory factory : ShareExtensionFinder.getFactories()) {
            final ShareExtension extension = factory.create();
            if (extension.canShare(controlSet)) {
                extensionToFactoryMap.put(extension, factory);
            }
        }
        return extensionToFactoryMap;
    }

    /**
     * Clicking the button runs the WindowCloser, which closes the form through its form manager.
     */
    private static JComponent createCloseButton(final WindowCloser closer) {
        final JButton button = new MJButton(SlProjectResources.getString("ui.button.close"));
        button.setName("ShareManagerCloseButton");
        button.addActionListener(closer);
        return button;
    }
}
