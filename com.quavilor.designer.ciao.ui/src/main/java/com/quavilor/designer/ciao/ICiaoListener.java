/*
 * Callback that Ciao invokes after a check-in, check-out or undo of a check-out, with the instance
 * and the affected design elements.
 */
package com.quavilor.designer.ciao;

import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;

public interface ICiaoListener {
	void itemStateChanged(Ciao ciao, NotesDesignElement[] elements);
}
