package com.gardatec.android.qqplugin.nfc;

import android.nfc.tech.IsoDep;

/**
 * The card-path names for an APDU response and an open IsoDep tag.
 */
public final class Iso7816 {

	private Iso7816() {
	}

	/**
	 * An R-APDU. toString gives the hex of the whole response, status word included, while
	 * getBytes gives the data only (empty unless the status is OK).
	 */
	public static class Response extends ApduResponse {

		public Response(byte[] bytes) {
			super(bytes);
		}

		/**
		 * SW 9000 or 61XX.
		 */
		public boolean isOkey() {
			return hasMoreData();
		}

		/**
		 * SW 6F00, which the transport also gives when the card has left.
		 */
		public boolean isUnKnow() {
			return isCardError();
		}

		/**
		 * SW 6A83, no such record.
		 */
		public boolean isNotFound() {
			return isRecordNotFound();
		}

		@Override
		public String toString() {
			return toHex();
		}
	}

	/**
	 * An IsoDep tag whose commands answer with Response.
	 */
	public static class StdTag extends IsoDepCard {

		public StdTag(IsoDep isoDep) {
			super(isoDep);
		}

		@Override
		public Response readRecord(int sfi, int index) {
			return new Response(super.readRecord(sfi, index).bytes);
		}

		/**
		 * Reads record index of the 23-byte transaction file (P2 D4, Le 17); sfi is not used.
		 */
		public Response readRecordForTong(int sfi, int index) {
			return new Response(readLog(sfi, index).bytes);
		}

		@Override
		public Response sendHex(String hex) {
			return new Response(super.sendHex(hex).bytes);
		}
	}
}
