// Stand-in for the chat-share SDK of another host program (not this project's code): a picture
// to share, given by its file.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
