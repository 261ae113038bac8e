/*
 * Supplies a new picture's place: a folder for older Android, or a MediaStore URI per file name.
 */
package com.lorrazo.android.shuchusen.storage;

import android.net.Uri;

import java.io.File;

/**
 * Where UriProvider puts a new picture: a folder below Android 10, a MediaStore entry from it on.
 */
public interface FileStore
{

  /**
   * Null when the folder can't be had.
   */
  File getDirectory();

  Uri getScopedUri(String fileName);
}
