/*
 * Callbacks for deletion and insertion on an Editable, returning flags.
 */
package us.evveno.android.kbd;

import android.text.Editable;

public interface EditableListener {
    boolean onDelete(Editable editable);
    boolean onInsert(Editable editable);
}
