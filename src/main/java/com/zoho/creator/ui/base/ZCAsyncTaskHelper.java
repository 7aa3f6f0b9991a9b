/*
 * A marker interface with no methods; ZCAsyncTask implements it and passes itself to extended
 * invokers.
 */
package com.zoho.creator.ui.base;

public interface ZCAsyncTaskHelper {
}
