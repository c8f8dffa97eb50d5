/*
 * ApduBytes subtype holding a tag's identifier bytes as the caller passes them.
 */
package com.gardatec.android.qqplugin.nfc;

public final class TagIdBytes extends ApduBytes {
    public TagIdBytes(byte... tagId) {
        super(tagId);
    }
}
