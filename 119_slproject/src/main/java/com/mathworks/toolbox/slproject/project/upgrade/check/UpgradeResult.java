package com.mathworks.toolbox.slproject.project.upgrade.check;

import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.io.File;
import java.util.Collection;

/**
 * Read-only results keyed by file and check. UpgradeResultBuilder's implementation returns empty
 * collections for unknown files, null for unknown pairs, and the original file when no upgraded
 * file was set.
 */
public interface UpgradeResult {
    /**
     * @return files involved in upgrade
     */
    Collection<File> getFiles();
    /**
     * @param file upgraded file
     * @return all the checks on file
     */
    Collection<Check> getChecks(File file);

    /**
     * @param file upgraded file
     * @return all the final actions on file
     */
    Collection<? extends FinalAction<?>> getFinalActions(File file);

    /**
     * @param file upgraded file
     * @return get upgradedFile file that has changes from upgrade operation
     */
    File getUpgradedFile(File file);

    /**
     * @param file upgraded file
     * @param check check on upgraded files
     * @return result of the check
     */
    Result<Result.OfCheck> getResult(File file, Check check);

    /**
     * @param file upgraded file
     * @param check fixable check on upgraded file
     * @return result of check that was fixed
     */
    Result<Result.OfFix> getFixResult(File file, Check check);

    /**
     * @param file upgraded file
     * @param check fixable check on upgraded file
     * @return result of fixed results
     */
    Result<Result.OfCheck> getFinalResult(File file, Check check);

    /**
     * @param file upgraded file
     * @param finalAction action on upgraded file
     * @return result of final action
     */
    <T extends FinalAction<?>> Result<Result.OfFinalAction> getFinalActionResult(File file, T finalAction);
}
