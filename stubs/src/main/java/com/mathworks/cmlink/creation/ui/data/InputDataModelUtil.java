package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

/* Stand-in for the host's source-control link library (not in any part): whether a model still has
   an input with no value (none, an empty text or an empty secret). */
public final class InputDataModelUtil {

    private InputDataModelUtil() {
    }

    @SuppressWarnings("unchecked")
    public static boolean hasEmptyData(final InputDataModel model) {
        for (final InputData key : model.getKeys()) {
            final Object value = model.getInformation(key);
            if (value == null
                    || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                    || (value instanceof char[] && ((char[]) value).length == 0)) {
                return true;
            }
        }
        return false;
    }
}
