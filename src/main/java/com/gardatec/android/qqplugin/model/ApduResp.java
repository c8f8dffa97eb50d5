/*
 * Holds two lists of ISO 7816 responses, normal and error replies; toString prints empty text for
 * a null list.
 */
package com.gardatec.android.qqplugin.model;

import com.gardatec.android.qqplugin.nfc.Iso7816;

import java.util.List;

public class ApduResp
{
	public List<Iso7816.Response> rapdus;
	public List<Iso7816.Response> errorRapdus;
	
	@Override
	public String toString() {
		return "ApduResp [rapdus=" + (rapdus != null ? rapdus : "")
				+ ", errorRapdus=" + (errorRapdus != null ? errorRapdus : "") + "]";
	}
}
