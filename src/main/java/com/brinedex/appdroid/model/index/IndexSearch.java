/*
 * Carries only the placeholder text for the search box.
 */
package com.brinedex.appdroid.model.index;

public class IndexSearch {
    public String placeholder;
}
