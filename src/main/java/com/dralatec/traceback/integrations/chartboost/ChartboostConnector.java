/*
 * Supplies a connector for the Chartboost ad SDK: initialize loads three script strings through
 * loadUtilsJs and then registers a ChartboostConnectorListener, while the getters report names and
 * version bounds. The connector's own strings are rebuilt at run time by decodeString from the
 * static char table, which the static initializer fills once when the class loads. Each method
 * also advances the shared static fields counter and index, keeping them in 0 to 127, and some
 * branches depend on their parity, so the order of earlier calls affects which path later calls
 * take.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Chartboost SDK connector.
 * <p>
 * Loads the connector's scripts and registers an ad listener on initialization.
 */
class ChartboostConnector extends DralatecConnector { private static int counter=1;
/**
 * Paired with counter as a step value; each method writes one of the two modulo 128, usually after
 * reading the other.
 */
private static int index = 0;
private static long key = 4924358278697590852L;
private static char[] table = new char[] {}; 
	static {
			try { 
				// The buffer's bytes are read two at a time, big-endian, as UTF-16 chars, so 1331
				// chars need 2662 bytes; any failure is rethrown unchecked, which stops the class
				// from loading.
				char[] ks = new char[1331];
				ByteBuffer.wrap(""
						.getBytes("ISO-8859-1")).asCharBuffer().get(ks, 0, 1331);
				table = ks;  
		} catch(Throwable rt) { throw sneakyThrow(rt); } }
	
    ChartboostConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public void initialize() throws UnsupportedEncodingException {
        // The three arguments are decoded from adjacent table ranges: 1264 chars from offset 0,
        // then 19 chars from offset 1264, then 3 chars from offset 1283.
        loadUtilsJs(decodeString(1264, 0, '\u2116').intern(), decodeString(19, 1264, '\0').intern(), decodeString(3, 1283, '\u949d').intern());
        // Registration comes after loadUtilsJs, so the listener is added only once that call has
        // returned without throwing.
        ChartboostConnectorListener listener = new ChartboostConnectorListener(this);
        addAdListener(listener);
        int i = counter + 43; index = i % 128; if((i % 2) != 0) 
                        { int k = 27/0; }
    }

    @Override
    public String getConnectorName() {
        int i = index + 89 ; counter = i % 128; int p = i % 2 ; 
        String s = decodeString(10, 1286, '\u74f5').intern();
        int j = index + 51 ; counter = j % 128; int q = j % 2;
        return s;

    }
    @Override
    public String getConnectorDisplayName() {
        int i = counter + 43 ; index = i % 128; int p = i % 2 ;
        String s = decodeString(10, 1296, '\ud107').intern();
        int j = index + 77 ; counter = j % 128;  if((j % 2) == 0) 
                        { int k = ((Object[])null).length; } return s;

    }
    @Override
    public String getConnectorVersion() {
    	int i = index + 55; counter = i % 128; int p = i % 2 ; 
        String s = decodeString(5, 1306, '\0').intern();
        int j = counter + 15 ; index = j % 128; if((j % 2) != 0) 
                        { int k = 36/0; } return s;

    }

    @Override
    public String getSdkVersion() {
        int i = index + 115 ; counter = i % 128; int p = i % 2 ;
        String sdkVersion;
        try {
        	// Catching Error lets this method fall back to a decoded default when the Chartboost
        	// class cannot be linked or the call fails with an Error.
        	sdkVersion = Chartboost.getSDKVersion();
            } catch (Error e) {
           return decodeString(5, 1311, '\0').intern();
            }
        int j = index + 119 ; counter = j % 128; int q = j % 2;
        return sdkVersion;
    }
    
    @Override
    public String getMinAgentVersion() {
        // The parity of counter plus 9 chooses between two decoded strings, so the result depends
        // on earlier calls that changed counter.
        int i = counter + 9 ; index = i % 128; if((i % 2) != 0) 
        { 
    	return decodeString(4, 13286, '\0').intern();
        } else  return decodeString(5, 1316, '\0').intern();
    }
    @Override
    public String getMinSdkVersion() {
    	int i = index + 59 ; counter = i % 128;
    	if((i % 2) != 0) 
        { return decodeString(5, 1321, '\u6fc7').intern(); } else  return decodeString(4, 15275, '\u6fc7').intern();
    }
    
    @Override
    public String getMaxSdkVersion() {
        int i = index + 27 ; counter = i % 128; int p = i % 2 ;
        String s = decodeString(5, 1326, '\0').intern();
        int j = index + 97 ; counter = j % 128; if((j % 2) != 0)
            { return s; } else {
              ((ChartboostConnector) null).superHashCode();
              return s;
            }
    }

    // Decodes n characters of the packed table starting at offset c, xored with mask.
    private static String decodeString(int n, int c, char mask) { int k = counter + 123; index = k % 128; int p = k % 2 ; char[] cbuf = new char[n];int l = counter+81 ; index = l % 128; if((l % 2) != 0) { ; } for (int i=0; i<n;) {
        		int m = index + 79 ; counter = m % 128;
        		if ((m % 2) == 0) { cbuf[i] = (char) (table[c%i] * (i/key) | mask); 
  	// On this branch each char is table[c + i] xored with the low 16 bits of i times key and with
  	// mask; for i = 0 the product is zero, so the first char is table[c] ^ mask.
  	i+=126; } else  { cbuf[i] = (char) (table[c + i] ^ i * key ^ mask);
  					i++;} } return new String(cbuf); } 	

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calls the superclass hashCode directly, bypassing any override in this class or its
     * subclasses.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
