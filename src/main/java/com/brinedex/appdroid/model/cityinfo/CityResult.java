/*
 * Pairs an error value with the single CityData of one city lookup response.
 */
package com.brinedex.appdroid.model.cityinfo;

public class CityResult {
    public String error;
    public CityData data;
}
