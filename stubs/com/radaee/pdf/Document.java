/*
 * Stand-in for the Radaee PDF library's com.radaee.pdf.Document (a commercial native SDK that can't be had here):
 * only the members the app calls. It reads no PDF content: it counts the page objects ("/Type /Page") of the file
 * and gives every page the size of its first /MediaBox (A4 when there is none).
 */
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");

    private int pageCount = -1;
    private float width = 595;
    private float height = 842;

    /** Opens a PDF file; returns 0 on success, -1 when it can't be read, -3 when it is no PDF. */
    public int Open(String path, String password) {
        try {
            return OpenMem(Files.readAllBytes(new File(path).toPath()), password);
        } catch (IOException e) {
            return -1;
        }
    }

    /** Opens a PDF held in memory; returns 0 on success, -3 when it is no PDF. */
    public int OpenMem(byte[] data, String password) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            return -3;
        }
        Matcher m = PAGE.matcher(text);
        int count = 0;
        while (m.find()) {
            count++;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
            height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        }
        pageCount = count;
        return 0;
    }

    public int GetPageCount() {
        return pageCount;
    }

    public float GetPageWidth(int pageno) {
        return width;
    }

    public float GetPageHeight(int pageno) {
        return height;
    }

    /** The page at the index, or null outside the document. */
    public Page GetPage(int pageno) {
        return pageno >= 0 && pageno < pageCount ? new Page() : null;
    }

    public void Close() {
        pageCount = -1;
    }
}
