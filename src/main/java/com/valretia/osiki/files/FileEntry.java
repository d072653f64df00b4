/*
 * Tracks one file by the last-modified time and length recorded at construction and at each
 * commit. refresh compares the file with those values to set DELETED, MODIFIED or UNCHANGED, and
 * commit records the current values.
 */
package com.valretia.osiki.files;

import com.badlogic.gdx.files.FileHandle;

public class FileEntry extends Entry {
  private long lastModified;
  private long length; // just assume that the file was changed if the length
  // diffs

  public FileEntry(FileHandle file) {
    super(file);
    assert (!file.isDirectory());
    lastModified = file.lastModified();
    length = file.length();
  }

  @Override
  public final void refresh() {
    if (!file.exists()) {
      state = State.DELETED;
    } else if (file.lastModified() > lastModified) {
      state = State.MODIFIED;
    } else if (file.length() != length) {
      state = State.MODIFIED;
    } else {
      state = State.UNCHANGED;
    }
  }

  @Override
  public final void commit() {
    assert file.exists();
    state = State.UNCHANGED;
    lastModified = file.lastModified();
    length = file.length();
  }
}
