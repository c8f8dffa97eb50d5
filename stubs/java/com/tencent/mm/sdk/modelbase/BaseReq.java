// Stand-in for the chat-share SDK of another host program (not this project's code): a request
// sent to that program.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
