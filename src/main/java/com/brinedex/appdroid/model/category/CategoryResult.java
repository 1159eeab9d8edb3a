/*
 * Pairs an error value with a list of CategorySummaryDataItem groups.
 */
package com.brinedex.appdroid.model.category;

import java.util.ArrayList;

public class CategoryResult {
    public String error;
    public ArrayList<CategorySummaryDataItem> data;
}
