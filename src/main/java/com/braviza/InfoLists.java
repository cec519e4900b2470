/*
 * Holds one info entry's title and content strings, filled from JSON.
 */
package com.braviza;

public class InfoLists {

    public String title;
    public String content;
}
