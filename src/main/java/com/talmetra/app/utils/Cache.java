/*
 * Declares an empty class with no fields or methods.
 */
package com.talmetra.app.utils;

public class Cache {
}
