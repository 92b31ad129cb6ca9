/*
 * Returns a text template of the conflict marker layout, with the angle brackets written as entity
 * text rather than literal characters.
 */
package com.mathworks.toolbox.cmlinkutils.file.diffreader.detection;

public class ConflictMarkerForm
{
    public static String getForm()
    {
        return "    &lt&lt&lt&lt&lt&lt&lt [\"mine\" file descriptor]\n" +
            "    [\"mine\" file content]\n" +
            "    =======\n" +
            "    [\"theirs\" file content]\n" +
            "    &gt&gt&gt&gt&gt&gt&gt [\"theirs\" file descriptor]";
    }
}
