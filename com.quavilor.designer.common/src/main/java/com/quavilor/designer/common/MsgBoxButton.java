/*
 * Message box buttons, each pairing a localized label with a numeric code read through getCode.
 */
package com.quavilor.designer.common;

public enum MsgBoxButton {
	OK(Messages.MsgBoxButton_0, 295),
	YES(Messages.MsgBoxButton_1, 296),
	NO(Messages.MsgBoxButton_2, 297),
	RETRY(Messages.MsgBoxButton_3, 299),
	CANCEL(Messages.MsgBoxButton_4, 298),
	YESTOALL(Messages.MsgBoxButton_5, 1987),
	NOTOALL(Messages.MsgBoxButton_6, 1988);
	
	private final String label;
	private final int code;
	
	private MsgBoxButton(String label, int code) {
		this.label = label;
		this.code = code;
	}
	
	/**
	 * These accessors are package-private, so only code in this package can read a label or code.
	 */
	String getLabel() {
		return this.label;
	}
	
	int getCode() {
		return this.code;
	}
}
