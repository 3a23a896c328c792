/*
 * Stand-in for the Radaee PDF library's com.radaee.pdf.Page (a commercial native SDK that can't be had here): only
 * the members the app calls. Rendering gives a plain white page.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Page {

    /** Renders the page into the bitmap (here: paints it white); returns true when done. */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        bmp.eraseColor(Color.WHITE);
        return true;
    }

    public void Close() {
    }
}
