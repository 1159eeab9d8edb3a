/*
 * Pairs an error value with the CityData of one city-list response.
 */
package com.brinedex.appdroid.model.city;

public class CityResult {
    public String error;
    public CityData data;
}
