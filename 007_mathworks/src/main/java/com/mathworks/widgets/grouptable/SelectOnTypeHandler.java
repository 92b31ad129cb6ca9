package com.mathworks.widgets.grouptable;

import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The {@code SelectOnTypeHandler} listens for key events and selects rows that
 * match the typed characters.
 *
 * Typing a character selects the next row that starts with that character from the
 * current position and wraps around to the beginning as necessary.  Also, typing the
 * same character repeatedly cycles through all rows starting with that character.
 */
public final class SelectOnTypeHandler<T>
{
    private final KeyListener fKeyListener;
    private final ListSelectionListener fSelectionListener;
    private final GroupingTable<T> fTable;
    private final Converter<T, String> fItemConverter;
    private Timer fTimer;
    /**
     * This flag is true while this handler changes the selection, so its own selection events do
     * not wipe the typed prefix. It is reset on a later event-queue pass.
     */
    private boolean fSuppressResetOnSelection;

    /**
     * Constructs a select-on-type handler for the specified table using {@code itemConverter}
     * to provide text matching.
     */
    public SelectOnTypeHandler(final GroupingTable<T> argTable,
                               final Converter<T, String> argItemConverter)
    {
        fTable = argTable;
        fItemConverter = argItemConverter;

        fKeyListener = new KeyAdapter()
        {
            @Override
            public void keyTyped(final KeyEvent e)
            {
                // Keys typed with Alt or Ctrl, with Meta on Mac, and the numpad + and - are
                // ignored.
                if (e.isAltDown() || e.isControlDown() ||
                    (e.isMetaDown() && PlatformInfo.isMacintosh()) ||
                    (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD &&
                     (e.getKeyChar() == '+' || e.getKeyChar() == '-')))
                {
                    return;
                }

                process(e.getKeyChar());
            }
        };

        fSelectionListener = new ListSelectionListener()
        {
            @Override
            public void valueChanged(final ListSelectionEvent e)
            {
                if (!fSuppressResetOnSelection)
                {
                    // Any selection change not made by this handler starts a fresh prefix.
                    fState.setLength(0);
                }
            }
        };

        fTable.addKeyListener(fKeyListener);
        fTable.getSelectionModel().addListSelectionListener(fSelectionListener);
    }

    /**
     * Removes the listeners installed by this handler.
     */
    public void destroy()
    {
        fTable.removeKeyListener(fKeyListener);
        fTable.getSelectionModel().removeListSelectionListener(fSelectionListener);
    }

    /**
     * Holds the characters typed so far that led to a match.
     */
    private final StringBuffer fState = new StringBuffer();

    private void process(final char c)
    {
        if (fTimer != null)
        {
            fTimer.stop();
        }

        fSuppressResetOnSelection = true;
        // A match appends the character and restarts the reset timer. A miss keeps the prefix as
        // it is and leaves no timer pending.
        final int row = findRow(c);
        if (row != -1)
        {
            fState.append(c);
            fTable.getSelectionModel().clearSelection();
            fTable.getSelectionModel().addSelectionInterval(row, row);
            fTable.scrollRectToVisible(fTable.getCellRect(row, 0, true));

            // The holder lets the listener check whether it is still the current timer. A
            // superseded timer that fires does nothing, and only 1200 ms without a match clears
            // the prefix.
            final Holder<Timer> timer = new Holder<Timer>();
            timer.set(new Timer(1200,
                                new ActionListener()
                                {
                                    @Override
                                    public void actionPerformed(final ActionEvent e)
                                    {
                                        if (fTimer == timer.get())
                                        {
                                            fState.setLength(0);
                                        }
                                    }
                                }));
            fTimer = timer.get();
            fTimer.setRepeats(false);
            fTimer.start();
        }
        else
        {
            fTimer = null;
        }

        // Re-enable resetting on selection once the pending selection events have been handled.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                fSuppressResetOnSelection = false;
            }
        });
    }

    private int findRow(final char c)
    {
        // A fresh prefix searches from row 0. A continued prefix searches from the selected row,
        // so that row wins if it still matches the longer text.
        int start = 0;
        if (fState.length() > 0)
        {
            start = fTable.getSelectedRow();
        }

        // The first pass looks for prefix + c and wraps around. It is skipped when the prefix
        // consists only of repeats of c; for example, with prefix "b", typing b cycles to the next
        // b row instead of seeking "bb".
        if (fState.length() == 0 || !isStateAll(c))
        {
            for (int i = start; i < fTable.getRowCount(); i++)
            {
                if (isPossibleTargetRow(i))
                {
                    // The converter must return non-null text. Matching is case-insensitive
                    // through toUpperCase on both sides.
                    final String actual = fItemConverter.convert(fTable.getItem(i)).toUpperCase();
                    final String test = (fState.toString() + c).toUpperCase();
                    if (actual.startsWith(test))
                    {
                        return i;
                    }
                }
            }
            for (int i = 0; i < start; i++)
            {
                if (isPossibleTargetRow(i))
                {
                    final String actual = fItemConverter.convert(fTable.getItem(i)).toUpperCase();
                    final String test = (fState.toString() + c).toUpperCase();
                    if (actual.startsWith(test))
                    {
                        return i;
                    }
                }
            }
        }

        // With no prefix, a miss of the single character ends the search.
        if (fState.length() == 0)
        {
            return -1;
        }

        // The second pass matches c alone, starting after the current row and wrapping, but never
        // the current row itself. A mixed prefix is then cleared; for example, "a" then x with no
        // "ax" row moves to the next x row, and the prefix becomes "x".
        for (int i = start + 1; i < fTable.getRowCount(); i++)
        {
            if (isPossibleTargetRow(i))
            {
                final String actual = fItemConverter.convert(fTable.getItem(i)).toUpperCase();
                final String test = String.valueOf(c).toUpperCase();
                if (actual.startsWith(test))
                {
                    clearStateIfNotAll(c);
                    return i;
                }
            }
        }
        for (int i = 0; i < start; i++)
        {
            if (isPossibleTargetRow(i))
            {
                final String actual = fItemConverter.convert(fTable.getItem(i)).toUpperCase();
                final String test = String.valueOf(c).toUpperCase();
                if (actual.startsWith(test))
                {
                    clearStateIfNotAll(c);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns {@code true} if the string buffer contains only characters matching c.
     */
    private boolean isStateAll(final char c)
    {
        // Here, since we're looking at only a single character, we don't need to
        // normalize the case.
        return Pattern.matches("\\Q" + c + "\\E*", fState.toString());
    }

    /**
     * Clears the match state if the state doesn't use the same character resulting
     * in repeated match-cycling behavior.
     */
    private void clearStateIfNotAll(final char c)
    {
        if (!isStateAll(c))
        {
            fState.setLength(0);
        }
    }

    /**
     * Returns {@code true} if the row index could match a typed key.
     * Rows with no objects or that are placeholders for groups never match.
     */
    private boolean isPossibleTargetRow(final int i)
    {
        return fTable.getItem(i) != null && !(fTable.getItem(i) instanceof Group);
    }
}
