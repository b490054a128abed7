package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Robolectric's default (legacy) graphics measure a character as 1 pixel wide and every font as
 * ascent 28, descent 7 (line height 35), on every machine; drawn text is recorded, not rasterised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FontImageRendererTest.TextRecordingCanvas.class)
public class FontImageRendererTest {
    @Implements(Canvas.class)
    public static class TextRecordingCanvas extends ShadowLegacyCanvas {
        static final List<String> DRAWN = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            DRAWN.add(text + "@" + x + "," + y + (paint.getStyle() == Paint.Style.STROKE ? " stroke" : ""));
        }
    }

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

    private static Bitmap render(int alignment, int maxHeight) {
        TextRecordingCanvas.DRAWN.clear();
        FontImageRenderer renderer = new FontImageRenderer(RuntimeEnvironment.getApplication(), alignment, 8, maxHeight);
        renderer.registerAttributedStrings(new AttributedString[] {
                run("Hello world", "fonts/DejaVuSansMono.ttf", true), run("abc def", "sans-serif", false)});
        return renderer.createBitmap();
    }

    @Test
    public void twoRunsWrapAtTheMaxWidthIntoABitmapWithMarginsForStrokeAndShadow() {
        // lines "Hello" / "world" + "abc" / "def", 8 wide and 3 * 35 high; the stroke (4) and the
        // shadow (offset 2, blur 4) add 10 on the right and top, and shift the text by 4 and 6
        Bitmap bitmap = render(0x11, 0);
        assertEquals(18, bitmap.getWidth());
        assertEquals(115, bitmap.getHeight());
        assertEquals(List.of("Hello@4.0,34.0 stroke", "Hello@4.0,34.0", "world@4.0,69.0 stroke", "world@4.0,69.0",
                "abc@9.0,69.0", "def@4.0,104.0"), TextRecordingCanvas.DRAWN);
    }

    @Test
    public void alignmentBitsAreVerticalHighAndHorizontalLow() {
        // 0x23: bottom (content 105 in 200 moves down 95), centre (line of 5 in 8 moves right 1.5)
        Bitmap bitmap = render(0x23, 200);
        assertEquals(210, bitmap.getHeight());
        assertEquals("Hello@5.5,129.0", TextRecordingCanvas.DRAWN.get(1));
        assertEquals("def@6.5,199.0", TextRecordingCanvas.DRAWN.get(5));
    }
}
