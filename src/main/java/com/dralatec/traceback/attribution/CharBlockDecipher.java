package com.dralatec.traceback.attribution;

/**
 * The two-character block step of ConnectorLoadTask's string decoder. No other file has this
 * step and the library's hidden strings are not decoded here, so it is not written: calling it
 * stops the decoder.
 */
final class CharBlockDecipher {
    private CharBlockDecipher() {
    }

    static void decryptBlock(char[] block, char key0, char key1, char key2, char key3) {
        throw new UnsupportedOperationException("CharBlockDecipher: the hidden-string decoder is not part of this build");
    }
}
