/*
 * Stand-in for the host comparison tool (com.mathworks.comparisons.main.ComparisonUtilities), which
 * is a program of its own: a plain window that shows the text of the two files side by side (of two
 * folders, the names of their files, each marked if only that folder holds it or if its contents
 * differ from those of the other folder's file of that name).
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.info.CSPInfoIncludeRelativeFrom;
import com.mathworks.comparisons.source.info.CSPInfoIncludeSubFolders;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class ComparisonUtilities {
    private ComparisonUtilities() {
    }

    public static void startComparison(final ComparisonSelection selection) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            String leftName = name(selection.getLeft());
            String rightName = name(selection.getRight());
            JPanel sides = new JPanel(new GridLayout(1, 2));
            sides.add(new JScrollPane(text(selection.getLeft(), selection.getRight())));
            sides.add(new JScrollPane(text(selection.getRight(), selection.getLeft())));
            JFrame frame = new JFrame(leftName + " - " + rightName);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setContentPane(sides);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
    }

    /** Each file as a compared item named by the file's path. */
    public static List<ComparisonSource> convertFilesToComparisonSources(List<File> files) throws FileNotFoundException {
        List<ComparisonSource> sources = new ArrayList<>();
        for (File file : files) {
            sources.add(new LocalFileSource(file, file.getAbsolutePath()));
        }
        return sources;
    }

    /** Starts the comparison of the selection without going through the engine's thread. */
    public static void startComparisonNoMatlabDispatcher(ComparisonSelection selection) {
        startComparison(selection);
    }

    private static File file(ComparisonSource source) {
        return (File) source.getPropertyValue(CSPropertyReadableLocation.getInstance());
    }

    private static boolean isFolder(ComparisonSource source) {
        return source.hasProperty(CSPropertyComparisonCollection.getInstance());
    }

    /** A file by its file's name, a folder (a collection of files) by its own name. */
    private static String name(ComparisonSource source) {
        return isFolder(source) ? String.valueOf(source.getPropertyValue(CSPropertyName.getInstance())) : file(source).getName();
    }

    /** A file's text; a folder's files, one name a line, marked against the other folder's files. */
    private static JTextArea text(ComparisonSource source, ComparisonSource other) {
        String content;
        try {
            if (isFolder(source)) {
                Map<String, ComparisonSource> others = files(other);
                StringBuilder lines = new StringBuilder();
                for (Map.Entry<String, ComparisonSource> file : files(source).entrySet()) {
                    ComparisonSource partner = others.get(file.getKey());
                    lines.append(file.getKey()).append(partner == null ? "   (only on this side)"
                        : BinaryComparison.compareContents(file.getValue(), partner) ? "" : "   (contents differ)").append('\n');
                }
                content = lines.toString();
            } else {
                content = new String(Files.readAllBytes(file(source).toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            content = e.getMessage();
        }
        JTextArea area = new JTextArea(content);
        area.setEditable(false);
        return area;
    }

    /** A folder's files (those of its sub-folders too), by their paths in the folder. */
    private static Map<String, ComparisonSource> files(ComparisonSource folder) {
        return (folder.getPropertyValue(CSPropertyComparisonCollection.getInstance(),
            new ComparisonSourcePropertyInfo[] {new CSPInfoIncludeSubFolders(true), new CSPInfoIncludeRelativeFrom("")})).getSources();
    }
}
