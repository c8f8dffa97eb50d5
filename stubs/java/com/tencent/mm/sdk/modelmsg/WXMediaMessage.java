// Stand-in for the chat-share SDK of another host program (not this project's code): a message
// to share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
