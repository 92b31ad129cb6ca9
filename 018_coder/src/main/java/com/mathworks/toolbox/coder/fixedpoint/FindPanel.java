/*
 * Builds a find bar whose text field drives a FindAdapter. Each edit re-runs the search and shows
 * the match count in a status label; Enter steps to the next match; a blank query clears the
 * search. createComponent builds the panel once and caches it, laying out the label, the field and
 * a caller-supplied button differently on Mac and on other platforms. activate focuses the field
 * and refreshes results; close clears the search.
 */
package com.mathworks.toolbox.coder.fixedpoint;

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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class FindPanel implements PopupBarContent
{
    private final MJLabel fStatusLabel;
    private final MJTextField fSearchField;

    private final FindAdapter fFinder;

    /**
     * Built lazily by createComponent and reused afterwards.
     */
    private MJPanel fComponent;

    public FindPanel(FindAdapter finder)
    {
        fFinder = finder;

        fSearchField = new SearchField();

        fStatusLabel = new MJLabel();
        // Keeps the family and size but drops any bold style, so the count reads as plain text.
        fStatusLabel.setFont(fStatusLabel.getFont().deriveFont(Font.PLAIN));
    }

    public String getCloseButtonText()
    {
        return CoderResources.getString("f2f.find.done");
    }

    public JComponent createComponent(MJButton ancillaryButton)
    {
        // Returning the cached panel means later calls ignore their ancillaryButton argument.
        if (fComponent != null)
            return fComponent;

        fComponent = new MJPanel();
        fComponent.setOpaque(false);

        // On Mac the growable first column pushes label, field and button (columns 2, 4, 6) to the
        // right, and growable 1px rows centre them vertically; elsewhere a left-aligned flow with
        // 1px gaps is used.
        if (PlatformInfo.isMacintosh())
            fComponent.setLayout(new FormLayout("3dlu:grow, fill:d, 3dlu, fill:d, 1dlu, fill:d, 1dlu",
                                                "1px:grow, fill:d, 1px:grow"));
        else
            fComponent.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));

        if (PlatformInfo.isMacintosh())
        {
            CellConstraints cc = new CellConstraints();
            fComponent.add(fStatusLabel, cc.xy(2, 2));
            fComponent.add(fSearchField, cc.xy(4, 2));
            fComponent.add(ancillaryButton, cc.xy(6, 2));
        }
        else
        {
            // Off Mac the field is wrapped with a magnifying-glass icon, the button sits in a
            // fixed, transparent toolbar, and the label follows with 4px of left padding.
            fComponent.add(new SearchFieldWrapper());

            MJToolBar toolBar = new MJToolBar();
            toolBar.add(ancillaryButton);
            toolBar.setFloatable(false);
            toolBar.setOpaque(false);
            fComponent.add(toolBar);

            fStatusLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
            fComponent.add(fStatusLabel);
        }

        return fComponent;
    }

    private void updateSearch()
    {
        String text = fSearchField.getText();

        // A whitespace-only query clears the search, but a non-blank query is passed to find
        // untrimmed.
        if (text.trim().isEmpty())
        {
            fFinder.clearSearch();
            fStatusLabel.setText("");
        }
        else
        {
            // The count picks the message: 0 gives not found, 1 the single-match text, and 5
            // formats the matches text with 5.
            int matchCount = fFinder.find(text);

            if (matchCount == 0)
                fStatusLabel.setText(CoderResources.getString("f2f.find.notFound"));

            else if (matchCount == 1)
                fStatusLabel.setText(CoderResources.getString("f2f.find.oneMatch"));

            else
                fStatusLabel.setText(MessageFormat.format(
                    CoderResources.getString("f2f.find.matches"), matchCount));
        }
    }

    public void activate()
    {
        fSearchField.requestFocus();
        // Selecting all lets new typing replace the previous query, while updateSearch re-runs
        // that query so its matches show again.
        fSearchField.selectAll();

        updateSearch();
    }

    public void close()
    {
        fFinder.clearSearch();
    }

    private class SearchField extends MJTextField
    {
        SearchField()
        {
            this.setColumns(PlatformInfo.isMacintosh() ? 15 : 20);

            // Asks the Mac look and feel to draw the field in its search style.
            if (PlatformInfo.isMacintosh())
                putClientProperty("JTextField.variant", "search");

            addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    // Enter only advances to the next match; the status label keeps the last
                    // count.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                        fFinder.findNext();
                }
            });

            // Every document change, including each keystroke, re-runs the full search and resets
            // the status label.
            getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    updateSearch();
                }

                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    updateSearch();
                }

                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    updateSearch();
                }
            });
        }
    }

    private class SearchFieldWrapper extends MJPanel
    {
        SearchFieldWrapper()
        {
            setBackground(Color.WHITE);

            setLayout(new FormLayout("fill:d, 3dlu, fill:d:grow", "fill:d"));

            CellConstraints cc = new CellConstraints();
            add(fSearchField, cc.xy(3, 1));

            MJLabel icon = new MJLabel(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon());
            icon.setBackground(Color.WHITE);
            icon.setOpaque(true);
            add(icon, cc.xy(1, 1));

            // Moves the field's own border onto the wrapper, with 2px added on the left, so icon
            // and field sit inside one border; the field's border is then removed.
            setBorder(new CompoundBorder(new EmptyBorder(0, 2, 0, 0), fSearchField.getBorder()));
            fSearchField.setBorder(null);
        }
    }
}
