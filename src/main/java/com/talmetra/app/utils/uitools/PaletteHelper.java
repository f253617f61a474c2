/*
 * Holds no fields or methods; it only declares the PaletteHelper type.
 */
package com.talmetra.app.utils.uitools;

public class PaletteHelper {
}
