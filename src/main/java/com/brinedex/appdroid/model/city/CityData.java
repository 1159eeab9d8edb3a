/*
 * Holds two CityInfo lists, topCitys and citys, which nothing here links or deduplicates.
 */
package com.brinedex.appdroid.model.city;

import java.util.ArrayList;

public class CityData {
    public ArrayList<CityInfo> topCitys;
    public ArrayList<CityInfo> citys;
}
