/*
 * Plain holder for a payment result: a status, a title, four subtitle strings, a ShareInfo object
 * and an is_full flag, with no methods.
 */
package com.brinedex.appdroid.model.payresult;

import com.brinedex.appdroid.model.teacherinfo.ShareInfo;

public class PayResultData{
	public String status;
	public String title;
	public String subtitle_1;
	public String subtitle_2;
	public String subtitle_3;
	public String subtitle_4;
	public ShareInfo share_info;
	public boolean is_full;
}
