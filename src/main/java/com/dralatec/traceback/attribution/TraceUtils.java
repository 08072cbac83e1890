/*
 * Static helpers for a tracing layer: a broadcast-based event bus that hands objects to listeners
 * through random tokens, reflection utilities that locate fields and chain view, touch, scroll and
 * media listeners, URL and version parsing, HMAC signing, decryption, and a main-thread alert
 * dialog. storeObject must run before a broadcast carries its token as an extra, and each receiver
 * installed by registerLocalEvent counts the token down until the last one drops the object from
 * the registry. The maps, cached Field objects and shared search objects are static and are
 * changed only under the TraceUtils.class monitor. Every literal string is produced at runtime by
 * decodeString from a char table that the static initializer fills.
 */
package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.VideoView;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registry maps, cached Field objects and shared search objects below are changed only in
 * blocks synchronized on TraceUtils.class, the same monitor that the static synchronized methods
 * hold.
 */
@SuppressWarnings("rawtypes")
public class TraceUtils {
    
    private static final String emptyString = new String(new char[]{});
	
	/**
	 * Multiplied by each character position in decodeString; the long product wraps on overflow
	 * and only its low 16 bits survive the char cast.
	 */
	private static long decodeKey = -3625373280604731216L;
	
	/**
	 * Filled once by the static initializer and only read afterwards, by decodeString at a
	 * caller-given offset and length.
	 */
	private static char[] decodeTable = null;
	
	static {
		try {
			// Packed table of all strings used by this class
			byte[] encodedBytes = "".getBytes("ISO-8859-1");
			char[] table = new char[680];
			// Each char takes two consecutive bytes, high byte first (ByteBuffer's default
			// big-endian order), so 680 entries consume 1360 bytes.
			ByteBuffer.wrap(encodedBytes).asCharBuffer().get(table, 0, 680);
            decodeTable = table;
        }
		catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset that every Java platform must support, so the checked
            // exception is rethrown unchecked rather than declared on the initializer.
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Maps a random UUID token from storeObject to the object it stands for; receivers read it
	 * through getRegisteredObject and remove the entry once the count in tokenCounts runs out.
	 */
	private static Map<String, Object> objectRegistry = new HashMap<String, Object>();

    /**
     * Per event action, the number of receivers currently registered through registerLocalEvent
     * minus those removed through unregisterLocalEvent.
     */
    private static Map<String, Integer> registrationCounts = new HashMap<String, Integer>();

	/**
	 * Keyed by event, a one-character separator and a token; holds how many receivers still have
	 * to pick the stored object up before it is dropped.
	 */
	private static Map<String, Integer> tokenCounts = new HashMap<String, Integer>();

	/**
	 * Scratch rectangle reused by isViewVisible so that no Rect is allocated per call.
	 */
	private static Rect hitRect = new Rect();

    /**
     * Resolved and made accessible on first use, then reused for every later view.
     */
    private static Field onClickListenerField;

    private static Field onTouchListenerField;
	
	private static Field viewListenerInfoField;
	
	private static Field scrollListenerField;
	
	/**
	 * One instance reconfigured by every searchField call, so a definition passed through it must
	 * not be kept by callers.
	 */
	private static FieldSearchParams fieldSearchParams;
	
	/**
	 * Result list shared by findFieldByDefinition and findFieldByTypeName; each of them clears it
	 * under the class lock before filling it.
	 */
	private static List<Field> foundFields;
	
	/**
	 * Reused by collectFieldsByDefinition; it carries a mutable skip counter, so setDefinition
	 * resets it before every search.
	 */
	private static FieldFilter fieldFilter;


    /**
     * Installs one new receiver for the event action and raises that action's registration count,
     * which later storeObject calls copy as the number of deliveries each stored object must
     * survive.
     */
    public static void registerLocalEvent(Context context, final String event, final LocalEvent localEvent) {

        BroadcastReceiver br = new BroadcastReceiver() {

            private final long receiverDecodeKey = -930754672697099897L;

            private final char[] receiverDecodeTable = {};

        	@Override
            public final void onReceive(Context context, Intent intent) {
        		// One-character separator used to build tokenCounts keys such as event + separator
        		// + token.
        		String separator = decodeReceiverString(73, 1, (char) 0).intern();
        		String tag = decodeReceiverString(0, 21, (char) 24570).intern();
                LogUtils.LogDebug(tag, decodeReceiverString(21, 15, (char) 60721).intern() + intent.getAction() + decodeReceiverString(36, 13, (char) 13463).intern() + intent.getExtras());

                JSONObject payload = new JSONObject();
                List<String> tokens = new ArrayList<String>();
                List<Object> objects = new ArrayList<Object>();

                try {
                    // The payload extra is optional; without it the listener receives an empty
                    // JSONObject.
                    String jsonPayloadExtra = intent.getStringExtra(TraceKeys.EXTRA_PAYLOAD);
                    if (jsonPayloadExtra != null) {
                        payload = new JSONObject(jsonPayloadExtra);
                    }
                    int index = 0;
                    String nextToken;
                    // Token extras are read with indexes 0, 1, 2 and so on up to the first missing
                    // one: if only token0, token1 and token3 are present, two objects are
                    // delivered and token3 is ignored.
                    while ((nextToken = intent.getStringExtra(TraceKeys.EXTRA_TOKEN_PREFIX + index)) != null) {
                        tokens.add(nextToken);
                        // An unknown or already removed token yields null, which still takes its
                        // slot so the objects stay aligned with the tokens.
                        Object nextObject = getRegisteredObject(nextToken);
                        objects.add(nextObject);
                        LogUtils.LogDebug(tag, decodeReceiverString(49, 13, (char) 43521).intern() + nextObject + decodeReceiverString(62, 11, (char) 0).intern() + nextToken);
                        ++index;
                    }

                    synchronized(TraceUtils.class) {
                        for (String token : tokens) {

                            // Update the registration count
                            Integer count = tokenCounts.get(intent.getAction() + separator + token);
                            // Worked trace with three receivers registered when storeObject ran:
                            // the count goes 3 to 2, then 2 to 1, and the third receiver sees 1
                            // and removes both the object and its count; a missing count is
                            // treated like 1.
                            if (!(count == null || count == 1)) {
                                tokenCounts.put(event + separator + token, count - 1);
                            }
                            else {
                                objectRegistry.remove(token);
                                tokenCounts.remove(event + separator + token);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    // When the payload extra is not valid JSON the token loop never runs, so the
                    // counts stay untouched and onEvent still runs with an empty payload and no
                    // objects.
                    LogUtils.LogError(tag, decodeReceiverString(74, 39, (char) 0).intern() + event);
                    LogUtils.LogError(tag, decodeReceiverString(113, 8, (char) 0).intern() + e.getLocalizedMessage());
                }
                try {
                    // Reached on every delivery, including after a parse failure; objects arrive
                    // in token order.
                    localEvent.onEvent(payload, objects.toArray());
                }
                catch (Throwable e) {
                    // Any failure inside this error reporting is swallowed, so an exception from
                    // the listener never escapes onReceive.
                    try {
                    	String actionRepresentation = event;
                    	if (actionRepresentation.contains(separator)) {
                    		// Drops everything up to and including the first separator; for
                    		// example, event "a" + separator + "b" is logged as "b".
                    		actionRepresentation = actionRepresentation.substring(actionRepresentation.indexOf(separator) +
                    				1);
                    	}
	                    ErrorLogger.logErrorWithMessage(
	                    		tag,
	                    		decodeReceiverString(121, 21, (char) 0).intern() + event,
	                    		decodeReceiverString(142, 6, (char) 0).intern() + 
                                actionRepresentation + decodeReceiverString(148, 1, (char) 0).intern(),
	                    		e
	                    		);
	                    LogUtils.LogError(tag, decodeReceiverString(121, 21, (char) 0).intern() + actionRepresentation);
	                    LogUtils.LogError(tag, decodeReceiverString(149, 8, (char) 0).intern(), e);
                    }
                    catch(Exception ex) {}
                }
            }

            // Same scheme as decodeString, but with this receiver's own key and table.
            private String decodeReceiverString(int offset, int length, char type) {
                char[] data = new char[length];
                for (int i = 0; i < data.length; i++) {
                    long position = i * receiverDecodeKey;
                    char character = receiverDecodeTable[offset + i];
                    data[i] = (char) (character ^ position ^ type);
                }
                return new String(data);
            }
        };
        // The receiver is kept on the LocalEvent so that unregisterLocalEvent can later find and
        // remove it.
        localEvent.setBroadcastReceiver(br);
        // The filter matches only intents whose action equals the event string.
        BroadcastRouter.getInstance(context).register(br, new IntentFilter(event));
        
        synchronized(TraceUtils.class) {
	        Integer number = registrationCounts.get(event);
	        if (number == null) {
	            // The first registration of an event finds no count and starts from 0, so it
	            // stores 1.
	            number = 0;
	        }
	        registrationCounts.put(event, number+1);
        }
    }

    /**
     * The event must have been registered before; a missing count cannot be unboxed for the
     * decrement and throws.
     */
    public static void unregisterLocalEvent(Context context, String event, LocalEvent localEvent) {
        BroadcastRouter.getInstance(context).unregister(localEvent.getBroadcastReceiver());

        synchronized(TraceUtils.class) {
            registrationCounts.put(event, registrationCounts.get(event) - 1);
        }
    }

    /**
     * A null key returns null without consulting the registry.
     */
    private static synchronized Object getRegisteredObject(String key)
    {
        return (key == null) ? null : objectRegistry.get(key);
    }

    /**
     * Returns a fresh random token under which the object can be sent in token extras to the
     * receivers of triggedEvent.
     */
    public static synchronized String storeObject(Object obj, String triggedEvent) {
        UUID randomUUID = UUID.randomUUID();
        String val = randomUUID.toString();
        objectRegistry.put(val, obj);
        // The delivery count is the number of receivers registered at this moment; with none
        // registered it stores null, which receivers treat like 1.
        tokenCounts.put(triggedEvent + decodeString(0, 1, (char) 0).intern() + val, registrationCounts.get(triggedEvent));
        return val;
    }

    @TargetApi(3)
    public static void executeTask(AsyncTask<Object, Object, Object> task, Object... params) {
        // On HONEYCOMB and later, plain execute queues tasks on a single thread, so passing the
        // thread pool lets this task run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            task.execute(params);
        }
    }

    public static String getQueryParameter(String url, String parameter) {
        try {
        	// A five-character sequence is replaced with a single character before parsing.
        	url = url.replace(decodeString(1, 5, (char) 20322).intern(), decodeString(6, 1, (char) 0).intern());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            // An absent parameter, or any exception such as a null url, makes the method return
            // null.
            if (sanitizer.hasParameter(parameter)) {
                return sanitizer.getValue(parameter);
            }
        }
        catch (Exception e) {}
        return null;
    }

    public static List<String> splitWithDelimiter(String textToSplit, String delimiter)
    {
        List<String> result = new ArrayList<String>();
        try {
            // split takes a regular expression, so the delimiter is matched as a regex while it is
            // prepended back literally.
            String[] parts = textToSplit.split(delimiter);
            // Starting at 1 skips the text before the first delimiter; for text with no delimiter
            // the result is empty.
            for (int i = 1; i < parts.length; i++) {
                // Each piece is cut at the first match of a second pattern, and only its head is
                // kept.
                result.add(delimiter + parts[i].split(decodeString(7, 5, (char) 58460).intern())[0]);
            }
        } catch (Exception e) {
            // On any exception the error is logged and the pieces collected so far are returned.
            ErrorLogger.logError(decodeString(12, 21, (char) 14941).intern(), decodeString(33, 14, (char) 5709).intern() + delimiter +
                    decodeString(47, 15, (char) 25351).intern(), e, false);
        }
        return result;
    }

	/**
	 * Returns the innermost URL found by following one embedded URL value after another, or the
	 * input unchanged when none is found.
	 */
	private static String extractNestedUrl(String url) {
    	if (url.contains(decodeString(62, 1, (char) 6402).intern())) {
    		try {
				// Looks for another URL passed as a query parameter and unwraps it recursively
				String nestedUrl = url.substring(url.indexOf(decodeString(62, 1, (char) 6402).intern()) + 1);
				// The tail after the first marker is split into segments, and each segment into a
				// name and a value.
				String[] parts = nestedUrl.split(decodeString(6, 1, (char) 0).intern());
				for (String part: parts) {
					String[] subParts = part.split(decodeString(63, 1, (char) 33854).intern());
					if (subParts.length > 1) {
						// Values are percent-decoded before the prefix test, so embedded URLs that
						// were escaped are still recognised.
						String cur = URLDecoder.decode(subParts[1], decodeString(64, 5, (char) 3110).intern());
						if (cur.startsWith(decodeString(69, 7, (char) 0).intern()) ||
							cur.startsWith(decodeString(76, 8, (char) 49458).intern())) {
							// Recursion unwraps several levels of nesting; the first segment whose
							// value matches one of the two prefixes wins.
							return extractNestedUrl(cur);
						}
					}
				}
			} catch (Exception e) {
	            // On a failure the error is logged and the original url is returned.
	            ErrorLogger.logError(decodeString(12, 21, (char) 14941).intern(), decodeString(84, 29, (char) 1405).intern() + 
	            		url, e, false);
			}
    	}
    	return url;
    }
    
    /**
     * Returns -1, 0 or 1 by comparing the numeric components of the two version strings in order.
     */
    public static int compareVersions(String version1, String version2) {
    	// Characters matching this pattern are stripped before splitting, so only components
    	// remain.
    	version1 = version1.replaceAll(decodeString(113, 7, (char) 0).intern(), "");
    	version2 = version2.replaceAll(decodeString(113, 7, (char) 0).intern(), "");

    	String[] vals1 = version1.split(decodeString(120, 2, (char) 0).intern());
    	String[] vals2 = version2.split(decodeString(120, 2, (char) 0).intern());
    	int i = 0;
    	// set index to first non-equal ordinal or length of shortest 
    	// version string
    	while (i < vals1.length 
    			&& i < vals2.length 
    			&& vals1[i].equals(vals2[i])) {
    		i++;
    	}

		int diff;
    	// compare first non-equal element or none at all
    	if (i < vals1.length && i < vals2.length) {
    		// Numeric comparison of that component: 10 against 9 gives 1; a component that is not
    		// an integer throws NumberFormatException.
    		diff = Integer.valueOf(vals1[i])
    			.compareTo(Integer.valueOf(vals2[i]));
    		diff = Integer.signum(diff);
    	}
    	else {
    		// the versions are equal or one is a prefix of the other
    		diff = Integer.signum(vals1.length - vals2.length);
    	}

    	return diff;
	}

    public static long currentTimeMillis() {
    	// Wall-clock time, which moves when the user or the network changes the clock.
    	return Calendar.getInstance().getTimeInMillis();
    }

    public static long elapsedRealtime() {
    	// Milliseconds since boot, counting deep sleep, so it suits measuring intervals.
    	return SystemClock.elapsedRealtime();
    }

    public static void removeSpecialKeys(JSONObject json) {
    	// getDefaultKeys builds a new list on every call, which is why these adds do not affect
    	// other callers.
    	List<String> keys = getDefaultKeys();
        keys.add(TraceKeys.FIRST_ADDITIONAL_KEY);
        keys.add(TraceKeys.SECOND_ADDITIONAL_KEY);

        for (String key : keys) {
            json.remove(key);
        }
    }

    public static JSONObject copySpecialKeys(JSONObject target) {
        List<String> keys = getDefaultKeys();
        keys.add(TraceKeys.FIRST_ADDITIONAL_KEY);
        keys.add(TraceKeys.SECOND_ADDITIONAL_KEY);

        JSONObject result = new JSONObject();
        for (String key : keys) {
            try {
                // opt yields null for a missing key, and JSONObject.put with a null value removes
                // the name, so absent keys stay absent in the copy.
                result.put(key, target.opt(key));
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns true if at least one of the default keys has a non-empty value.
     */
    public static boolean hasAnyDefaultKey(JSONObject json) {
        // Only the seven default keys are checked, not the two additional ones.
        for (String key : getDefaultKeys()) {
            // optString returns an empty string for a missing key, so a missing key counts the
            // same as an empty value.
            if (!TextUtils.isEmpty(json.optString(key))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getDefaultKeys() {
    	List<String> keys = new ArrayList<String>();
        keys.add(TraceKeys.FIRST_DEFAULT_KEY);
        keys.add(TraceKeys.SECOND_DEFAULT_KEY);
        keys.add(TraceKeys.THIRD_DEFAULT_KEY);
        keys.add(TraceKeys.FOURTH_DEFAULT_KEY);
        keys.add(TraceKeys.FIFTH_DEFAULT_KEY);
        keys.add(TraceKeys.SIXTH_DEFAULT_KEY);
        keys.add(TraceKeys.SEVENTH_DEFAULT_KEY);
		return keys;
	}

	public static SharedPreferences getPreferences(Context context) {
		// Private mode keeps the preferences file readable only by this app's user id.
		return context.getSharedPreferences(
				decodeString(122, 16, (char) 0).intern(),
				Context.MODE_PRIVATE);
	}

    /**
     * Returns the Base64 HMAC of the cleaned market key under a key spliced from two sources, or
     * null on any failure.
     */
    public static String computeSignature(String marketApiKey) {
		int[] numArray = new int[0];
        char[] keyChars = {};
        decodeString(138, 6, (char) 53474).intern();
        for (int i = 0; i < 21; i++)
        {
            if (keyChars[i] % 2 == 0)
            {
                decodeString(144, 7, (char) 0).intern();
                break;
            }
        }
        String obfuscatedKey = new String(keyChars);

        for (int i = 0; i < 21; i++)
        {
            if (keyChars[i] % 3 == 0)
            {
                decodeString(151, 7, (char) 0).intern();
                break;
            }
        }

        // The second key source; its substrings form the part of the HMAC key that follows the
        // one-character joint.
        String defaultConfigBase64Key = ConfigStrings.getDefaultKey();
        String keyPrefix = emptyString;
        String combinedPrefix = new String(new char[]{});

        String combinedKey = new StringBuilder().append(combinedPrefix).append(obfuscatedKey).toString();
        String signatureKey = new StringBuilder().append(keyPrefix).append(defaultConfigBase64Key).toString();
        // The HMAC key is assembled from substrings of combinedKey and signatureKey whose start
        // and length are read from numArray entries.
        String bufferedSignatureKey = combinedKey.substring(numArray[numArray[3]], numArray[numArray[3]] + numArray[2]) +
                combinedKey.substring(numArray[numArray[14]], numArray[numArray[14]] + numArray[numArray[16]]) +
                combinedKey.substring(numArray[5] + numArray[numArray[17]], numArray[5] + numArray[numArray[17]] + 4) +
                combinedKey.substring(numArray[numArray[13]], numArray[numArray[13]] + numArray[2]) +
                combinedKey.substring(numArray[numArray[4]], numArray[numArray[4]] + numArray[10]) +
                decodeString(158, 1, (char) 63035).intern() +
                signatureKey.substring(numArray[7] - (numArray[5] + numArray[numArray[17]]), numArray[7] - (numArray[5] + numArray[numArray[17]]) + numArray[2] - numArray[1]) +
                signatureKey.substring(numArray[numArray[7] - 2], numArray[numArray[7] - 2] + numArray[6] - numArray[5]) +
                signatureKey.substring(numArray[numArray[7] - 2] << 1, (numArray[numArray[7] - 2] << 1) + numArray[16] - numArray[13]) +
                signatureKey.substring(numArray[12] - (numArray[7] - 2), numArray[12] - (numArray[7] - 2) + 1) +
                signatureKey.substring(numArray[12] - (numArray[7] - numArray[6] / 2) - 2, numArray[12] - (numArray[7] - numArray[6] / 2) - 2 + numArray[2]);
        try {
            String signatureString;
            Mac hmacInstance = Mac.getInstance(new String(new char[]{}));
            hmacInstance.init(new SecretKeySpec(bufferedSignatureKey.getBytes(decodeString(64, 5, (char) 3110).intern()),
                    hmacInstance.getAlgorithm()));
            // Two single-character patterns are removed from the market key before signing.
            String cleanedMarketApiKey = marketApiKey.replaceAll(decodeString(159, 1, (char) 62277).intern(), "");
            cleanedMarketApiKey = cleanedMarketApiKey.replaceAll(decodeString(160, 1, (char) 0).intern(), "");
            // The MAC is computed over the cleaned key's bytes and then Base64-encoded.
            signatureString = Base64.encode(hmacInstance.doFinal(cleanedMarketApiKey
                    .getBytes(decodeString(64, 5, (char) 3110).intern())));
            return signatureString;
        } catch (Exception e) {
            // Any exception, including one from a bad substring range, is logged and turned into a
            // null result.
            LogUtils.LogError(decodeString(12, 21, (char) 14941).intern(), decodeString(161, 7, (char) 0).intern() + e.getLocalizedMessage());
            return null;
        }
    }

	/**
	 * Returns the decrypted text, or an empty string when decryption fails.
	 */
	public static String decryptString(String value, String key, String iv, String salt) {
			// Base64 decoding runs outside the try, so invalid input throws to the caller; the
			// value must also decode to at least 16 bytes.
			byte[] decoded = android.util.Base64.decode(value.getBytes(), android.util.Base64.DEFAULT);
			// the encrypted payload starts after the first 16 bytes
			byte[] decodedData = Arrays.copyOfRange(decoded, 16, decoded.length);
            InputStream is = null;
            StringBuilder result = new StringBuilder();
		    try {
		        // iv and salt arrive as hex text and must have an even length.
		        byte[] decrypted_iv = hexToBytes(iv);
				byte[] decrypted_salt = hexToBytes(salt);

		        int keyBitLength = 256;
		        int iterations = 1;
		        Cipher cipher = Cipher.getInstance(decodeString(168, 20, (char) 27842).intern());
		        // The key is derived from the password and salt with one iteration and 256 bits of
		        // output.
		        PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray(), decrypted_salt, iterations, keyBitLength);
		        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(decodeString(188, 34, (char) 23700).intern(),
                        decodeString(222, 2, (char) 0).intern());
		        // Only the first block-size bytes of the iv are used, so the iv must be at least
		        // one cipher block long.
		        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(pbeKeySpec),
		        		new IvParameterSpec(decrypted_iv, 0, cipher.getBlockSize()));

		        int read;
				is = new CipherInputStream( new ByteArrayInputStream( decodedData ), cipher );
				decodeString(64, 5, (char) 3110).intern();
				byte[] buf = new byte[8192];
		        // The plaintext is streamed out in 8192-byte chunks, and each chunk is decoded
		        // into characters on its own.
		        while( ( read = is.read(buf) ) >= 0 ) {
		            result.append(new String(buf, 0, read, decodeString(64, 5, (char) 3110).intern()) );
		        }
		    }
		    catch (Exception e) {
		        // Partial output is discarded, so callers see an empty string rather than
		        // truncated text.
		        result.setLength(0);
		        ErrorLogger.logError(decodeString(12, 21, (char) 14941).intern(),
                        decodeString(224, 23, (char) 0).intern(), e, false);
		    } finally {
		    	// Closing the stream releases the cipher; a failure to close is ignored because
		    	// the result is already complete.
		    	try {
		    		if( is != null ){
		    			is.close();
		    		}
				}
				catch (IOException ex) {
		        	//only errors in closing stream.
				}
		    }
		    return result.toString();
	}

    /**
     * Packs two hex digits into each byte, high nibble first: "1aff" becomes the bytes 0x1a and
     * 0xff; an odd length throws on the last charAt.
     */
    private static byte[] hexToBytes(String hexEncodedString ){
		int sequenceLength = hexEncodedString.length();
		byte[] packedBytes = new byte[sequenceLength / 2];
        for (int i = 0; i < sequenceLength; i += 2) {
            packedBytes[i / 2] = (byte) ((Character.digit(hexEncodedString.charAt(i), 16) << 4)
                    + Character.digit(hexEncodedString.charAt(i+1), 16));
        }

        return packedBytes;
    }

	/**
	 * Opens a new {@link com.dralatec.traceback.FieldDefinitionBuilder}.
	 *
	 * @return A {@link com.dralatec.traceback.FieldDefinitionBuilder}
	 */
	public static FieldDefinitionBuilder newFieldDefinitionBuilder() {
		return new FieldSearchParams.FieldSearchBuilder();
	}
	
	/**
	 * Searches the declared fields of an object's class for a field of the given type and returns it.
	 * 
	 * @param instance the object in which the search is being performed.
	 * @param typeName the type to search for.
	 * @return the first matching field
	 */
	public static <T> Field findFieldInInstance(Object instance, Class<T> typeName) {
		// Exact type match, no modifier masks, runtime class only, no matches skipped.
		return searchField(instance.getClass(), typeName, 0, true, 0, 0, false, 0);
	}

	/**
	 * Searches the declared static fields of a class for a field of the given type and returns it.
	 * 
	 * @param clazz the class in which the search is being performed.
	 * @param typeName the type to search for.
	 * @return the first matching static field
	 */
	public static <T> Field findFieldInClass(Class clazz, Class<T> typeName) {
		// 8 is Modifier.STATIC, so only fields carrying the static bit pass the include mask.
		return searchField(clazz, typeName, 0, true, 8, 0, false, 0);
	}
	
	/**
	 * Searches the declared fields of a class for a field of the given type and returns it.
	 * 
	 * @param clazz the class in which the search is being performed.
	 * @param typeName the type to search for.
	 * @return the first matching field
	 */
	public static <T> Field findDeclaredField(Class clazz, Class<T> typeName) {
		return searchField(clazz, typeName, 0, true, 0, 0, false, 0);
	}
	
	/**
	 * Searches the declared fields of a class for a field of the given type, skipping the given number of
	 * matching fields, and returns it.
	 * 
	 * @param clazz the class in which the search is being performed.
	 * @param typeName the type to search for.
	 * @param skipFields the number of matching fields to skip.
	 * @return the first matching field after the skipped ones
	 */
	public static <T> Field findDeclaredFieldSkipping(Class clazz, Class<T> typeName, int skipFields) {
		return searchField(clazz, typeName, skipFields, true, 0, 0, false, 0);
	}
	
	/**
	 * Finds the first {@link Field} of the given class that matches the given definition.
	 * 
	 * @param definition {@link FieldDefinition} object containing all the parameters for the search.
	 */
	public static Field findFieldByDefinition(Class clazz, FieldDefinition definition) {
		// The lock guards the shared result list from the first clear until the first field is
		// read out.
		synchronized(TraceUtils.class) {
			if (foundFields == null) {
				foundFields = new ArrayList<Field>();
			}
			
			// Clearing drops results left by the previous search.
			foundFields.clear();
		
			collectFieldsByDefinition(clazz, definition, foundFields);
			
			if (foundFields.isEmpty()) {
				return null;
			}
			
			return foundFields.get(0);
		}
	}
	
	/**
	 * Finds all {@link java.lang.reflect.Field}s of the given class that match the given definition.
	 * 
	 * @param definition {@link FieldDefinition} object containing all the parameters for the search.
	 */
	public static List<Field> findFieldsByDefinition(Class clazz, FieldDefinition definition) {
		// A private list, so the caller may keep it; it holds every match after the skipped ones.
		ArrayList<Field> fields = new ArrayList<Field>();
		
		collectFieldsByDefinition(clazz, definition, fields);
		
		return fields;
	}

	/**
	 * Decides field by field whether a field matches a FieldDefinition, counting down the
	 * definition's skip count across calls.
	 */
	static class FieldFilter {
		
		private int skipCount;
		
		private FieldDefinition definition;
		
		public final void setDefinition(FieldDefinition definition) {
			this.definition = definition;
			// The skip counter restarts from the definition's value, which is why each search
			// calls this first.
			this.skipCount = definition.getSkipFields();
		}
		
		public final FieldDefinition getDefinition() {
			return definition;
		}
		
		/**
		 * A field passes when it has every include bit, no exclude bit, a type that is not
		 * ignored, and the exact or an assignable type.
		 */
		public boolean matchesField(Field field) {
			if (definition != null) {
				if ((field.getModifiers() & definition.getModifiersToInclude()) !=
						definition.getModifiersToInclude()) {
					return false;
				}
				
				if ((field.getModifiers() & definition.getModifiersToExclude()) != 0) {
					return false;
				}
				
				if (definition.getTypesToIgnore().contains(field.getType())) {
					return false;
				}
				
				if (definition.shouldSearchForExactType()) {
					if (!field.getType().equals(definition.getTypeToFind())) {
						return false;
					}
				}
				else {
					if (!definition.getTypeToFind().isAssignableFrom(field.getType())) {
						return false;
					}
				}
				
				// Skip counter example: with skipFields 1 and matching fields A and B, A lowers
				// the count to 0 and is rejected, then B and any later match are accepted.
				if (skipCount == 0) {
					return true;
				}
				else {
					skipCount--;
				}
			}
			
			// With no definition set, every field is rejected.
			return false;
		}
	}
	
	/**
	 * Returns true if the given {@link View} is visible at the moment, false otherwise.
	 */
	public static boolean isViewVisible(View view) {
		// getHitRect only fills the scratch rectangle; getGlobalVisibleRect then overwrites it and
		// returns whether any part of the view shows on screen.
		view.getHitRect(hitRect);
		return view.getGlobalVisibleRect(hitRect);
	}
	
	/**
	 * Finds the {@link android.view.View.OnClickListener} of the given {@link View}, if it's set. Returns null
	 * otherwise.
	 */
	public static View.OnClickListener getOnClickListener(View view) {
		// Without a listener-info object, the field is looked up on View and read from the view
		// itself.
		Object obj = view;
		Class classToSearch = View.class;
		try {
			Object listenerInfo = getListenerInfo(view);
			if (listenerInfo != null) {
				obj = listenerInfo;
				classToSearch = listenerInfo.getClass();
			}

			// The field is resolved from whichever class the first successful call sees and is
			// reused for every later view.
			synchronized (TraceUtils.class) {
				if (onClickListenerField == null) {
					String fieldName = decodeString(538, 16, (char) 30963).intern();
					onClickListenerField = classToSearch.getDeclaredField(fieldName);
					onClickListenerField.setAccessible(true);
				}
			}
		
			// Any reflection failure, including a wrong field name or owner, yields null.
			return (View.OnClickListener) onClickListenerField.get(obj);
		}
		catch (Exception e) {}
		
		return null;
	}

    /**
     * Finds the {@link android.view.View.OnTouchListener} of the given {@link View}, if it's set. Returns null
     * otherwise.
     */
    public static View.OnTouchListener getOnTouchListener(View view) {
		// Same lookup as getOnClickListener, with its own cached field.
		Object obj = view;
		Class classToSearch = View.class;
		try {
			Object listenerInfo = getListenerInfo(view);
			if (listenerInfo != null) {
				obj = listenerInfo;
				classToSearch = listenerInfo.getClass();
			}
			synchronized (TraceUtils.class) {
				if (onTouchListenerField == null) {
                    String fieldName = decodeString(554, 16, (char) 43361).intern();
					onTouchListenerField = classToSearch.getDeclaredField(fieldName);
					onTouchListenerField.setAccessible(true);
				}
			}
		
			return (View.OnTouchListener) onTouchListenerField.get(obj);
		}
		catch (Exception e) {}
		
		return null;
    }
    
    private static Object getListenerInfo(View view) {
        try {
    		// Only above ICE_CREAM_SANDWICH is the listener-info object read; older versions get
    		// null.
    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            synchronized (TraceUtils.class) {
            	if (viewListenerInfoField == null) {
                    String fieldName = decodeString(570, 13, (char) 56626).intern();
                    viewListenerInfoField = View.class.getDeclaredField(fieldName);
            		viewListenerInfoField.setAccessible(true);
            	}
            }
            
            // The field is cached on the first call, after which only the read is repeated.
            return viewListenerInfoField.get(view);
    		}
        }
        catch (Exception e) {}
        
        return null;
    }

    /**
     * Wraps the view's current {@link View.OnClickListener}, if one is set, with a listener that first calls the
     * original listener and then forwards the event to the given listener.
     * 
     * @param newListener the {@link View.OnClickListener} that will be called afterwards.
     */
    public static void wrapClickListener(View view, View.OnClickListener newListener) {
		// When no listener is set, the new listener is not installed at all.
		View.OnClickListener originalListener = getOnClickListener(view);
		if (originalListener != null) {
        	// A view whose listener is already a ClickListenerPair is left unchanged, so repeated
        	// calls do not stack wrappers.
        	if (!(originalListener instanceof ClickListenerPair)) {
			    // A listener has already been set, so wrap it with a new ClickListenerPair object
			    view.setOnClickListener(new ClickListenerPair(originalListener, newListener));
        	}
		}
    }

    /**
     * Wraps the view's current {@link View.OnTouchListener}, if one is set, with a listener that first calls the
     * original listener and then forwards the event to the given listener.
     *
     * @param newListener the {@link View.OnTouchListener} that will be called afterwards.
     */
    public static void wrapTouchListener(View view, View.OnTouchListener newListener) {
        View.OnTouchListener originalListener = getOnTouchListener(view);
        if (originalListener != null) {
        	// Same rule as for clicks: only a TouchListenerPair already in place is left
        	// unwrapped.
        	if (!(originalListener instanceof TouchListenerPair)) {
        		// A listener has already been set, so wrap it with a new TouchListenerPair object
        		view.setOnTouchListener(new TouchListenerPair(originalListener, newListener));
        	}
        }
    }

    /**
     * Wraps the view's current {@link MediaPlayer.OnCompletionListener}, if one is set, with a listener that
     * also forwards the event to the given listener.
     */
    public static void wrapViewCompletionListener(View video, MediaPlayer.OnCompletionListener newListener) {
        // The search covers only the fields declared by the view's runtime class, not its
        // superclasses.
        replaceCompletionListener(video.getClass(), video, newListener);
    }

    public static void wrapPlayerCompletionListener(MediaPlayer video, MediaPlayer.OnCompletionListener newListener) {

        replaceCompletionListener(MediaPlayer.class, video, newListener);
    }

    private static void replaceCompletionListener(Class<?> videoClass,
                                                  Object video,
                                                  MediaPlayer.OnCompletionListener newListener) {
        try {
            // 16 is Modifier.FINAL, so final fields are excluded, because the field is written
            // below.
            Field f = searchField(videoClass, MediaPlayer.OnCompletionListener.class, 0, true, 0, 16, false, 0);
            if (f == null) return;
            MediaPlayer.OnCompletionListener originalListener = (MediaPlayer.OnCompletionListener) f.get(video);
            if (originalListener == null) {
                return;
            }
            // An existing ChainedCompletionListener is kept, so repeated calls do not chain twice.
            if (!(originalListener instanceof ChainedCompletionListener)) {
                f.set(video, new ChainedCompletionListener(originalListener, newListener));
            }
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(12, 21, (char) 14941).intern(), decodeString(583, 41, (char) 0).intern(), e, false);
        }
    }

    /**
     * Wraps the video view's current {@link MediaPlayer.OnPreparedListener}, if one is set, with a listener that
     * first calls the original listener and then forwards the event to the given listener.
     *
     * @param newListener the {@link MediaPlayer.OnPreparedListener} that will be called afterwards.
     */
    public static void wrapPreparedListener(View view, MediaPlayer.OnPreparedListener newListener) {
        try {
            // The field is looked up on VideoView, so the view passed in must be a VideoView or a
            // subclass, or the read throws and is logged.
            Field field = findFieldByDefinition(VideoView.class, new FieldSearchParams.FieldSearchBuilder()
                    .setTypeToFind(MediaPlayer.OnPreparedListener.class).build());
            if (field == null) {
                return;
            }

            MediaPlayer.OnPreparedListener originalListener = (MediaPlayer.OnPreparedListener) field.get(view);
            if (originalListener == null) {
                return;
            }
            // A ChainedPreparedListener already in place is left as it is.
            if (!(originalListener instanceof ChainedPreparedListener)) {
                field.set(view, new ChainedPreparedListener(originalListener, newListener));
            }
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(12, 21, (char) 14941).intern(), decodeString(624, 39, (char) 17295).intern(), e, false);
        }
    }

	public static AbsListView.OnScrollListener getScrollListener(AbsListView listView) {
    	try {
    		Field field = getScrollListenerField();
    		if (field != null) {
    			// Returns the list's scroll listener, or null when the field cannot be resolved or
    			// read.
    			return (AbsListView.OnScrollListener) field.get(listView);
    		}
    	}
    	catch (Exception e) {}
    	
    	return null;
    }
    
    public static Field getScrollListenerField() {
        try {
            synchronized (TraceUtils.class) {
                if (scrollListenerField == null) {
                    // The field is resolved once on AbsListView, which every list view passed in
                    // shares.
                    String fieldName = decodeString(663, 17, (char) 2283).intern();
                    scrollListenerField = AbsListView.class.getDeclaredField(fieldName);
                    scrollListenerField.setAccessible(true);
                }
            }
            return scrollListenerField;
        }
        catch (Exception e) {}
        return null;
    }
	
	private static void collectFields(Class clazz, FieldFilter filter, List<Field> resultList) {
		// The filter's definition decides whether superclass fields are included.
		Field[] fields = getDeclaredFieldsFiltered(clazz, filter.getDefinition());
		
		for (Field field : fields) {
			if (filter.matchesField(field)) {
				// Only matching fields are made accessible, so callers can read and write them
				// directly.
				field.setAccessible(true);
				resultList.add(field);
			}
		}
	}
	
    private static Field[] getFieldsUpToSuperLevel(Class clazz, boolean searchInSuperClass, int superLevelLimit) {
     	Field[] result;
    	// Public declared fields appear in both arrays, so the result can hold duplicates.
    	result = mergeFields(clazz.getDeclaredFields(), clazz.getFields());
    	
    	if (!searchInSuperClass) {
    		return result;
    	}
        Class superclass = clazz.getSuperclass();
        int level = 0;
        while(superclass != null) {
        	// The limit counts superclasses: with 1 only the direct superclass is added, with 0
        	// only clazz itself, and -1 never matches, so the walk runs up to Object.
        	if (level != superLevelLimit) {
                result = mergeFields(result, superclass.getDeclaredFields());
                result = mergeFields(result, superclass.getFields());
            } else {
            	return result;
            }

            superclass = superclass.getSuperclass();

            level++;
        }
        return result;
    }

    private static Field[] getDeclaredFieldsFiltered(Class clazz, FieldDefinition definition) {
        if (definition == null) {
            // With no definition, or without superclass search, only the fields declared by clazz
            // are returned.
            return clazz.getDeclaredFields();
        } else if(definition.shouldSearchInSuperclass()) {
            return getFieldsUpToSuperLevel(clazz, definition.shouldSearchInSuperclass(), definition.getSuperLevelLimit());
        } else {
            return clazz.getDeclaredFields();
        }
    }
    
    public static Field[] mergeFields(Field[] arr1, Field[] arr2) {
    	int lenA = arr1.length;
    	int lenB = arr2.length;
    	// Result order is arr1 followed by arr2.
    	Field[] merge = new Field[lenA + lenB];
    	System.arraycopy(arr1, 0, merge, 0, lenA);
    	System.arraycopy(arr2, 0, merge, lenA, lenB);
    	return merge;
    }
    
    public static Field[] getAllFields(Object instance, boolean searchInSuperclass) {
    	// A limit of -1 lets the walk reach Object when superclass search is on.
    	return getFieldsUpToSuperLevel(instance.getClass(), searchInSuperclass, -1);
    }
	
	/**
	 * Finds the first field of the given class that matches the given search parameters.
	 * 
	 * @param clazz the class in which the field is searched for.
	 * @param typeToFind the type of the field searched.
	 * @param skipFields the number of matching fields to skip.
	 * @return the first matching field, or null if such a field wasn't found.
	 */
	@SuppressWarnings("rawtypes")
    public static <T> Field searchField(Class clazz, Class<T> typeToFind, int skipFields, boolean searchForExactType,
                                    int modifiersToInclude, int modifiersToExclude, boolean searchInSuperclass, int
			superLevelLimit) {
		// The whole configure-and-search runs under the lock because fieldSearchParams is shared.
		synchronized(TraceUtils.class) {
			if (fieldSearchParams == null) {
				fieldSearchParams = new FieldSearchParams();
			}
			
			fieldSearchParams.configure(typeToFind, skipFields, searchForExactType, modifiersToInclude, modifiersToExclude,
                searchInSuperclass, superLevelLimit);
			
			// Java monitors are reentrant, so this nested synchronized call on the same class is
			// allowed.
			return findFieldByDefinition(clazz, fieldSearchParams);
		}
	}
	
	public static String getStaticStringField(Class clazz, String pattern) {
		// With a null instance only static fields can be read; instance fields throw on read and
		// are skipped.
		return findStringFieldMatching(null, clazz, pattern);
	}
	
	public static String getStringFieldValue(Object obj, String pattern) {
		return findStringFieldMatching(obj, obj.getClass(), pattern);
	}
	
    /**
	 * Searches the fields of a class for a field whose type name starts with the given name and returns it.
	 * 
	 * @param clazz the class in which the search is being performed.
	 * @param typeName name of the interface or class to search for.
	 * @return the first matching field
	 */
    public static Field findFieldByTypeName(Class clazz, final String typeName)
    {
    	// This filter ignores any definition, and its definition stays null, so only fields
    	// declared by clazz are searched.
    	FieldFilter newFilter = new FieldFilter() {
			
			@Override
			public boolean matchesField(Field field) {
				// Case-insensitive prefix test on the fully qualified type name: "android.view"
				// matches a field of type android.view.View.
				return field.getType().getName().toLowerCase().startsWith(typeName.toLowerCase());
			}
		};
		
    	// prepare the field search
		synchronized(TraceUtils.class) {
			if (foundFields == null) {
				foundFields = new ArrayList<Field>();
			}
			
			foundFields.clear();
			
			collectFields(clazz, newFilter, foundFields);
			
			if (foundFields.isEmpty()) {
				return null;
			}
			
			return foundFields.get(0);
		}
    }
	
	private static String findStringFieldMatching(Object obj, Class clazz, String pattern) {
		// Only fields declared by clazz itself are scanned.
		Field fields[] = clazz.getDeclaredFields();
		
		for (int i=0; i<fields.length; ++i) {
			if (!fields[i].getType().equals(String.class))
				continue;

			fields[i].setAccessible(true);
		
			try {
				String str = (String) fields[i].get(obj);
				if (str == null) {
					continue;
				}
				
				// The pattern is compiled anew for each field; an invalid pattern throws inside
				// the try, so every field is skipped and null is returned.
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(str);
				// matches requires the whole value to fit the pattern, not just a part of it.
				if (m.matches()) {
					return str;
				}
			}
			catch (Exception e) {}
		}
		
		return null;
	}

    public static String extractHost(String url) {
        // Nested URLs are unwrapped first, so the host of the innermost URL is returned.
        url = extractNestedUrl(url);
        try {
            URI uri = new URI(url);
            // The host is null when the URI has no authority part.
            return uri.getHost();
        } catch (URISyntaxException e) {
            try {
                // On a syntax error the URL is cut before one of two markers and parsed again;
                // without either marker the result is null.
                if(url.contains(decodeString(6, 1, (char) 0).intern()))
                {
                    String parsedUrl = url.substring(0, url.indexOf(decodeString(6, 1, (char) 0).intern()));
                    URI uri = new URI(parsedUrl);
                    return uri.getHost();
                } else if (url.contains(decodeString(62, 1, (char) 6402).intern()))
                {
                    String parsedUrl = url.substring(0, url.indexOf(decodeString(62, 1, (char) 6402).intern()));
                    URI uri = new URI(parsedUrl);
                    return uri.getHost();
                }
            } catch (URISyntaxException e1) {
                // Only a failure of this second parse is logged.
                LogUtils.LogError(decodeString(12, 21, (char) 14941).intern(), decodeString(495, 29, (char) 41906).intern() + url, e1);
            }
        }
        return null;
    }

    private static String normalizeUrl(String link) {
        try {
            String tmp;
            while (true) {
                // Decoding repeats until the text stops changing, so "%2541" becomes "%41" and
                // then "A".
                tmp = URLDecoder.decode(link, decodeString(64, 5, (char) 3110).intern());
                if (!tmp.equals(link)) { link = tmp; } else { break; }
            }
        } catch (Exception e) {
            // When decoding throws, the last successfully decoded text is kept and four
            // three-character sequences are replaced literally, each until none is left.
            String searchString1 = decodeString(524, 3, (char) 0).intern();
            String replaceString1 = decodeString(527, 1, (char) 0).intern();
            while (true) {
                String tmp = link.replace(searchString1, replaceString1);
                if (!tmp.equals(link)) { link = tmp; } else { break; }
            }
            String searchString2 = decodeString(528, 3, (char) 58311).intern();
            String replaceString2 = decodeString(62, 1, (char) 6402).intern();
            while (true) {
                String tmp = link.replace(searchString2, replaceString2);
                if (!tmp.equals(link)) { link = tmp; } else { break; }
            }
            String searchString3 = decodeString(531, 3, (char) 0).intern();
            String replaceString3 = decodeString(63, 1, (char) 33854).intern();
            while (true) {
                String tmp = link.replace(searchString3, replaceString3);
                if (!tmp.equals(link)) { link = tmp; } else { break; }
            }
            String searchString4 = decodeString(534, 3, (char) 42322).intern();
            String replaceString4 = decodeString(537, 1, (char) 0).intern();

            String tmp;
            while (true) {
                tmp = link.replace(searchString4, replaceString4);
                if (!tmp.equals(link)) { link = tmp; } else { break; }
            }
            return tmp;
        }

        return link;
    }

    public static String extractFromUrl(String link)
    {
        if(link == null)
        {
            return null;
        }
        link = normalizeUrl(link);

        // The whole normalized link must match; group 1 is returned, otherwise null.
        Pattern p = Pattern.compile(decodeString(457, 38, (char) 7553).intern());
        Matcher m = p.matcher(link);
        if(m.matches())
        {
            return m.group(1);
        }
        return null;
    }

    public static String extractIdentifier(String link) {
        if(link == null)
        {
            return null;
        }
        link = normalizeUrl(link);

        String[] idExtractors = {
                decodeString(247, 65, (char) 3819).intern(),
                decodeString(312, 34, (char) 57039).intern(),
                decodeString(346, 32, (char) 26017).intern(),
                decodeString(378, 36, (char) 0).intern(),
                decodeString(414, 43, (char) 42117).intern()
                };

        Pattern p;
        String id;
        Matcher m;
        // Patterns are tried in order and the first full match supplies group 1.
        for(String idEx: idExtractors)
        {
            p = Pattern.compile(idEx);
            m = p.matcher(link);
            if(m.matches())
            {
                id = m.group(1);
                return id;
            }
        }

        return null;
    }

    public static void showAlertDialog(final Context context, final String message) {
        // Posting to the main looper lets callers on any thread request the dialog, which must be
        // built and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {

            private final long dialogDecodeKey = 6644754591035900387L;

            private final char[] dialogDecodeTable = {};

            @Override
            public void safeRun() {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle(decodeDialogString(0, 14, (char) 0).intern());
                dialog.setMessage(message);
                // The single neutral button only dismisses the dialog.
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, decodeDialogString(14, 2, (char) 0).intern(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            // Same scheme as decodeString, but with this runnable's own key and table.
            private String decodeDialogString(int offset, int length, char type) {
                char[] data = new char[length];
                for (int i = 0; i < data.length; i++) {
                    long position = i * dialogDecodeKey;
                    char character = dialogDecodeTable[offset + i];
                    data[i] = (char) (character ^ position ^ type);
                }
                return new String(data);
            }
        });
    }

    private static void collectFieldsByDefinition(Class clazz, FieldDefinition definition, List<Field> foundFieldsAccumulator) {
        // prepare the field search
        synchronized (TraceUtils.class) {
            if (fieldFilter == null) {
                fieldFilter = new FieldFilter();
            }
            // setDefinition resets the shared filter's skip counter before each search.
            fieldFilter.setDefinition(definition);

            collectFields(clazz, fieldFilter, foundFieldsAccumulator);
        }
    }

    private static String decodeString(int offset, int length, char type) {
        char[] data = new char[length];
        for (int i = 0; i < data.length; i++) {
            // Each character is the table entry XORed with the low 16 bits of i * decodeKey and
            // with the type; for i = 0 the product is 0, so the first character is the entry XORed
            // with type only.
            long position = i * decodeKey;
            char character = decodeTable[offset+i];
            data[i] = (char)(character ^ position ^ type);
        }
        return new String(data);
    }
}
