/*
 * Message box layouts by button set; callers pass the ordinal, so reordering constants changes the
 * values sent.
 */
package com.quavilor.designer.common;

public enum MsgBoxType { OK, OKCANCEL, YESNO, YESNOCANCEL, RETRYCANCEL }
