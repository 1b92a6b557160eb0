/*
 * Subclasses FileProvider with no added members, so it behaves exactly as FileProvider.
 */
package com.altania.caruu;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
