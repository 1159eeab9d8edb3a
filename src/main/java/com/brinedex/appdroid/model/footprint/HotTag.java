/*
 * Plain holder with no behaviour; other stays null until assigned, so readers must check it before
 * iterating.
 */
package com.brinedex.appdroid.model.footprint;

import java.util.ArrayList;

/**
 * Hot tags of the discover page: the first tag and the others.
 */
public class HotTag {
    public HotTagItem first;
    public ArrayList<HotTagItem> other;
}
