/*
 * Four page identifiers, PAGE_ONE to PAGE_FOUR, in declaration order.
 */
package com.ixrabex.android.fragments;

public enum Page {

    PAGE_ONE,
    PAGE_TWO,
    PAGE_THREE,
    PAGE_FOUR,
}
