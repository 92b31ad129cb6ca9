package com.mathworks.cmlink.util.history;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the host's source-control link library (not in any part): the repository paths used
 * before, most recent first, per source-control system, for this session.
 */
public final class RepositoryPathHistoryProvider {

    private static final RepositoryPathHistoryProvider INSTANCE = new RepositoryPathHistoryProvider();
    private static final int MAX_PATHS = 10;

    private final Map<String, History> fHistories = new HashMap<>();

    private RepositoryPathHistoryProvider() {
    }

    public static RepositoryPathHistoryProvider getInstance() {
        return INSTANCE;
    }

    public synchronized History getHistory(String shortSystemName) {
        return fHistories.computeIfAbsent(String.valueOf(shortSystemName), k -> new History());
    }

    /** The paths of one system. */
    public static final class History {
        private final List<String> fPaths = new ArrayList<>();

        public synchronized void addPath(String path) {
            fPaths.remove(path);
            fPaths.add(0, path);
            while (fPaths.size() > MAX_PATHS) {
                fPaths.remove(fPaths.size() - 1);
            }
        }

        public synchronized List<String> getPaths() {
            return new ArrayList<>(fPaths);
        }
    }
}
