/*
 * Tests how FontImageRenderer wraps attributed text runs into a bitmap. Two shadows fix the
 * measurements: TextRecordingCanvas records every drawText call as text@x,y, tagged with stroke
 * and shadow, and WideW makes 'W' measure 10. render builds a renderer with a maximum width of 8
 * and returns the bitmap, so the expected sizes and positions follow from the metrics in the class
 * comment.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's default (legacy) graphics measure a character as 1 pixel wide (here 'W' as 10) and
 * every font as ascent 28, descent 7 (line height 35), on every machine; drawn text is recorded,
 * not rasterised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FontImageRendererTest.TextRecordingCanvas.class, FontImageRendererTest.WideW.class})
public class FontImageRendererTest {
    @Implements(Canvas.class)
    public static class TextRecordingCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static and shared by every render, so render clears it first.
         */
        static final List<String> DRAWN = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // A stroke pass is marked by the STROKE paint style, and a shadow by a shadow radius
            // above 0.
            DRAWN.add(text + "@" + x + "," + y + (paint.getStyle() == Paint.Style.STROKE ? " stroke" : "")
                    + (((ShadowPaint) Shadow.extract(paint)).getShadowRadius() > 0 ? " shadow" : ""));
        }
    }

    @Implements(Paint.class)
    public static class WideW extends ShadowPaint {
        @Implementation
        @Override
        protected float measureText(String text, int start, int end) {
            // Each 'W' counts as ten characters and every other character as one, so "xyWz"
            // measures 13.
            return text.substring(start, end).replace("W", "0123456789").length();
        }
    }

    // Builds one run at size 20. effects turns on both the stroke (size 3) and the shadow (offset
    // 2,2, blur 4).
    private static AttributedString run(String text, String font, boolean effects) {
        StringAttributeInfo attr = new StringAttributeInfo();
        attr.fontName = font;
        attr.size = 20;
        attr.tintColor = Color.WHITE;
        attr.hasStroke = effects;
        attr.strokeSize = 3;
        attr.strokeColor = Color.BLACK;
        attr.hasShadow = effects;
        attr.shadowOffset = new PointF(2, 2);
        attr.shadowBlur = 4;
        attr.shadowColor = Color.GRAY;
        AttributedString s = new AttributedString();
        s.text = text;
        s.attr = attr;
        return s;
    }

    private static Bitmap render(int alignment, int maxHeight, AttributedString... runs) throws Exception {
        TextRecordingCanvas.DRAWN.clear();
        // 8 is the wrapping width. A maxHeight of 0 gives a bitmap as high as the content plus
        // margins, for example 105 + 10.
        FontImageRenderer renderer = new FontImageRenderer(RuntimeEnvironment.getApplication(), alignment, 8, maxHeight);
        renderer.registerAttributedStrings(runs);
        // on a thread of its own, so that a layout that never ends fails the test
        FutureTask<Bitmap> task = new FutureTask<>(renderer::createBitmap);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        // A layout that never ends times out here after 10 s. The thread is a daemon, so a stuck
        // thread does not keep the JVM running.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static Bitmap render(int alignment, int maxHeight) throws Exception {
        return render(alignment, maxHeight, run("Hello world", "fonts/DejaVuSansMono.ttf", true), run("abc def", "sans-serif", false));
    }

    @Test
    public void twoRunsWrapAtTheMaxWidthIntoABitmapWithMarginsForStrokeAndShadow() throws Exception {
        // lines "Hello" / "world" + "abc" / "def", 8 wide and 3 * 35 high; the stroke (4) and the
        // shadow (offset 2, blur 4) add 10 on the right and top, and shift the text by 4 and 6;
        // each piece's shadow is drawn with its stroke
        Bitmap bitmap = render(0x11, 0);
        // 8 + 10 = 18.
        assertEquals(18, bitmap.getWidth());
        // 3 × 35 + 10 = 115.
        assertEquals(115, bitmap.getHeight());
        // The baseline 34 is ascent 28 plus the shift of 6, and each line adds 35. "abc" follows
        // "world" on the same line at 4 + 5 = 9, since 5 + 3 still fits in 8.
        assertEquals(List.of("Hello@4.0,34.0 stroke shadow", "Hello@4.0,34.0", "world@4.0,69.0 stroke shadow",
                "world@4.0,69.0", "abc@9.0,69.0", "def@4.0,104.0"), TextRecordingCanvas.DRAWN);
    }

    @Test
    public void aFullLineOrAWideCharacterStartsANewLine() throws Exception {
        // "abcdefgh" fills the first line, so the next run starts on the second; 'W' (10) is wider
        // than a whole line and stands alone on the third
        render(0x11, 0, run("abcdefgh", "sans-serif", false), run("xyWz", "sans-serif", false));
        // Without effects there is no shift, so the baselines are 28, 63, 98 and 133.
        assertEquals(List.of("abcdefgh@0.0,28.0", "xy@0.0,63.0", "W@0.0,98.0", "z@0.0,133.0"), TextRecordingCanvas.DRAWN);
    }

    @Test
    public void alignmentBitsAreVerticalHighAndHorizontalLow() throws Exception {
        // 0x23: bottom (content 105 in 200 moves down 95), centre (line of 5 in 8 moves right 1.5)
        Bitmap bitmap = render(0x23, 200);
        // 200 + 10 = 210.
        assertEquals(210, bitmap.getHeight());
        // x is 4 + 1.5 = 5.5, and y is 34 + 95 = 129.
        assertEquals("Hello@5.5,129.0", TextRecordingCanvas.DRAWN.get(1));
        // "def" is 3 wide, so it moves right (8 − 3) / 2 = 2.5, giving 6.5; y is 104 + 95 = 199.
        assertEquals("def@6.5,199.0", TextRecordingCanvas.DRAWN.get(5));
    }
}
