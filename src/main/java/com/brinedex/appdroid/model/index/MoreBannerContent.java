/*
 * One content entry inside a banner section: image references, title and link.
 */
package com.brinedex.appdroid.model.index;

public class MoreBannerContent {
   public String img ;
   public String img_md5 ;
   public String img_dl ;
   public String title ;
   public Link link ;
}
