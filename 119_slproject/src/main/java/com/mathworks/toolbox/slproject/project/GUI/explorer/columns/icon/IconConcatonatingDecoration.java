package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.icon;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.StringIcon;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ConverterDecorator;
import com.mathworks.util.Converter;

import javax.swing.Icon;

/**
 * This is an abstract class implementing a Converter<FileSystemEntry, Icon> that preserves a
 * base converter, but calls that and the results of some ancillary icon generation, and puts them
 * both together as a single icon<br>
 * <br>
 * Extending classes are charged with implementing a getIcon method (to return the "secondary"
 * icon to-be-applied), and an accept method (which determines if the control should be run or not)
 *
 */
@SuppressWarnings({"JavaDoc"})
abstract class IconConcatonatingDecoration extends ConverterDecorator<FileSystemEntry, Icon> {

    IconConcatonatingDecoration(Converter<FileSystemEntry, Icon> converter) {
        super(converter);
    }

    // The base converter always runs first. Its icon is returned unchanged when the entry is not
    // accepted or when accept throws.
    public Icon convert(FileSystemEntry entry) {
        Icon icon = super.convert(entry);

        try {
            // getIcon is only called once accept returns true, so accept can act as a cheap gate.
            if (accept(entry)) {
                // The base icon comes first and the decoration is appended after it in the
                // combined image.
                icon = new StringIcon(new IconConcatonator().addIcon(icon).addIcon(getIcon()).generate(), " ");
            }
        } catch (ProjectException e) {
            // A failed check is logged instead of thrown, so one bad entry still shows its plain
            // icon rather than breaking the column.
            ProjectExceptionHandler.logException(e);
        }

        return icon;
    }

    /**
     * Allows extending classes to implement this such that its more expensive excecution may be
     * bypassed if conditions are not met.  If this returns false, this Converter will merely
     * return the beneath converter's response.
     *
     * @param entry entry to which the icon is to be applied.
     * @return whether to apply the icon to this element.
     */
    protected abstract boolean accept(FileSystemEntry entry) throws ProjectException;

    /**
     * Returns the icon this converter wishes to apply as its result.
     *
     * @return an icon containing the decoration
     */
    protected abstract Icon getIcon();
}
