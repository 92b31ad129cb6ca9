package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;

import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): the values of a creator's
   inputs as a form edits them, telling its listeners of each change. */
public interface InputDataModel {

    interface Listener {
        void dataChanged(InputData<?> data, Object value);
    }

    <T> void setInformation(InputData<T> key, T value);

    <T> T getInformation(InputData<T> key);

    Collection<InputData> getKeys();

    void addListener(Listener listener);
}
