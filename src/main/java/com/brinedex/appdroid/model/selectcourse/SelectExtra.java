/*
 * Holds a single description string, desc, which starts null.
 */
package com.brinedex.appdroid.model.selectcourse;

public class SelectExtra {
    /**
     * 描述
     */
    public String desc;
}
