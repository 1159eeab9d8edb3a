/*
 * Keeps the server address, the session values and the located-city state in static fields, and
 * turns a path plus query pairs into a full request URL. The setters only overwrite fields, and
 * buildUrl reads them at each call, so a URL built before a setter runs keeps the old values. The
 * session strings start empty, and an empty one is left out of the query, so nothing has to be set
 * before the first call.
 */
package com.brinedex.appdroid.tools;

import com.brinedex.appdroid.model.CurrentUserInfo;
import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.brinedex.appdroid.model.appversion.VersionData;
import com.brinedex.appdroid.model.cityinfo.CityData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The API server address, the session and the city state that every screen shares, and the
 * builders of request URLs.
 * A request URL is baseUrl + path, then a query string of the caller's key/value pairs followed
 * by the session values that are set and that the caller did not pass itself:
 * access_token, version, device_id, user_id, adcode, lat and lng.
 */
public class ApiUrls {
    public static String baseUrl = "http://api.example/";
    /**
     * Where the SMS code is requested. It is built from baseUrl once, so whoever changes baseUrl
     * sets this again.
     */
    public static String validateCodeUrl = baseUrl + "member/cellphonesignincode";

    public static CurrentUserInfo cachedUser;
    public static VersionData startupInfo;

    /** The city the app works in. */
    public static CityData cityData;
    /** The city the device was located in; isReal is true once a location fix was checked. */
    public static CityData currentLocation;
    /** The located city's name as the location service gives it. */
    public static String currentCity;
    public static String currentAddress;
    public static ArrayList<AddressItem> addressList;
    /** Footprint type to its display name. */
    public static HashMap<String, String> footTypeNames = new HashMap<>();

    /**
     * Session values that buildUrl reads; "" means unset and keeps that parameter out of the
     * query.
     */
    private static String version = "";
    private static String token = "";
    private static String deviceId = "";
    private static String userId = "";
    private static String cityId = "";
    private static String latitude = "";
    private static String longitude = "";

    public static void initSession(String appVersion, String accessToken) {
        version = appVersion;
        token = accessToken;
    }

    public static void saveSession(String device, String accessToken) {
        deviceId = device;
        token = accessToken;
    }

    public static void setClientInfo(String device, String user) {
        deviceId = device;
        userId = user;
    }

    public static void setLocation(String lat, String lon) {
        latitude = lat;
        longitude = lon;
    }

    /** The city id is the city's adcode. */
    public static void setCityId(String id) {
        cityId = id;
    }

    public static String getCityId() {
        return cityId;
    }

    /**
     * keyValues holds key, value, key, value...; a null value is sent as an empty one. A path's
     * leading "/" is dropped, as baseUrl ends in one.
     */
    public static String buildUrl(String path, String... keyValues) {
        Map<String, String> query = new LinkedHashMap<>();
        // Stepping by two while a full pair remains drops a trailing key that has no value. A key
        // given twice keeps the position of its first entry but takes its last value, as
        // LinkedHashMap does on re-insert.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            query.put(keyValues[i], keyValues[i + 1]);
        }
        // Session values go in after the caller's pairs, so a caller's own value for the same key
        // wins; e.g. buildUrl("a", "lat", "1") while latitude is "30" gives lat=1 and no second
        // lat.
        putSession(query, "access_token", token);
        putSession(query, "version", version);
        putSession(query, "device_id", deviceId);
        putSession(query, "user_id", userId);
        putSession(query, "adcode", cityId);
        putSession(query, "lat", latitude);
        putSession(query, "lng", longitude);
        StringBuilder url = new StringBuilder(baseUrl).append(path.startsWith("/") ? path.substring(1) : path);
        char separator = '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // Keys and values are form-encoded in UTF-8, so a space becomes '+' and '&' becomes
            // %26; e.g. key "q" with value "a b" is appended as "?q=a+b".
            url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static void putSession(Map<String, String> query, String key, String value) {
        if (value != null && value.length() > 0 && !query.containsKey(key)) {
            query.put(key, value);
        }
    }

    private static String encode(String text) {
        try {
            // A null value becomes an empty one, which yields "key=" in the query.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            return text;
        }
    }
}
