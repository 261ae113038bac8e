/*
 * Backs a document tree with real files in a temporary folder, so code that saves through
 * DocumentsContract writes to disk a test can inspect. install makes the folder and registers the
 * provider under AUTHORITY. Every other method turns a document id into a path with file(). All
 * state is static and shared, so install must run before any call, and it also clears failWrites.
 */
package com.lorrazo.android.shuchusen.ui.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A folder the user picks: a document tree over a temporary folder, for DocumentFile's calls.
 */
public class FolderProvider extends ContentProvider
{

  static final String AUTHORITY = "test.folders";
  /**
   * Tree URI over the document id "root"; a test stores it as the chosen folder.
   */
  static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
  /**
   * Set by install; its parent is the base every document id resolves against.
   */
  static File root;
  /**
   * While true, openFile throws for every mode, simulating a failed write.
   */
  static boolean failWrites;

  /** Registers the provider over a new empty folder, document id "root", and returns it. */
  static File install() throws IOException {
    // The folder is named "root" inside a fresh temp directory, so id "root" resolves to it.
    root = new File(Files.createTempDirectory("folders").toFile(), "root");
    root.mkdir();
    failWrites = false;
    ProviderInfo info = new ProviderInfo();
    info.authority = AUTHORITY;
    // Creating the provider with this ProviderInfo registers it with the resolver under AUTHORITY.
    Robolectric.buildContentProvider(FolderProvider.class).create(info);
    return root;
  }

  /**
   * The id is a path relative to root's parent: id "root/a.png" gives the file a.png in root, and
   * id "gone" names a file that doesn't exist.
   */
  private static File file(Uri uri) {
    return new File(root.getParentFile(), DocumentsContract.getDocumentId(uri));
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Only id and MIME type columns are returned, whatever projection asks for; an absent file
    // yields an empty cursor.
    MatrixCursor cursor = new MatrixCursor(new String[]{ Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE });
    File file = file(uri);
    if (file.exists()) {
      cursor.addRow(new Object[]{ DocumentsContract.getDocumentId(uri), file.isDirectory() ? Document.MIME_TYPE_DIR : "image/png" });
    }
    return cursor;
  }

  /** DocumentsContract.createDocument */
  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    // Every call is handled as document creation, whatever method says: parent id "root" and name
    // "a.png" give id "root/a.png".
    Uri parent = extras.getParcelable("uri");
    String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
    try {
      // createNewFile returns false when the file already exists, and the same URI is returned
      // either way.
      new File(root.getParentFile(), id).createNewFile();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    Bundle out = new Bundle();
    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
    return out;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    if (failWrites) {
      throw new FileNotFoundException("no space left");
    }
    return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Reports 1 when the file was removed and 0 otherwise, including when it never existed.
    return file(uri).delete() ? 1 : 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
