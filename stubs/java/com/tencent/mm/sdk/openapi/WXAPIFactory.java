// Stand-in for the chat-share SDK of another host program (not this project's code). The link it
// makes takes every request, writes it to the log and says it was sent; it reports API level
// 0x22000001 (timeline sharing supported).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x22000001;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req == null) {
                    return false;
                }
                StringBuilder sb = new StringBuilder("sendReq transaction=").append(req.transaction);
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    sb.append(" scene=").append(send.scene);
                    if (send.message != null) {
                        sb.append(" description=").append(send.message.description);
                        sb.append(" thumb=").append(send.message.thumbData != null ? send.message.thumbData.length : 0);
                        if (send.message.mediaObject instanceof WXImageObject) {
                            sb.append(" image=").append(((WXImageObject) send.message.mediaObject).imagePath);
                        }
                    }
                }
                Log.i(TAG, sb.toString());
                return true;
            }
        };
    }
}
