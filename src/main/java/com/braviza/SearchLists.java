/*
 * Plain holder pairing a row title with its container number.
 */
package com.braviza;

public class SearchLists {
    public int container;
    public String title;
}
