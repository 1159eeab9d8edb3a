/*
 * Wraps one public IndexBannerItem, which stays null until a caller assigns it.
 */
package com.brinedex.appdroid.model.teacherfollowed;

import com.brinedex.appdroid.model.index.IndexBannerItem;

public class TeacherFollowedExtra {

    public IndexBannerItem banner;

}
