/*
 * Lets an enum supply its user-facing display text through getDisplay.
 */
package com.raltelin.park.entity;

/**
 * 用于枚举转义，{@link #getDisplay()}
 */
public interface EnumInterface {
	String getDisplay();
}
