package com.raltaren.core.entity;

/**
 * A rectangle in pixels; the fields are adjusted in place by callers.
 */
public class EnRect {

	public int x;
	public int y;
	public int width;
	public int height;

	public EnRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
