/*
 * Builds one WeChat web-page message with title, description and an optional thumbnail, and sends
 * it through a new API object on each call. sendReq only hands the request over; the outcome is
 * not returned here.
 */
package com.brinedex.appdroid.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Web page sharing through the WeChat open SDK. The result comes back to the app's WeChat entry
 * activity, which posts ShareResultEvent / ShareErrorEvent.
 */
public class WeChatUtils {

    /**
     * scene is the SDK's own value: 0 chat session, 1 timeline, 2 favourites. A thumbnail is
     * attached only when it is a local "file://" image.
     */
    public static void shareWebPage(Activity activity, String url, String title, String description, String thumb, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = description;
        if (thumb != null && thumb.startsWith("file://")) {
            Bitmap bitmap = BitmapFactory.decodeFile(thumb.substring("file://".length()));
            if (bitmap != null) {
                // The thumbnail is forced to 150x150 without keeping its aspect ratio.
                msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request as its transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
