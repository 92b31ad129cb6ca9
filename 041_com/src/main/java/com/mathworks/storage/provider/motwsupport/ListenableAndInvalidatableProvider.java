/*
 * Joins the provider contract with listener registration and cache operations in one type.
 */
package com.mathworks.storage.provider.motwsupport;

import com.mathworks.storage.provider.Provider;

public interface ListenableAndInvalidatableProvider extends Provider, ListenableAndInvalidatable
{
}
