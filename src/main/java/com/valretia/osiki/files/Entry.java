/*
 * Base node of a file-tree snapshot: each Entry holds a FileHandle, its child entries and an int
 * change state from State. create picks DirectoryEntry for directories and FileEntry for
 * everything else. Subclasses implement refresh to compare with disk and commit to accept the
 * result.
 */
package com.valretia.osiki.files;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public abstract class Entry {
  protected final FileHandle file;
  protected Array<Entry> children = new Array<Entry>();
  protected int state = State.UNCHANGED;

  public static final class State {
    /**
     * The states are plain int constants, and getState returns one of them.
     */
    public static final int UNCHANGED = 1, ADDED = 2, DELETED = 3, MODIFIED = 4;

    protected State() {

    }
  }

  public Entry(FileHandle file) {
    this.file = file;
    state = State.UNCHANGED;
  }

  public static Entry create(FileHandle file) {
    return file.isDirectory() ? new DirectoryEntry(file): new FileEntry(file);
  }

  public final int getState() {
    return state;
  }

  public final FileHandle getFile() {
    return file;
  }

  /**
   * Searches only the tracked children by file name and returns null when none matches, so a file
   * that refresh has not picked up yet is not found.
   */
  public final FileHandle getChild(final String name) {
    FileHandle r = null;
    for (final Entry e : children) {
      if (e.file.name().equals(name)) {
        r = e.file;
        break;
      }
    }
    return r;
  }

  public abstract void refresh();

  /**
   * Default behaviour: children marked DELETED are dropped and the rest are committed.
   * DirectoryEntry and FileEntry both override this.
   */
  public void commit() {
    for (final Entry e : children) {
      if (State.DELETED == e.state) {
        children.removeValue(e, true);
      } else {
        e.commit();
      }
    }
  }
}
