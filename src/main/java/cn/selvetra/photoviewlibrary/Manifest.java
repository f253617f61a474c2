/*
 * Declares an empty final class with no members under the photo view library package.
 */
package cn.selvetra.photoviewlibrary;

public final class Manifest {
}
