package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): a revision of a file in the repository. */
public interface Revision extends Comparable<Revision> {
    String getStringRepresentation();

    /** Revision numbers compare as numbers; other representations (commit names) as text. */
    @Override
    default int compareTo(Revision other) {
        String mine = getStringRepresentation();
        String theirs = other.getStringRepresentation();
        if (mine.matches("\\d+") && theirs.matches("\\d+")) {
            return new java.math.BigInteger(mine).compareTo(new java.math.BigInteger(theirs));
        }
        return mine.compareTo(theirs);
    }
}
