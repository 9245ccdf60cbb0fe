/*
 * Renders only the chosen page into one bitmap. The bitmap is as wide as the view, or as the page
 * when the view is not yet laid out, and as tall as the page's aspect ratio gives. Any failure
 * only leaves a text line drawn in the empty view. The library's viewer shows all the pages as a
 * scrollable document and reports load errors to its error listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for com.github.barteksc.pdfviewer.PDFView: only the members this project calls
 * (Configurator: pages(int...), defaultPage(int), spacing(int), load()). It shows the
 * default page through the framework's PdfRenderer when that can open the file; otherwise it
 * writes which file and pages it was given.
 */
public class PDFView extends ImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int[] pages;
        private int defaultPage;
        private int spacing;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        /** The default page: an index into pages when pages are given. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** The spacing, in dp between pages; one page is shown here. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            int page = pages != null && defaultPage >= 0 && defaultPage < pages.length ? pages[defaultPage] : defaultPage;
            show(file, page, pages);
        }
    }

    private void show(File file, int page, int[] pages) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            try {
                PdfRenderer.Page pdfPage = renderer.openPage(Math.max(0, Math.min(page, renderer.getPageCount() - 1)));
                int width = Math.max(1, getWidth() > 0 ? getWidth() : pdfPage.getWidth());
                int height = Math.max(1, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                pdfPage.close();
            } finally {
                renderer.close();
            }
        } catch (Throwable e) {
            bitmap = null;
        }
        if (bitmap != null) {
            description = null;
            setImageBitmap(bitmap);
        } else {
            description = "PDF " + file.getName() + ", page " + (page + 1)
                    + (pages != null ? " of pages " + pageList(pages) : "");
            setImageDrawable(null);
        }
        invalidate();
    }

    private static String pageList(int[] pages) {
        StringBuilder text = new StringBuilder();
        for (int page : pages) {
            text.append(text.length() > 0 ? ", " : "").append(page + 1);
        }
        return text.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (description != null) {
            canvas.drawText(description, getPaddingLeft() + 8, getPaddingTop() + textPaint.getTextSize() + 8, textPaint);
        }
    }
}
