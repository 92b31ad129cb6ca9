package com.mathworks.cmlink.creation.api;

/* Stand-in for the host's source-control link library (not in any part): the pieces of information
   that repository creators share. */
public final class CommonInputData<T> implements InputData<T> {

    public static final InputData<String> REPOSITORY_NAME = new CommonInputData<>("Repository name", String.class);
    public static final InputData<String> DESCRIPTION = new CommonInputData<>("Description", String.class);
    public static final InputData<String> USER_NAME = new CommonInputData<>("User name", String.class);
    public static final InputData<char[]> PERSONAL_ACCESS_TOKEN = new CommonInputData<>("Personal access token", char[].class);

    private final String fName;
    private final Class<T> fType;

    private CommonInputData(final String name, final Class<T> type) {
        fName = name;
        fType = type;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public Class<T> getType() {
        return fType;
    }

    @Override
    public String toString() {
        return fName;
    }
}
