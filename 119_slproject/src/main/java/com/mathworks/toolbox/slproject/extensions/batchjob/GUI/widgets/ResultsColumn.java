/*
 * Defines a results column for the batch job file table, showing each file's result as an icon and
 * its output text. A converter looks the file up in BatchJobResults: files without a result show
 * empty text, and results not COMPLETED get an error icon. The same converted text drives sorting
 * and grouping, and the tooltip uses it stripped. The column is built once in the constructor and
 * returned for every model provider.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobStatus;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.BasicProjectGroupingMode;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.toolbox.slproject.project.GUI.util.FileSystemEntryToolTipAffordance;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.IconAndText;

import java.io.File;
import java.util.Comparator;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;

public class ResultsColumn implements ProjectColumn
{
    public static final String KEY = "results";
    /**
     * Shown for files that have no recorded result.
     */
    private static final String NO_RESULT = "";
    /**
     * Marks any result whose status is not COMPLETED.
     */
    private static final Icon FAILED_ICON = DialogIcon.ERROR_12x12.getIcon();

    private final GroupingTableColumn<FileSystemEntry> fColumn;
    private final Converter<FileSystemEntry, String> fTextConverter;

    ResultsColumn(final BatchJobResults results)
    {
        final String l10nName = BatchJobResources.getString("column.results");

        final Converter<FileSystemEntry, IconAndText> resultConverter = new Converter<FileSystemEntry, IconAndText>()
        {
            @Override
            public IconAndText convert(final FileSystemEntry fileSystemEntry)
            {
                final File file = fileSystemEntry.getLocation().toFile();
                final BatchJobResults.Result result = results.getResult(file);

                if (result != null)
                {
                    // Only COMPLETED results show no icon; every other status shows the error
                    // icon.
                    final Icon icon = result.getStatus() == BatchJobStatus.COMPLETED ? null : FAILED_ICON;
                    final String text = result.getOutput();
                    // Output is stripped and prefixed with one space, so "  ok\n" shows as " ok"
                    // next to the icon.
                    return new IconAndText(icon, " " + StringUtils.strip(text));
                }

                return new IconAndText(null, NO_RESULT);
            }
        };

        fTextConverter = new Converter<FileSystemEntry, String>()
        {
            @Override
            public String convert(final FileSystemEntry fileSystemEntry)
            {
                // The leading space is stripped again, so grouping and tooltips see "ok" rather
                // than " ok".
                return StringUtils.strip(resultConverter.convert(fileSystemEntry).getText());
            }
        };

        final Comparator<FileSystemEntry> textComparator = new Comparator<FileSystemEntry>()
        {
            @Override
            public int compare(FileSystemEntry a, FileSystemEntry b)
            {
                // The comparison uses the unstripped text, so the empty text of a file without a
                // result sorts before any result. For example, "" sorts before " ok".
                return resultConverter.convert(a).getText().compareTo(resultConverter.convert(b).getText());
            }
        };

        final BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(fTextConverter, textComparator, KEY, l10nName);

        // The column is built once here, and getColumn returns this same instance for every model
        // provider.
        fColumn = new GroupingTableColumn<FileSystemEntry>(KEY, l10nName, false, IconAndText.class, null, resultConverter, null, textComparator, groupingMode);
    }

    @Override
    public void addToolTip(final ExtensionRegistry registry, final GroupingTableConfiguration<FileSystemEntry> config)
    {
        config.addAffordance(new FileSystemEntryToolTipAffordance(KEY, fTextConverter));
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(final FileSystemExpansionProvider modelProvider)
    {
        return fColumn;
    }

    @Override
    public int getFixedWidth()
    {
        return -1;
    }

    @Override
    public boolean isDefaultSortedColumn()
    {
        return false;
    }
}
