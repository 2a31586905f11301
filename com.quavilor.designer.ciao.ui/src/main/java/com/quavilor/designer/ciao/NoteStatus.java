/*
 * Immutable snapshot of one note's check-out state. Raw state 1 counts as mine, 2 as another's,
 * and any other value as not checked out. Activator also uses the raw state to pick an overlay
 * image.
 */
package com.quavilor.designer.ciao;

public class NoteStatus {
	
    private final int state;
    private final String owner;
    private final String comment;
    private final boolean modified;
    private final String modifiedTime;
    private final String checkedOutTime;
    
    /**
     * Default state 0 is not checked out and has no owner, comment or times; Ciao.getNoteStatus
     * starts from this.
     */
    public NoteStatus() {
    	this.state = 0;
    	this.owner = null;
    	this.comment = null;
    	this.modified = false;
    	this.modifiedTime = null;
    	this.checkedOutTime = null; 
    }

    public NoteStatus(final int state, final String owner, final String comment, String modifiedTime, String checkedOutTime) {
        this.state = state;
        this.owner = owner;
        this.comment = comment;
        // Modified is derived from the time text: null or empty gives false, and any non-empty
        // text gives true.
        this.modified = null != modifiedTime && !modifiedTime.isEmpty();
        this.modifiedTime = modifiedTime;
        this.checkedOutTime = checkedOutTime;
    }
    
    public boolean isMine() {
    	return 1 == state;
    }
    
    public boolean isAnothers() {
    	return 2 == state;
    }
    
    public boolean isCheckedOut() {
    	return isMine() || isAnothers();
    }

    public boolean isModified() {
    	return modified;
    }
    
    public String getOwner() {
		return owner;
	}
    
    public String getComment() {
    	return comment;
    }
    
    public String getModifiedTime() {
		return modifiedTime;
	}
    public String getCheckedOutTime() {
		return checkedOutTime;
	}
    
    /**
     * Package-private; Activator appends it to the image key prefix to find the overlay.
     */
    int getRawState() {
    	return state;
    }
}
