package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): what an adapter can do. */
public enum AdapterSupportedFeature {
    FOLDERS_NOT_STORED,
    CUSTOM_COMMIT_COMMENT_DIALOG,
    FOLDERS_VERSIONED,
    ALTERNATE_UPDATE,
    GET_REVISION,
    LATEST_REVISION,
    LOCK,
    SINGLE_FILE_COMMITS_NOT_POSSIBLE,
    EXPORT,
    LIST_REVISIONS,
    GET_CONFLICT_REVISION
}
