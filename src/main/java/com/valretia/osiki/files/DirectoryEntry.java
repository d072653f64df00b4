/*
 * Tracks a directory and its child entries for change detection. refresh marks the directory
 * DELETED if it is gone. Otherwise it refreshes each known child, becomes MODIFIED when any child
 * is not UNCHANGED, and adds an ADDED entry for each listed file it does not track yet. commit
 * drops children whose files vanished, commits the rest and resets the state to UNCHANGED.
 */
package com.valretia.osiki.files;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class DirectoryEntry extends Entry {
  public DirectoryEntry(FileHandle file) {
    super(file);
    assert file.isDirectory();
  }

  @Override
  public final void refresh() {
    if (!file.exists()) {
      state = State.DELETED;
    } else {
      // refresh only ever raises the state to MODIFIED; the state goes back to UNCHANGED only
      // through commit.
      for (final Entry e : children) {
        e.refresh();
        if (e.state != State.UNCHANGED) {
          state = State.MODIFIED;
        }
      }

      for (final FileHandle f : file.list()) {
        Entry exists = null;
        for (final Entry c : children) {
          // Listed files are matched by FileHandle equality, with a linear scan of children for
          // each file.
          if (f.equals(c.file)) {
            exists = c;
            break;
          }
        }

        if (exists == null) {
          final Entry c = Entry.create(f);
          children.add(c);

          c.state = State.ADDED;
          state = State.MODIFIED;
        }
      }
    }
  }

  @Override
  public final void commit() {
    assert file.exists();

    // Vanished children are collected first and removed after the loop, so children does not
    // change while it is being iterated.
    final Array<Entry> l = new Array<Entry>();
    for (final Entry e : children) {
      if (!e.getFile().exists()) {
        l.add(e);
      } else {
        e.commit();
      }
    }

    children.removeAll(l, true);
    state = State.UNCHANGED;
  }
}
