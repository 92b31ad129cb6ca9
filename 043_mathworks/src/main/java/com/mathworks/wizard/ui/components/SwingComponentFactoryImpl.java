/*
 * Builds the wizard's Swing components from a resource bundle, a paint strategy and helpers that
 * are injected once and reused for every component. Labels, editor panes, editable labels and text
 * fields all share one context menu and its mouse listener, built in the constructor and hooked up
 * by setupMouseListener and setupKeyBindings. Most visible widgets go through handleOpacity so
 * they stop painting their own background. Background panels and option panes paint through
 * PaintStrategy and let that picture show through their children. The remaining methods wire
 * existing components together with button groups, selection-driven enabling and document
 * observers, and create no widgets.
 */
package com.mathworks.wizard.ui.components;

import com.google.inject.Inject;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.ui.ButtonProperties;
import com.mathworks.wizard.ui.ComponentName;
import com.mathworks.wizard.ui.Printer;
import com.mathworks.wizard.ui.help.Help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

final class SwingComponentFactoryImpl implements SwingComponentFactory {
    private final ResourceBundle resourceBundle;
    private final ButtonStrategy buttonStrategy;
    private final ExceptionHandler handler;
    private final Help hlp;
    private final PaintStrategy paintStrategy;

    /**
     * Used as the fixed preferred width of the message panel in createOptionPane, whatever width
     * its content asks for.
     */
    static final int MAX_OPTION_PANE_MESSAGE_WIDTH = 475;
    /**
     * Built once per factory and shared by every component that gets context-menu hooks, so each
     * component shows the same menu.
     */
    private final JPopupMenu menu;
    private final ContextMenuListener listener;
    private final HyperlinkHandlerFactory linkHandlerFactory;
    private final Printer printer;

    @Inject
    SwingComponentFactoryImpl(final ResourceBundle resourceBundle,
                              final ButtonStrategy buttonStrategy,
                              final ExceptionHandler exceptionHandler,
                              final Help hlp,
                              final PaintStrategy paintStrategy,
                              final HyperlinkHandlerFactory linkHandlerFactory,
                              final Printer printer) {

        this.resourceBundle = resourceBundle;
        this.buttonStrategy = buttonStrategy;
        this.handler = exceptionHandler;
        this.hlp = hlp;
        this.paintStrategy = paintStrategy;
        this.linkHandlerFactory = linkHandlerFactory;
        this.printer = printer;
        // The listener wraps this same menu, so menu must be assigned first.
        this.menu = new ContextMenu(resourceBundle);
        this.listener = new ContextMenuListener(menu);
    }

    @Override
    public JButton createButton(final ButtonProperties buttonProperties,
                                final Action action,
                                final ComponentName componentName) {
        // JButton(Action) takes its text from the action; setButtonProperties runs afterwards, so
        // the resource-bundle text replaces it.
        final JButton button = new JButton(action);
        setButtonProperties(button, buttonProperties);
        button.setName(componentName.toString());
        return button;
    }

    @Override
    public void setButtonProperties(final AbstractButton button, final ButtonProperties buttonProperties) {
        // ResourceBundle.getString throws MissingResourceException if any of the three keys is
        // absent, and the button is then left unchanged, since all three lookups happen before any
        // setter.
        final String text = resourceBundle.getString(buttonProperties.getTextKey());
        // A one-character string hashes to its character code
        final int mnemonic = resourceBundle.getString(buttonProperties.getMnemonicKey()).hashCode();
        final String accessibleName = resourceBundle.getString(buttonProperties.getAccessibleNameKey());

        button.setText(text);
        buttonStrategy.configureButton(button, mnemonic);
        button.getAccessibleContext().setAccessibleName(accessibleName);
    }

    public ButtonFactory createButtonFactory(final ButtonProperties... buttonPropertiesList) {
        return new MinimumSizeButtonFactory(this, buttonPropertiesList);
    }

    public JComponent createLabel(final String labelText, final ComponentName componentName) {
        // The editor pane is made transparent, so the panel's and the page's background show
        // through the label.
        final PrintableEditorPane editorPane = handleOpacity(createEditorPane(labelText, componentName));

        linkHandlerFactory.createHyperlinkHandler(editorPane).start();

        // updateUI runs on every look-and-feel change, so the label border is reinstalled on the
        // inner pane each time; LookAndFeel.installBorder replaces only a null border or one that
        // came from the UI.
        final JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public void updateUI() {
                super.updateUI();
                LookAndFeel.installBorder(editorPane, "Label.border");
            }
        };

        panel.add(editorPane);
        return handleOpacity(panel);
    }

    public JTextComponent createEditableLabel(final ComponentName componentName) {
        // The public variants differ only in the two flags passed to EditableLabel: (true, true)
        // here, (false, true) for non-wrapping, and (false, false) for non-wrapping and
        // non-accessible.
        return createEditableLabel(componentName, true, true);
    }

    public JTextComponent createNonWrappingEditableLabel(final ComponentName componentName) {
        return createEditableLabel(componentName, false, true);
    }

    @Override
    public JComponent createNonWrappingLabel(final String labelText, final ComponentName componentName) {
        // The text is set after construction because the editable-label path takes no text
        // argument.
        final JTextComponent label = createNonWrappingEditableLabel(componentName);
        label.setText(labelText);
        return label;
    }

    @Override
    public JTextComponent createNonWrappingNonAccessibleEditableLabel(final ComponentName componentName) {
        return createEditableLabel(componentName, false, false);
    }

    private JTextComponent createEditableLabel(final ComponentName componentName,
                                               final boolean wrap,
                                               final boolean escape) {
        final EditableLabel editableLabel = new EditableLabel(wrap, escape);
        editableLabel.setName(componentName.toString());
        setupMouseListener(editableLabel, listener);
        setupKeyBindings(editableLabel, menu);

        return handleOpacity(editableLabel);
    }

    @Override
    public JComponent createPrintableEditorPane(final String htmlContent, final ComponentName componentName) {
        // Unlike createLabel, this pane keeps its opacity and gets a text cursor and a focus
        // listener; createPrintableTransparentEditorPane adds transparency on top of this.
        final PrintableEditorPane editor = createEditorPane(htmlContent, componentName);
        editor.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        editor.addFocusListener(new TextAreaFocusListener(editor));
        return editor;
    }

    /**
     * The printable pane, showing the page's background through it.
     */
    @Override
    public JComponent createPrintableTransparentEditorPane(final String htmlContent, final ComponentName componentName) {
        return handleOpacity(createPrintableEditorPane(htmlContent, componentName));
    }

    private PrintableEditorPane createEditorPane(final String htmlContent,
                                                 final ComponentName componentName) {
        final PrintableEditorPane editorPane = new PrintableEditorPane(htmlContent, handler, printer);
        // A 5-pixel margin on all four sides keeps the text off the edges.
        editorPane.setMargin(new Insets(5, 5, 5, 5));
        // The accessible name is the full content string passed in, markup included.
        editorPane.getAccessibleContext().setAccessibleName(htmlContent);
        editorPane.setName(componentName.toString());
        setupMouseListener(editorPane, listener);
        setupKeyBindings(editorPane, menu);

        // Each pane gets its own LinkListener, built from the shared help and exception handler.
        editorPane.addHyperlinkListener(new LinkListener(hlp, handler));
        return editorPane;
    }

    public AbstractButton createRadioButton(final String labelText, final ComponentName componentName) {
        final JRadioButton radioButton = new JRadioButton(labelText);
        radioButton.setName(componentName.toString());
        return handleOpacity(radioButton);
    }

    public JComponent createImageComponent(final String imagePath) {
        return handleOpacity(new JLabel(createImageIcon(imagePath)));
    }

    public Image createImage(final String imagePath) {
        // When the resource is missing, createImageIcon returns an empty ImageIcon, so this
        // returns that icon's image and throws nothing.
        return createImageIcon(imagePath).getImage();
    }

    public JOptionPane createOptionPane(final String messageKey,
                                        final int messageType,
                                        final int optionType,
                                        final ComponentName componentName) {
        // The message string goes to createLabel as the label text itself; it is not looked up in
        // the resource bundle here.
        final JComponent messagePane = createLabel(messageKey, componentName);
        JPanel messagePanel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension preferredSize = super.getPreferredSize();
                // Only the width is overridden: a content width of 600 or of 200 both become 475,
                // while the height stays whatever BorderLayout computes.
                preferredSize.width = MAX_OPTION_PANE_MESSAGE_WIDTH;
                return preferredSize;
            }
        };

        messagePanel.add(messagePane, BorderLayout.CENTER);

        final JOptionPane optionPane = new JOptionPane(messagePanel, messageType, optionType) {
            @Override
            protected void paintComponent(Graphics g) {
                // The background is painted first; the pane is non-opaque, so super.paintComponent
                // does not fill over it.
                paintStrategy.paintBackground(g, this);
                super.paintComponent(g);
            }
        };

        // BasicOptionPaneUI builds the message and button areas when the UI is installed, so these
        // overrides make them transparent as they are created.
        optionPane.setUI(new BasicOptionPaneUI() {
            @Override
            protected Container createButtonArea() {
                final Container buttonArea = super.createButtonArea();
                if (buttonArea instanceof JComponent) {
                    handleOpacity((JComponent) buttonArea);
                }
                return buttonArea;
            }

            @Override
            protected Container createMessageArea() {
                final Container messageArea = super.createMessageArea();
                // Descendants are cleared first and then the area itself, so no nested panel
                // inside the message area hides the background.
                handleChildrenOpacity(messageArea);
                if (messageArea instanceof JComponent) {
                    handleOpacity((JComponent) messageArea);
                }
                return messageArea;
            }
        });

        return handleOpacity(optionPane);
    }

    public JPanel createPanel() {
        return createPanel(new BorderLayout());
    }

    public JPanel createPanel(final LayoutManager layoutManager) {
        // Every panel from this factory is non-opaque; BorderLayout is the default when no layout
        // manager is given.
        return handleOpacity(new JPanel(layoutManager));
    }

    /**
     * A group of rows (grid bag) under a titled border.
     */
    public JPanel createTitledBorderPanel(final String title, final ComponentName componentName) {
        // The GridBagLayout panel comes from createPanel, so it is already transparent before the
        // titled border is added.
        final JPanel panel = createPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.setName(componentName.toString());
        return panel;
    }

    public JPanel createNavigationBackgroundPanel() {
        return handleOpacity(new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Same pattern as createBackgroundPanel but with the navigation background: the
                // strategy paints first, and transparency stops super from painting over it.
                paintStrategy.paintNavigationBackground(g, this);
                super.paintComponent(g);
            }
        });
    }

    @Override
    public JTextComponent createTextField(final ComponentName componentName) {
        // Text fields keep their default opacity, unlike labels, but get the shared context-menu
        // hooks.
        final JTextField textField = new JTextField();
        setupMouseListener(textField, listener);
        setupKeyBindings(textField, menu);

        textField.setName(componentName.toString());
        return textField;
    }

    public JTextComponent createTextField(final ComponentName componentName, final String accessibleName) {
        final JTextComponent textField = createTextField(componentName);
        textField.getAccessibleContext().setAccessibleName(accessibleName);
        return textField;
    }

    public JPanel createBackgroundPanel() {
        return handleOpacity(new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                paintStrategy.paintBackground(g, this);
                super.paintComponent(g);
            }
        });
    }

    public JFileChooser createFileChooser(final String initialPath) {
        // The string is the initial directory path handed to JFileChooser.
        return new JFileChooser(initialPath);
    }

    public JProgressBar createProgressBar() {
        final JProgressBar progressBar = new JProgressBar();
        // With string painting on, the bar draws its progress text, by default the percentage
        // complete.
        progressBar.setStringPainted(true);
        return progressBar;
    }

    public void createButtonGroup(final AbstractButton... buttons) {
        final ButtonGroup group = new ButtonGroup();

        // ButtonGroup.add registers the group with each button's model, so mutual exclusion keeps
        // working even though the group is not returned.
        for (final AbstractButton button : buttons) {
            group.add(button);
        }
    }

    public void createRelationship(final ItemSelectable itemSelectable, final Component... childComponents) {
        // The initial state comes from getSelectedObjects, which for a Swing button is null when
        // it is not selected; a checked box enables the children at once.
        setComponentsEnabled(itemSelectable.getSelectedObjects() != null, childComponents);

        itemSelectable.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                // A DESELECTED event disables the children again; for a radio button in a group,
                // selecting a sibling fires that event.
                setComponentsEnabled(e.getStateChange() == ItemEvent.SELECTED, childComponents);
            }
        });
    }

    public void addDocumentObserver(final Document document, final WizardObserver observer) {
        // All three callbacks call update() with no arguments, so the observer must read the
        // document's current state itself.
        document.addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent documentEvent) {
                observer.update();
            }

            public void removeUpdate(final DocumentEvent documentEvent) {
                observer.update();
            }

            public void changedUpdate(final DocumentEvent documentEvent) {
                observer.update();
            }
        });
    }

    public AbstractButton createCheckBox(final String labelText, final ComponentName componentName) {
        final JCheckBox checkBox = new JCheckBox(labelText);
        checkBox.setName(componentName.toString());
        return handleOpacity(checkBox);
    }

    public JScrollPane createScrollPane(final JComponent view) {
        final JScrollPane scrollPane = new JScrollPane(view);
        // A 0x0 viewport preferred size stops the scroll pane from asking for the view's full
        // size, so the surrounding layout sets its size and the view scrolls inside it.
        scrollPane.getViewport().setPreferredSize(new Dimension(0, 0));
        return scrollPane;
    }

    /**
     * A scroll pane without border or background of its own.
     */
    @Override
    public JScrollPane createTransparentScrollPane(final JComponent view) {
        final JScrollPane scrollPane = handleOpacity(createScrollPane(view));
        // The viewport is a separate component, so it needs its own setOpaque(false); otherwise it
        // would still paint a background behind the view.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * An empty array leaves nothing changed.
     */
    private static void setComponentsEnabled(final boolean enabled, final Component... components) {
        for (final Component component : components) {
            component.setEnabled(enabled);
        }
    }

    /**
     * Returns the same component with its type kept, so callers can wrap construction calls
     * directly, as in handleOpacity(new JPanel(...)).
     */
    private static <T extends JComponent> T handleOpacity(final T component) {
        component.setOpaque(false);
        return component;
    }

    /**
     * Recurses depth-first over all descendants but leaves parent itself alone; createMessageArea
     * clears the parent separately.
     */
    private static void handleChildrenOpacity(final Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof Container) {
                handleChildrenOpacity((Container) c);
            }
            if (c instanceof JComponent) {
                handleOpacity((JComponent) c);
            }
        }
    }

    private ImageIcon createImageIcon(String imagePath) {
        // The path is resolved by the class loader, so it is relative to the classpath root and
        // takes no leading slash.
        URL imageURL = getClass().getClassLoader().getResource(imagePath);
        if (imageURL == null) {
            return new ImageIcon();
        } else {
            return new ImageIcon(imageURL);
        }
    }

    private static void setupMouseListener(final JComponent component, final MouseListener listener) {
        component.addMouseListener(listener);
    }

    /**
     * Binds the context-menu key without modifiers in the component's focused input map, so it
     * works only while the component has focus.
     */
    private static void setupKeyBindings(final JComponent component, final JPopupMenu menu) {
        final String position = "context";
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), position);
        component.getActionMap().put(position, new ContextMenuAction(menu));
    }
}
