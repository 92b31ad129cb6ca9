package com.mathworks.toolbox.reqmgt;

import com.mathworks.jmi.MatlabException;

import java.beans.PropertyChangeListener;
import java.io.IOException;

/**RequirementBrowser interface
 * This interface defines all requirements browsers.*/
public interface ReqProjectViewerInterface {
    /* User/other function interface methods.    */

    /**Sets the currently selected file.
     * @param fileName the file to load
     * @throws MatlabException if an error occurs in communicating with MATLAB
     * @throws InterruptedException if MATLAB is interrupted
     * @throws IllegalArgumentException if the file is not valid
     */
    public void setFile(String fileName) throws MatlabException, InterruptedException,
        IllegalArgumentException;

    /** Gets the currently selected file.
     * 
     * @return The currently selected file
     */
    public String getFile();

    /**Synchronizes Requirements Browser to the currently selected file.
     * @throws MatlabException if an error occurs in communicating with MATLAB
     */
    public void synchronize() throws MatlabException;

    /** Displays the file pointed to by selected Requirements Browser item.
     * @throws InterruptedException if MATLAB is interrupted
     * @throws MatlabException if an error occurs in communicating with MATLAB
     * @throws IOException
     */
    public void viewRequirement() throws InterruptedException, MatlabException, IOException;

    /** Opens and highlights the MATLAB-based item selected in Requirements Browser.
     * @throws InterruptedException if MATLAB is interrupted
     * @throws MatlabException if an error occurs in communicating with MATLAB
     */
    public void viewBlock() throws InterruptedException, MatlabException;

    /** Sets the view property of Requirements Browser. View can be set to view all items
     * within a hierarchy, or only those related to requirements.
     * @param viewAll Set to true to view all items, or false to view only those items
     * linked to requirements.
     */
    public void setView(boolean viewAll);

    /** Gets the view property of Requirements Browser.
     * @return <CODE>true</CODE> if all items are being viewed or <CODE>false</CODE> if only those items
     * related to requirements are being viewed.
     */
    public boolean getView();

    /** Adds a listener for changes to the properties of the Requirements Browser.
     * @param listener The listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /** Removes a listener from the Requirements Browser.
     * @param listener The listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /** User/ui event handler method calls.*/
    public void addRequirement() throws Exception;

    /** User/ui event handler method calls.*/
    public void editRequirement() throws Exception;

    /** User/ui event handler method calls.*/
    public void deleteRequirement() throws Exception;
}
