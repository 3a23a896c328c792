/*
 * Stand-in for the Radaee PDF library's com.radaee.pdf.Matrix (a commercial native SDK that can't be had here):
 * only the members the app calls; it holds the scale and offset a page is rendered with.
 */
package com.radaee.pdf;

public class Matrix {

    final float scaleX;
    final float scaleY;
    final float x0;
    final float y0;

    public Matrix(float scalex, float scaley, float x0, float y0) {
        this.scaleX = scalex;
        this.scaleY = scaley;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void Destroy() {
    }
}
