/*
 * Holds a like count and a liked flag as Strings, plus a list of User entries.
 */
package com.brinedex.appdroid.model.footprint;

import java.util.ArrayList;

public class Likes {
    public String count;
    public String liked;
    public ArrayList<User> user;
}
