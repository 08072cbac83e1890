package com.ixtenix.funnetworks.util;

/**
 * Marks a class whose member names must stay as written (they are read by name, as JSON keys or by
 * reflection), so a shrinker keeps them.
 */
public interface NonObfuscatable {
}
