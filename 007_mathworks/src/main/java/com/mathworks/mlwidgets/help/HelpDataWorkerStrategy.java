/*
 * Hooks run before and after populating data, which is reported to an observer.
 */
package com.mathworks.mlwidgets.help;

interface HelpDataWorkerStrategy<T> {
    void beforePopulateEdt();
    void populate(HelpDataObserver<T> observer);
    void afterPopulateEdt(T data);
}
