/*
 * Searches the contents of text files line by line for the controller's search term and records
 * each match with its line number. Only existing files accepted by SearchableTextFilePredicate
 * reach search, and the reader is chosen from READERS by file extension. The term and its compiled
 * pattern are kept in atomic references and replaced on each parameter change. An empty term,
 * which is also the initial state, makes every search return null without opening the file.
 */
package com.mathworks.toolbox.slproject.project.searching.searchers;

import com.mathworks.toolbox.cmlinkutils.file.FileExistsPredicateDecorator;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchStringUtil;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.TextFileMatchLocation;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.TextFileSubstringSearchDataMatch;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.searching.SearchableTextFilePredicate;
import com.mathworks.toolbox.slproject.project.searching.filereaders.FileReaderFactory;
import com.mathworks.toolbox.slproject.project.searching.filereaders.MatlabFileReaderFactory;
import com.mathworks.toolbox.slproject.project.searching.filereaders.TextFileReaderFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class TextFileSearcherFacet extends AbstractSearcherFacet<File, SearchData<File>, String, ProjectException> {
    private final AtomicReference<String> fSearchTerm = new AtomicReference<String>("");
	/**
	 * Null until the first parameter change; the empty-term check in search keeps it from being
	 * used before then.
	 */
	private final AtomicReference<Pattern> fSearchPattern = new AtomicReference<Pattern>(null);
    /**
     * Order matters: the MATLAB reader factory is tried before the plain text one.
     */
    private static final Collection<FileReaderFactory> READERS =
            Arrays.<FileReaderFactory>asList(new MatlabFileReaderFactory(), new TextFileReaderFactory());

    public TextFileSearcherFacet(FacetController<String> controller, ProjectManager manager) {
        super(controller, new FileExistsPredicateDecorator(new SearchableTextFilePredicate(manager.getFileStatusCache(), READERS)));
    }

    @Override
    protected void parameterChangedNotification(String parameter) {
        fSearchTerm.set(parameter);
		fSearchPattern.set(SearchStringUtil.compileRegexPattern(parameter));
    }

    @Override
    protected SearchData<File> search(File target) {
        if (fSearchTerm.get().isEmpty()) {
            return null;
        }
        // Takes the extension after the last dot of the name; for example, "model.m" gives "m" and
        // a name without a dot gives "".
        String extension = FilenameUtils.getExtension(target.toString());
        // The first factory that lists the extension reads the file; an extension no factory lists
        // yields null.
        for (FileReaderFactory factory : READERS) {
            if (factory.getExtensions().contains(extension)) {
                return createSearchData(target, factory);
            }
        }
        return null;
    }

    private SearchData<File> createSearchData(File target, FileReaderFactory factory) {
        BasicSearchData data = new BasicSearchData(target);
        // try-with-resources closes the scanner, and with it the reader, even if matching stops
        // partway.
        try (Scanner scanner = new Scanner(factory.createReader(target))) {
            addMatchData(scanner, data);
        } catch (IOException e) {
            return null;
        }
        // A file with no matches gives null, so only files with hits become results.
        return (data.getMatchData().isEmpty() ? null : data);
    }

    private void addMatchData(Scanner scanner, BasicSearchData data) {
        // Line numbers count from 1, because the counter is incremented before each line is read.
        int lineNumber = 0;
        while (scanner.hasNextLine()) {
            lineNumber++;
            String nextLine = scanner.nextLine();
            Matcher matcher = fSearchPattern.get().matcher(nextLine);
            // Every match on a line is recorded, not just the first. With a pattern matching "ab",
            // the line "abxab" yields matches at 0 to 2 and 3 to 5, both on the same line.
            while (matcher.find()) {
                data.addMatch(
                        new TextFileSubstringSearchDataMatch(nextLine, matcher.group(), matcher.start(), matcher.end()),
                        new TextFileMatchLocation(lineNumber)
                );
            }
        }
    }

    /**
     * Returns the raw search term, whereas the file-name facet describes its filter.
     */
    public String getDescription() {
        return fSearchTerm.get();
    }
}
