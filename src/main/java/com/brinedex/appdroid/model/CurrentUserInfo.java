/*
 * Plain public-field holder for a user's version string, image URL, name and ID.
 */
package com.brinedex.appdroid.model;

public class CurrentUserInfo {
   public String version ;
   public String headImgUrl;
   public  String userName;
   public  String userID;
}
