package com.mathworks.cmlink.creation.api;

/* Stand-in for the host's source-control link library (not in any part): one piece of information a
   repository creator asks for (its name, shown as the field's label, and the type of its value). */
public interface InputData<T> {

    String getName();

    Class<T> getType();
}
