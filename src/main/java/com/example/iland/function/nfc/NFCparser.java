/*
 * Turns an NFC discovery intent into a map that holds the tag's record URL under "TrueUrl" and its
 * id as uppercase hex under "StrUID". Only NDEF_DISCOVERED and TAG_DISCOVERED actions are read;
 * for any other action, parseNFC returns the mReturnMap field, which stays null on a fresh parser.
 * Each record builds a new map, so the last record of the last message decides the result.
 */
package com.example.iland.function.nfc;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.HashMap;

public class NFCparser {

	/**
	 * Replaced, not merged, by every parsed record; it is null until a record is parsed.
	 */
	private HashMap<String, String> mReturnMap;

	/**********************************
	 * 收到的NFC解析
	 **********************************/
	public HashMap<String, String> parseNFC(Intent intent) {

		Log.d("解析NFC", "正在解析NFC");
		String action = intent.getAction();

		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] byteID = tag.getId();
			String strTagID = ByteArrayToHexString(byteID);

			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] message = null;

			// Without NDEF messages, a single empty record of unknown type is parsed, so the tag
			// id is still returned.
			if (rawMsgs != null) {
				message = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					message[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				// Unknown tag type
				byte[] empty = new byte[] {};
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				message = new NdefMessage[] { msg };
			}

			// A message with no records adds nothing, and if no record is parsed at all the result
			// stays null.
			for (int i = 0; i < message.length; i++) {
				for (int j = 0; j < message[i].getRecords().length; j++) {
					parseAbsoluteUriRecord(message[i].getRecords()[j], strTagID);
				}
			}
		}
		return mReturnMap;
	}

	/**********************************
	 * 解析记录中的URL和UID
	 **********************************/
	private void parseAbsoluteUriRecord(NdefRecord record, String strUID) {
		mReturnMap = new HashMap<String, String>();

		byte[] payload = record.getPayload();
		String strUri = new String(payload, Charset.forName("UTF-8"));
		// 解析Uri
		Uri uri = Uri.parse(strUri.trim());
		// 解析数据
		String trueUrl = uri.toString();
		if (trueUrl.indexOf("http://") < 0 && trueUrl.indexOf("https://") < 0) {
			trueUrl = "http://" + trueUrl;
		}

		mReturnMap.put("TrueUrl", trueUrl);
		mReturnMap.put("StrUID", strUID);
	}

	/**********************************
	 * 将TagID转换成Hex字符串
	 **********************************/
	private String ByteArrayToHexString(byte[] inarray) {
		int i, j, in;
		String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A",
				"B", "C", "D", "E", "F" };
		String out = "";

		for (j = 0; j < inarray.length; ++j) {
			in = inarray[j] & 0xff;
			// Two hex digits per byte, high nibble first; the 0xff mask makes a negative byte
			// positive, so byte -94 becomes 162 (0xA2), giving nibbles 10 and 2 and the text "A2",
			// and the bytes {0x04, 0xA2} give "04A2".
			i = (in >> 4) & 0x0f;
			out += hex[i];
			i = in & 0x0f;
			out += hex[i];
		}
		return out;
	}
}
