/*
 * Supplies the current date through an interface, so the time source can be swapped.
 */
package com.mathworks.storage.provider;

import java.util.Date;

public interface Clock
{
    Date getCurrentDate();
}
