/*
 * Subclasses the AndroidX FileProvider with no behaviour of its own.
 */
package com.quavino.android.enhance.enhance.utils;

import androidx.core.content.FileProvider;

public class CGFileProvider extends FileProvider {
}
