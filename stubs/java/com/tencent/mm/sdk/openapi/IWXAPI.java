// Stand-in for the chat-share SDK of another host program (not this project's code): the link to
// that program.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    /** Hands the request over; true means it was sent, not that the user finished sharing. */
    boolean sendReq(BaseReq req);
}
