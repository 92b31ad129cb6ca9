package com.mathworks.help.helpui.releasenotes;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.releasenotes.ReleaseNote;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteAttribute;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteRequest;
import com.mathworks.helpsearch.releasenotes.ReleaseNoteResults;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Finds the release note that matches the given id and returns all the notes
 * of that note's doc set and release.
 */
public class IdReleaseNotesRequestBuilder extends ReleaseNoteFilter {
    /**
     * May be null, in which case the id lookup is not narrowed to a doc set.
     */
    private final DocSetItem fDocSetItem;
    private final String fId;

    IdReleaseNotesRequestBuilder(DocConfig docConfig, DocSetItem docSetItem, String id) {
        super(docConfig);
        fDocSetItem = docSetItem;
        fId = id;
    }

    /**
     * Looks up the release note with the id and retrieves all release notes of the same
     * doc set and release.
     *
     * @return the results for the release of the matching note
     * @throws java.io.IOException if the release notes cannot be retrieved
     * @throws IllegalArgumentException if there is no release note with the given id
     */
    @Override
    public ReleaseNoteResults getReleaseNoteResults() throws IOException {
        ReleaseNoteRequest request = new ReleaseNoteRequest();
        // The first request matches by id only, optionally narrowed to the given doc set.
        request.setAttribute(ReleaseNoteAttribute.ID, new String[] {fId});
        if (fDocSetItem != null) {
            request.setDocSetItem(fDocSetItem);
        }
        ReleaseNoteResults results = getReleaseNotesForRequest(request);
        List<? extends ReleaseNote> releaseNotes = results.getReleaseNotes();
        // An unknown id raises IllegalArgumentException instead of returning empty results.
        if (releaseNotes.isEmpty()) {
            throw new IllegalArgumentException("Invalid release note ID: " + fId);
        }

        // The ID search only determines the release range; the returned results
        // are not restricted to the notes found by the ID search.
        ReleaseNote useForReleaseRange = releaseNotes.get(0);
        // If several notes match, only the first one's doc set and release are used.
        ReleaseNoteRequest fullRequest = getFullRequestForNote(useForReleaseRange);
        return getReleaseNotesForRequest(fullRequest);
    }

    private static ReleaseNoteRequest getFullRequestForNote(ReleaseNote releaseNote) {
        ReleaseNoteRequest request = new ReleaseNoteRequest();
        // The second request uses the found note's doc set rather than fDocSetItem, and carries no
        // id filter.
        request.setDocSetItem(releaseNote.getDocSetItem());
        request.setReleases(new String[] { releaseNote.getRelease() });
        return request;
    }

    @Override
    public Map<String, String> getFilterParams(ReleaseNoteResults results) {
        // The TreeSet orders releases as strings, so start and end are the lexicographic minimum
        // and maximum.
        SortedSet<String> releases = new TreeSet<String>();
        for (ReleaseNote releaseNote : results.getReleaseNotes()) {
            releases.add(releaseNote.getRelease());
        }

        if (!releases.isEmpty()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("startrelease", releases.first());
            map.put("endrelease", releases.last());
            return map;
        }
        else {
            // This is an immutable empty map when there are no notes.
            return Collections.emptyMap();
        }
    }
}
