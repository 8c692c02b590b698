/*
 * Stand-in for the PDF viewer library's PDFView, a renderer that is not rebuilt here: only the
 * members that PDFViewerActivity calls. It reads the page count and page sizes with PDFBox, draws
 * each page as a plain white rectangle with none of its content, and scrolls them by dragging.
 */
package com.github.tu72.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.shockwave.pdfium.util.SizeF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {
    private final List<SizeF> pageSizes = new ArrayList<>();
    private final Paint pagePaint = new Paint();
    private float xOffset = 0f;
    private float yOffset = 0f;
    private float lastY;
    private boolean swipeEnabled = true;
    private OnPageScrollListener pageScrollListener;

    public interface OnPageScrollListener {
        void onPageScrolled(int page, float positionOffset);
    }

    public interface OnZoomListener {
        void onZoom(float zoom);
    }

    public interface OnRenderListener {
        void onInitiallyRendered(int nbPages);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnRenderListener renderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            pageScrollListener = listener;
            return this;
        }

        /**
         * The stand-in has no zoom gesture, so the zoom stays 1 and this listener is never called.
         */
        public Configurator onZoom(OnZoomListener listener) {
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            renderListener = listener;
            return this;
        }

        public void load() {
            pageSizes.clear();
            try (PDDocument document = PDDocument.load(file)) {
                for (PDPage page : document.getPages()) {
                    PDRectangle box = page.getMediaBox();
                    pageSizes.add(new SizeF(box.getWidth(), box.getHeight()));
                }
            } catch (Exception e) {
                // An unreadable file leaves the page list empty and calls no listener. The stub
                // has no onError, unlike the library's Configurator, which reports load failures
                // through it.
                return;
            }
            invalidate();
            if (renderListener != null) {
                renderListener.onInitiallyRendered(pageSizes.size());
            }
        }
    }

    public SizeF getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    public float getCurrentXOffset() {
        return xOffset;
    }

    public float getCurrentYOffset() {
        return yOffset;
    }

    public float getZoom() {
        // Always 1 in this stub, unlike the library's PDFView, whose zoom changes with pinch and
        // double-tap gestures; anything scaled by it here is unscaled.
        return 1f;
    }

    public int getCurrentPage() {
        float top = 0f;
        for (int i = 0; i < pageSizes.size(); i++) {
            top += pageSizes.get(i).getHeight();
            if (-yOffset < top) {
                return i;
            }
        }
        return Math.max(pageSizes.size() - 1, 0);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float totalHeight = 0f;
            for (SizeF size : pageSizes) {
                totalHeight += size.getHeight();
            }
            float lowest = Math.min(0f, getHeight() - totalHeight);
            yOffset = Math.max(lowest, Math.min(0f, yOffset + event.getY() - lastY));
            invalidate();
            if (pageScrollListener != null) {
                pageScrollListener.onPageScrolled(getCurrentPage(), totalHeight > 0 ? -yOffset / totalHeight : 0f);
            }
        }
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = yOffset;
        for (SizeF size : pageSizes) {
            canvas.drawRect(xOffset, top, xOffset + size.getWidth(), top + size.getHeight() - 8f, pagePaint);
            top += size.getHeight();
        }
    }
}
