/*
 * Builds a preferences panel for delimiter matching with two groups: one for matching while typing
 * and one for arrow-key cursor moves. Each group has a checkbox that enables or disables a label
 * and choice pair for the match style and another for the mismatch style. The constructor turns
 * the incoming preference values into choice indices through mapMatch and mapMismatch with false.
 * The getters turn the selected indices back into preference values with true. The panel listens
 * to its own two checkboxes, and itemStateChanged routes each toggle to enableChildItems so that
 * the sub-controls follow the checkbox.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.border.EmptyBorder;

public class SyntaxDelimiterPanel extends MJPanel implements ItemListener
{
    /**
     * One static bundle supplies every label, choice entry and accessible name;
     * ResourceBundle.getBundle throws MissingResourceException when the class loads if the bundle
     * cannot be found.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    /**
     * Each checkbox gates the label and choice fields of its own group; the selected index of each
     * choice is read back through the DISPLAY_INDEX constants below.
     */
    private MJCheckBox  fTypeMatchCheckbox;
    private MJComboBox     fTypeMatchChoice;
    private MJComboBox     fTypeMismatchChoice;

    private MJCheckBox  fArrowMatchCheckbox;
    private MJComboBox     fArrowMatchChoice;
    private MJComboBox     fArrowMismatchChoice;

    private MJLabel     fTypeMatchLabel;
    private MJLabel     fTypeMismatchLabel;
    private MJLabel     fArrowMatchLabel;
    private MJLabel     fArrowMismatchLabel;

    /**
     * The three constants above give the positions of the entries in the match choices, and the
     * three below give them for the mismatch choices; the insertItemAt calls must use the same
     * order, because mapMatch and mapMismatch translate purely by position.
     */
    private static final int UNDERLINE_DISPLAY_INDEX = 0;
    private static final int HIGHLIGHT_DISPLAY_INDEX = 1;
    private static final int BALANCE_DISPLAY_INDEX   = 2;
    private static final int BEEP_DISPLAY_INDEX        = 0;
    private static final int STRIKETHRU_DISPLAY_INDEX  = 1;
    private static final int NONE_DISPLAY_INDEX        = 2;

    /**
     * The style arguments are preference values (match 1 to 3, mismatch 4 to 6), not indices; for
     * example, match_style 2 becomes index 1, highlight. Any other value trips the asserts when
     * assertions are enabled and otherwise falls through to underline or beep.
     */
    public SyntaxDelimiterPanel (boolean typing_match, int match_style, int mismatch_style,
                          boolean arrow_match, int arrow_style, int arrow_mismatch_style)
    {
        // This single-column grid stacks four rows in add order: the typing checkbox, its
        // sub-options, the arrow checkbox, then its sub-options.
        MJPanel p_main_panel = new MJPanel (new MGridLayout
                                                (
                                                 0, // rows
                                                 1, // cols
                                                 4, // vertical gap
                                                 6, // horiz gap
                                                 196608,
                                                 Integer.valueOf(0),
                                                 null
                                                ));

        // outer panel for typing options
        //
        fTypeMatchCheckbox = new MJCheckBox (sRes.getString ("sadp.typematch.check"));
        fTypeMatchCheckbox.setName("TypeMatchCheck");
        fTypeMatchCheckbox.setSelected (typing_match);
        fTypeMatchCheckbox.addItemListener (this);
        p_main_panel.add (fTypeMatchCheckbox);

        // full options subpanel
        //
        MJPanel p_subopts_panel = new MJPanel (new MGridLayout
                                                   (
                                                    0, // rows
                                                    2, // cols
                                                    4, // vertical gap
                                                    3, // horiz gap
                                                    196608
                                                   ));
        // A left inset of 20 pixels indents the sub-options under their checkbox.
        p_subopts_panel.setBorder (new EmptyBorder (0, 20, 0, 0));

        // type label & choice
        //
        fTypeMatchLabel = new MJLabel (sRes.getString ("sadp.match.label"));
        fTypeMatchLabel.setName("TypeMatchLabel");
        fTypeMatchChoice = new MJComboBox();
        fTypeMatchChoice.setName("TypeMatchChoice");
        // The entries are inserted at explicit positions 0, 1 and 2, matching UNDERLINE, HIGHLIGHT
        // and BALANCE_DISPLAY_INDEX.
        fTypeMatchChoice.insertItemAt (sRes.getString ("sadp.underline"), 0);
        fTypeMatchChoice.insertItemAt (sRes.getString ("sadp.highlight"), 1);
        fTypeMatchChoice.insertItemAt (sRes.getString ("sadp.balance"),   2);
        fTypeMatchChoice.getAccessibleContext().setAccessibleName(sRes.getString("sadp.acc.choicesType"));
        
        // The selection is set only after all three entries exist; otherwise an index past the
        // current item count would be invalid.
        fTypeMatchChoice.setSelectedIndex (mapMatch(match_style, false));
        p_subopts_panel.add (fTypeMatchLabel);
        p_subopts_panel.add (fTypeMatchChoice);

        // mismatch label & choice
        //
        fTypeMismatchLabel = new MJLabel (sRes.getString ("sadp.mismatch.label"));
        fTypeMismatchLabel.setName("TypeMismatchLabel");
        fTypeMismatchChoice = new MJComboBox();
        fTypeMismatchChoice.setName("TypeMismatchChoice");
        fTypeMismatchChoice.insertItemAt (sRes.getString ("sadp.beep"),          0);
        fTypeMismatchChoice.insertItemAt (sRes.getString ("sadp.strikethrough"), 1);
        fTypeMismatchChoice.insertItemAt (sRes.getString ("sadp.none"),          2);
        fTypeMismatchChoice.getAccessibleContext().setAccessibleName(sRes.getString("sadp.acc.choicesMisType"));

        fTypeMismatchChoice.setSelectedIndex (mapMismatch(mismatch_style, false));
        p_subopts_panel.add (fTypeMismatchLabel);
        p_subopts_panel.add (fTypeMismatchChoice);

        // setup inner content
        //
        enableChildItems (fTypeMatchCheckbox);
        // enableChildItems has already run for this group, so when typing_match is false the label
        // and choice pairs are added in their disabled state.
        p_main_panel.add (p_subopts_panel);

        // outer panel for cursor move options
        //
        MJPanel p_arrow_suboption_panel = new MJPanel
                                                            (
                                                             new MGridLayout
                                                                 (
                                                                  0, // rows
                                                                  2, // cols
                                                                  4, // vertical gap
                                                                  3, // horiz gap
                                                                  196608
                                                                 )
                                                            );
        // Unlike the typing subpanel, this one also has a bottom inset of 5 pixels.
        p_arrow_suboption_panel.setBorder (new EmptyBorder (0, 20, 5, 0));

        fArrowMatchCheckbox = new MJCheckBox (sRes.getString ("sadp.arrowmatch.check"));
        fArrowMatchCheckbox.setName("ArrowMatchCheck");
        fArrowMatchCheckbox.setSelected(arrow_match);
        fArrowMatchCheckbox.addItemListener(this);
        // The arrow checkbox is added to the main panel before its subpanel, which is added later,
        // so it sits above its options.
        p_main_panel.add (fArrowMatchCheckbox);

        // match label & choice
        //
        fArrowMatchLabel = new MJLabel (sRes.getString ("sadp.match.label"));
        fArrowMatchLabel.setName("ArrowMatchLabel");
        fArrowMatchChoice = new MJComboBox();
        fArrowMatchChoice.setName("ArrowMatchChoice");
        // This choice has only two entries, underline and highlight, so index 2 does not exist
        // here; arrow_style is therefore expected to be 1 or 2.
        fArrowMatchChoice.insertItemAt (sRes.getString ("sadp.underline"), 0);
        fArrowMatchChoice.insertItemAt (sRes.getString ("sadp.highlight"), 1);
        fArrowMatchChoice.getAccessibleContext().setAccessibleName(sRes.getString("sadp.acc.choicesMove"));

        fArrowMatchChoice.setSelectedIndex (mapMatch(arrow_style, false));
        p_arrow_suboption_panel.add (fArrowMatchLabel);
        p_arrow_suboption_panel.add (fArrowMatchChoice);

        // mismatch label & choice
        //
        fArrowMismatchLabel = new MJLabel (sRes.getString ("sadp.mismatch.label"));
        fArrowMismatchLabel.setName("ArrowMismatchLabel");
        fArrowMismatchChoice = new MJComboBox();
        fArrowMismatchChoice.setName("ArrowMismatchChoice");
        fArrowMismatchChoice.insertItemAt (sRes.getString ("sadp.beep"),        0);
        fArrowMismatchChoice.insertItemAt (sRes.getString ("sadp.strikethrough"), 1);
        fArrowMismatchChoice.insertItemAt (sRes.getString ("sadp.none"),        2);
        fArrowMismatchChoice.getAccessibleContext().setAccessibleName(sRes.getString("sadp.acc.choicesMisMove"));

        fArrowMismatchChoice.setSelectedIndex (mapMismatch(arrow_mismatch_style, false));
        p_arrow_suboption_panel.add (fArrowMismatchLabel);
        p_arrow_suboption_panel.add (fArrowMismatchChoice);

        // setup inner content
        //
        enableChildItems(fArrowMatchCheckbox);
        p_main_panel.add (p_arrow_suboption_panel);

        // The component itself holds only p_main_panel in a one-column grid; every control lives
        // inside that inner panel.
        setLayout(new MGridLayout
                      (
                       0,  // rows
                       1,  // cols
                       4,  // vertical gap
                       4,  // horiz gap
                       131072
                      ));

        add(p_main_panel);
    }


    //
    //  _____________________________________________________
    //
    //    INTERFACE
    //  -----------------------------------------------------()
    public boolean isDelimMatchingWhileTyping()
    {
        // The checkbox state is read live, so it reflects the user's edits rather than the value
        // passed to the constructor.
        return fTypeMatchCheckbox.isSelected();
    }

    public boolean isDelimMatchingWhileMousing()
    {
        return fArrowMatchCheckbox.isSelected();
    }

    public int getDelimMatchTypeWhileTyping()
    {
        // Returns the preference value rather than the index; for example, a selected index of 2
        // (balance) yields 3.
        return mapMatch(fTypeMatchChoice.getSelectedIndex(), true);
    }

    public int getDelimMismatchTypeWhileTyping()
    {
        return mapMismatch(fTypeMismatchChoice.getSelectedIndex(), true);
    }

    public int getDelimMatchTypeWhileMousing()
    {
        return mapMatch(fArrowMatchChoice.getSelectedIndex(), true);
    }

    public int getDelimMismatchTypeWhileMousing()
    {
        return mapMismatch(fArrowMismatchChoice.getSelectedIndex(), true);
    }

    //  _________________________________________________
    //
    //      Interface Processing
    //  -------------------------------------------------()
    public void itemStateChanged (ItemEvent e)
    {
        // Per the AWT ItemEvent contract, this event is sent for both selection and deselection,
        // so enableChildItems reads the checkbox's current state instead of depending on the
        // event's direction.
        if (e.getID() == ItemEvent.ITEM_STATE_CHANGED)
            {
            enableChildItems (e.getSource());
            }
    }


    private void enableChildItems (Object source)
    {
        boolean state;
        // Any source other than the two checkboxes does nothing; only the checkboxes register this
        // listener.
        if(source == fTypeMatchCheckbox)
            {
            state = fTypeMatchCheckbox.isSelected();

            fTypeMatchChoice.setEnabled (state);
            fTypeMismatchChoice.setEnabled (state);
            fTypeMatchLabel.setEnabled (state);
            fTypeMismatchLabel.setEnabled (state);
            }
        else if (source == fArrowMatchCheckbox)
            {
            state = fArrowMatchCheckbox.isSelected();

            fArrowMatchChoice.setEnabled (state);
            fArrowMismatchChoice.setEnabled (state);
            fArrowMatchLabel.setEnabled (state);
            fArrowMismatchLabel.setEnabled (state);
            }
    }

    //
    //  _________________________________________________
    //
    //      Display Mapping
    //  -------------------------------------------------()
    // Converts between the preference value of a match style and
    // its index in the choice: to the preference value when
    // match_has_new_map is set, to the index otherwise.
    private int mapMatch (int idx, boolean match_has_new_map)
    {
        int new_val;

        // Index to preference value: index 0 gives 1, index 1 gives 2 and index 2 gives 3.
        if(match_has_new_map)
            {
            if(idx==HIGHLIGHT_DISPLAY_INDEX)
                new_val = 2;
            else if (idx==BALANCE_DISPLAY_INDEX)
                new_val = 3;
            else
                {
                assert (idx==UNDERLINE_DISPLAY_INDEX);

                new_val = 1;
                }
            }
        else
            {
            // Preference value to index, the reverse of the branch above: 3 gives 2, 2 gives 1,
            // and 1 (or anything else when assertions are off) gives 0.
            if(idx==3)
                new_val = BALANCE_DISPLAY_INDEX;
            else if (idx==2)
                new_val = HIGHLIGHT_DISPLAY_INDEX;
            else
                {
                assert (idx==1);

                new_val = UNDERLINE_DISPLAY_INDEX;
                }
            }

        return new_val;
    }


    // Same as mapMatch, for the mismatch styles.
    private int mapMismatch (int idx, boolean match_has_new_map)
    {
        int new_val;

        if(match_has_new_map)
            {
            // Index to preference value for mismatches: beep 0 gives 4, strikethrough 1 gives 5
            // and none 2 gives 6.
            if(idx==STRIKETHRU_DISPLAY_INDEX)
                new_val = 5;
            else if (idx==NONE_DISPLAY_INDEX)
                new_val = 6;
            else
                {
                assert (idx==BEEP_DISPLAY_INDEX);

                new_val = 4;
                }
            }
        else
            {
            // Preference value to index: 6 gives 2, 5 gives 1, and 4 (or any other value when
            // assertions are off) gives 0, beep.
            if(idx==6)
                new_val = NONE_DISPLAY_INDEX;
            else if (idx==5)
                new_val = STRIKETHRU_DISPLAY_INDEX;
            else
                {
                assert (idx==4);

                new_val = BEEP_DISPLAY_INDEX;
                }
            }

        return new_val;
    }
}
