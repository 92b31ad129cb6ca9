/*
 * Provides a find bar for a popup bar. Every edit to the search field reruns the search through
 * the FindAdapter and shows the match count in a status label, while Enter asks the adapter for
 * the next match. The panel is built on the first createComponent call and then reused. On Mac it
 * uses a FormLayout and the native search-field variant; elsewhere it uses a flow layout with an
 * icon-bearing wrapper and a toolbar for the action button. Closing clears the adapter's
 * highlights but keeps the typed text.
 */
package com.mathworks.toolbox.coder.app;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Popup bar content with a search field and a match status label,
 * delegating the actual searching to a {@link FindAdapter}.
 */
public final class FindPanel implements PopupBarContent {

    private final MJTextField fSearchField;
    private final MJLabel fStatusLabel;
    private final FindAdapter fFinder;

    /**
     * Created lazily by createComponent and cached there; it stays null until the first call.
     */
    private MJPanel fComponent;

    public FindPanel(FindAdapter finder) {
        fFinder = finder;
        fSearchField = new SearchField();
        fStatusLabel = new MJLabel();
        // Strips any bold or italic style from the label's default font while keeping its family
        // and size.
        fStatusLabel.setFont(fStatusLabel.getFont().deriveFont(Font.PLAIN));
    }

    @Override
    public String getCloseButtonText() {
        return CoderResources.getString("f2f.find.done");
    }

    @Override
    public JComponent createComponent(MJButton actionButton) {
        // Later calls return the cached panel and ignore their actionButton argument, so the
        // button from the first call is the one kept.
        if (fComponent != null) {
            return fComponent;
        }
        fComponent = new MJPanel();
        fComponent.setOpaque(false);

        if (PlatformInfo.isMacintosh()) {
            // Label, field and button sit in columns 2, 4 and 6. The growing first column pushes
            // them to the right, and the growing top and bottom rows centre them vertically.
            fComponent.setLayout(new FormLayout(
                "3dlu:grow, fill:d, 3dlu, fill:d, 1dlu, fill:d, 1dlu",
                "1px:grow, fill:d, 1px:grow"));
        } else {
            fComponent.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        }

        if (PlatformInfo.isMacintosh()) {
            CellConstraints c = new CellConstraints();
            fComponent.add(fStatusLabel, c.xy(2, 2));
            fComponent.add(fSearchField, c.xy(4, 2));
            fComponent.add(actionButton, c.xy(6, 2));
        } else {
            // The wrapper adds fSearchField to itself, so the field is nested inside it here
            // rather than added to the panel directly.
            fComponent.add(new SearchFieldWrapper());
            MJToolBar toolBar = new MJToolBar();
            toolBar.add(actionButton);
            toolBar.setFloatable(false);
            toolBar.setOpaque(false);
            fComponent.add(toolBar);
            // The 4-pixel left inset separates the status label from the toolbar before it.
            fStatusLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
            fComponent.add(fStatusLabel);
        }

        return fComponent;
    }

    private void updateSearch() {
        String filter = fSearchField.getText();
        // Whitespace-only text counts as empty: highlights are cleared, the label is blanked and
        // find is not called.
        if (filter.trim().isEmpty()) {
            fFinder.clearSearch();
            fStatusLabel.setText("");
        } else {
            int matches = fFinder.find(filter);
            // For example, 0 matches shows the not-found text, 1 uses its own singular string, and
            // 3 fills the matches pattern with 3 via MessageFormat.
            if (matches == 0) {
                fStatusLabel.setText(CoderResources.getString("f2f.find.notFound"));
            } else if (matches == 1) {
                fStatusLabel.setText(CoderResources.getString("f2f.find.oneMatch"));
            } else {
                fStatusLabel.setText(MessageFormat.format(CoderResources.getString("f2f.find.matches"), matches));
            }
        }
    }

    @Override
    public void activate() {
        fSearchField.requestFocus();
        fSearchField.selectAll();
        // Reruns the search so that text kept from an earlier use is highlighted again and counted
        // when the bar reopens.
        updateSearch();
    }

    @Override
    public void close() {
        fFinder.clearSearch();
    }

    private class SearchField extends MJTextField {
        SearchField() {
            setColumns(PlatformInfo.isMacintosh() ? 15 : 20);
            if (PlatformInfo.isMacintosh()) {
                // This client property lets the Mac look-and-feel draw the field as a rounded
                // search field.
                putClientProperty("JTextField.variant", "search");
            }
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent evt) {
                    // Enter only advances to the next match and does not rerun find, so the status
                    // label is left unchanged.
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        fFinder.findNext();
                    }
                }
            });
            // All three document events rerun the search, so each keystroke, deletion or paste
            // triggers a full find with a new count.
            getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateSearch();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateSearch();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateSearch();
                }
            });
        }
    }

    private class SearchFieldWrapper extends MJPanel {

        SearchFieldWrapper() {
            setBackground(Color.WHITE);
            setLayout(new FormLayout("fill:d, 3dlu, fill:d:grow", "fill:d"));
            CellConstraints cc = new CellConstraints();
            add(fSearchField, cc.xy(3, 1));
            MJLabel searchIcon = new MJLabel(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon());
            searchIcon.setBackground(Color.WHITE);
            searchIcon.setOpaque(true);
            add(searchIcon, cc.xy(1, 1));
            // The field's own border is read before it is cleared and moved onto the wrapper,
            // outside a 2-pixel left inset. The icon and field then share one border; swapping
            // these two lines would copy a null border.
            setBorder(new CompoundBorder(new EmptyBorder(0, 2, 0, 0), fSearchField.getBorder()));
            fSearchField.setBorder(null);
        }

    }

}
