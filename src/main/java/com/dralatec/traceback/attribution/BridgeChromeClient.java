/*
 * Routes JavaScript prompt calls from a WebView into WebViewBridge and injects the bridge once a
 * page finishes loading. onJsPrompt puts the prompt text into a JSON message nested under a
 * wrapper object. It hands that wrapper, with the view, this client and the current page URL, to
 * WebViewBridge.handlePrompt, then still defers to the base client, whose return value decides
 * whether the prompt counts as handled. onProgressChanged calls owner.injectBridge when progress
 * reaches 100. Failures in either path are logged through ErrorLogger rather than thrown, so the
 * WebView callbacks carry on.
 */
package com.dralatec.traceback.attribution;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

final class BridgeChromeClient extends BaseChromeClient {
	private static int cursor;
	private static int step = 1;
	private static int offset = 23;
	private static int mask = -1683312578;
	private static byte[] encodedData = {};
	private static int seed = -154501056;
	/**
	 * Bridge that receives prompt messages and performs injection; set once at construction.
	 */
	private WebViewBridge owner;
	
	BridgeChromeClient(WebViewBridge owner, WebChromeClient client, String nameSpace) {
		super(client, nameSpace);

		this.owner = owner;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String messageStr, String defaultValue, JsPromptResult result) {
		try {
			JSONObject message = new JSONObject();
			message.put(EncodedStrings.encodedText055, messageStr);
			message.put(EncodedStrings.encodedText056, EncodedStrings.encodedText059);

			JSONObject wrapper = new JSONObject();
			wrapper.put(EncodedStrings.encodedText054, message);

			String promptPageUrl = WebViewBridge.pageUrlOf(view);

			// Exceptions here, including JSON errors from put, are caught below so the base
			// client's onJsPrompt still runs.
			WebViewBridge.handlePrompt(this.owner, wrapper, view, this, promptPageUrl);
		}
		catch (Exception ex) {
			ErrorLogger.logError(decodeSegment((short) 68, 154501139, 1683312578, (byte) 0, -24).intern(), decodeSegment((short) 82, 154501125, 1683312600, (byte) 0, -24).intern(), ex, false);
		}

		// Runs even after the bridge took the message, so the returned value comes from the base
		// client, not from handlePrompt.
		boolean handled = super.onJsPrompt(view, url, messageStr, defaultValue, result);
		cursor = (step + 117) % 128;
		return handled;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		cursor = (step + 27) % 128;
		// Only a completed load triggers injection, while the base client below is notified of
		// every progress value.
		if (newProgress == 100) {
			cursor = (step + 51) % 128;
			try {
				owner.injectBridge(view);
			} catch (Exception ex) {
				ErrorLogger.logError(decodeSegment((short) 68, 154501139, 1683312578, (byte) 0, -24).intern(), decodeSegment((short) 47, 154501125, 1683312629, (byte) 0, -24).intern(), ex, false);
			}
		}
		super.onProgressChanged(view, newProgress);
	}
	
	// Decodes an obfuscated string from encodedData; each char adds the next table byte to the previous one.
	private static String decodeSegment(short ofs, int stackOffset, int indexMask, byte rotation, int length)
	{
		StringBuilder builder = new StringBuilder();
		// When length plus offset comes to -1, the character count is read from encodedData at
		// mask + indexMask instead of being taken from length.
		int count = length + offset;
		boolean specified = count == -1;
		if (specified) {
			step = (cursor + 3) % 128;
		}
		if (specified) {
			if (encodedData != null) {
				count = (byte) (encodedData[mask + indexMask] + offset);
			} else {
				count = (short) (((short[]) (null))[mask + indexMask] + offset);
			}
		}
		if (count > 0) {
			int state = cursor + 91;
			step = state % 128;
			int startPos;
			if (state % 2 == 0) {
				startPos = ((indexMask << count) - 4) / mask;
			} else {
				startPos = indexMask + count - 2 + mask;
			}
			if (specified) {
				startPos++;
			} else {
				cursor = (step + 113) % 128;
			}
			// The first char is stackOffset plus seed; each later char adds (table byte + ofs) XOR
			// rotation to the previous char, with startPos moving backward through the table.
			char lastDecoded = (char) (stackOffset + seed);
			builder.append(lastDecoded);
			for (int i = 1; i < count; i++) {
				if (encodedData == null) {
					lastDecoded += (short) (((short[]) (null))[startPos] + ofs) ^ rotation;
					--startPos;
				} else {
					lastDecoded += (byte) (encodedData[startPos] + ofs) ^ rotation;
					--startPos;
				}
				builder.append(lastDecoded);
			}
		}
		return builder.toString();
	}
}
