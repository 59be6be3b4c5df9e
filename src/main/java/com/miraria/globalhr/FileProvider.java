/*
 * Subclasses the AndroidX FileProvider unchanged, giving it a class in this package.
 */
package com.miraria.globalhr;

public class FileProvider extends androidx.core.content.FileProvider {
}
