/*
 * Keeps per-file data-marshalling switches as entries in one string list that the Configuration
 * holds under "param.function.data". Each entry is the file name with a flag suffix joined
 * straight onto it. Each of the four flags has an enable, disable and query method, and all of
 * them go through shared helpers. getData reads the list, findIfFlagExists looks for the exact
 * joined entry, and setData writes the list back with duplicates dropped. Enabling adds the entry
 * only when it is absent and disabling removes it only when it is present, so repeated calls leave
 * the stored list the same.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.util.ArrayList;
import java.util.List;

public class DataMarshallingHandler implements DataMarshallingOptions {
    /**
     * The suffix is joined to the file name with no separator, so file "a.m" and this flag are
     * stored as the single entry "a.m-convertDateToString".
     */
    private static String CONVERT_DATE_TO_STRING = "-convertDateToString";
    private static String REPLACE_BLANK_WITH_NAN = "-replaceBlankWithNaN";
    private static String REPLACE_NAN_WITH_BLANK = "-replaceNaNWithBlank";
    private static String CONVERT_NUMERIC_TO_DATE = "-convertNumericToDate";

    @Override
    public void enableConvertDateToString(final Configuration config, final String fileName) {
        enableFlag(config, fileName, CONVERT_DATE_TO_STRING);
    }

    @Override
    public void disableConvertDateToString(final Configuration config, final String fileName) {
        disableFlag(config, fileName, CONVERT_DATE_TO_STRING);
    }

    @Override
    public boolean isConvertDateToStringEnabled(final Configuration config, final String fileName) {
        final List<String> data = getData(config);
        return findIfFlagExists(fileName, data, CONVERT_DATE_TO_STRING);
    }

    @Override
    public void enableReplaceBlankWithNan(final Configuration config, final String fileName) {
        enableFlag(config, fileName, REPLACE_BLANK_WITH_NAN);
    }

    @Override
    public void disableReplaceBlankWithNan(final Configuration config, final String fileName) {
        disableFlag(config, fileName, REPLACE_BLANK_WITH_NAN);
    }

    @Override
    public boolean isReplaceBlankWithNanEnabled(final Configuration config, final String fileName) {
        final List<String> data = getData(config);
        return findIfFlagExists(fileName, data, REPLACE_BLANK_WITH_NAN);
    }

    @Override
    public void enableConvertNumericToDate(final Configuration config, final String fileName) {
        enableFlag(config, fileName, CONVERT_NUMERIC_TO_DATE);
    }

    @Override
    public void disableConvertNumericToDate(final Configuration config, final String fileName) {
        disableFlag(config, fileName, CONVERT_NUMERIC_TO_DATE);

    }

    @Override
    public boolean isConvertNumericToDateEnabled(final Configuration config, final String fileName) {
        final List<String> data = getData(config);
        return findIfFlagExists(fileName, data, CONVERT_NUMERIC_TO_DATE);
    }

    @Override
    public void enableReplaceNanWithBlank(final Configuration config, final String fileName) {
        enableFlag(config, fileName, REPLACE_NAN_WITH_BLANK);
    }

    @Override
    public void disableReplaceNanWithBlank(final Configuration config, final String fileName) {
        disableFlag(config, fileName, REPLACE_NAN_WITH_BLANK);
    }

    @Override
    public boolean isReplaceNanWithBlankEnabled(final Configuration config, final String fileName) {
        final List<String> data = getData(config);
        return findIfFlagExists(fileName, data, REPLACE_NAN_WITH_BLANK);
    }

    /**
     * Both branches add the entry only when no exact match exists, because a search of an empty
     * list would also find nothing. For example, with the list ["a.m-replaceBlankWithNaN"],
     * enabling date-to-string for "a.m" appends "a.m-convertDateToString" and writes back both
     * entries.
     */
    private void enableFlag(final Configuration config, final String fileName, final String flag) {
        final List<String> data = getData(config);
        if(data.isEmpty()) {
            setDataMarshallingFlag(config, fileName, data, flag);
        }
        else {
            boolean foundFlag = findIfFlagExists(fileName, data, flag);
            if(!foundFlag) {
                setDataMarshallingFlag(config, fileName, data, flag);
            }
        }
    }

    /**
     * If the list is empty or has no matching entry, nothing is removed and the configuration is
     * not written back.
     */
    private void disableFlag(final Configuration config, final String fileName, final String flag) {
        final List<String> data = getData(config);
        if(!data.isEmpty()) {
            final boolean foundFlag = findIfFlagExists(fileName, data, flag);
            if(foundFlag) {
                // List.remove(Object) drops the first element equal to the joined string, and
                // setData then stores the rest.
                data.remove(fileName + flag);
                setData(config, data);
            }

        }
    }

    /**
     * The entry is appended to the list that getData returned, and the whole list is then stored
     * through setData.
     */
    private void setDataMarshallingFlag(final Configuration config,
            final String fileName, final List<String> data, final String flag) {
        data.add(fileName + flag);
        setData(config, data);
    }

    /**
     * Matches only an entry equal to fileName+flag.
     */
    private boolean findIfFlagExists(final String fileName, final List<String> data,
            final String flag) {
        // The match uses String.equals, so it is exact and case-sensitive:
        // "A.m-convertNumericToDate" does not match the file name "a.m".
        for(String str: data) {
            if(str.equals(fileName + flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getData and setData use the same parameter key, so every flag for every file shares one
     * list.
     */
    private List<String> getData(Configuration config) {
        return config.getParamAsStringList("param.function.data");
    }

    private void setData(Configuration config, List<String> data) {
        // Entries keep the order in which they first appear and later repeats are skipped, so [x,
        // y, x] is stored as [x, y].
        List<String> finalList = new ArrayList<String>();
        for(String str: data) {
            if(!finalList.contains(str)) {
                finalList.add(str);
            }
        }
        config.setParamAsStringList("param.function.data", finalList);
    }
}
