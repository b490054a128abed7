/*
 * Lays out a sequence of styled text runs and paints them into one ARGB bitmap.
 * registerAttributedStrings must be called first: it stores the runs and builds one Paint per
 * attribute set in mPaints, which every later step reads. createBitmap then calls
 * computeAllLayout, which flows the runs one after another through computeLayout, wrapping each at
 * mMaxWidth with searchLimitationIndex and recording one positioned fragment per piece of a line.
 * computeLineLayout groups those fragments into visual rows by their top edge, and createBitmap
 * sizes the bitmap from the layout plus shadow and stroke padding, applies the alignment and draws
 * every fragment.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.FloatMath;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FontImageRenderer {
    
    /**
     * Values of the vertical nibble decoded in the constructor; any other value, such as 0, leaves
     * startY at 0 in createBitmap, the same as top.
     */
    private static final int VERTICALALIGN_TOP = 1;
    private static final int VERTICALALIGN_BOTTOM = 2;
    private static final int VERTICALALIGN_CENTER = 3;
    
    /**
     * Values of the low nibble; anything other than right or center leaves startX at 0, which is
     * left aligned.
     */
    private static final int HORIZONTALALIGN_LEFT = 1;
    private static final int HORIZONTALALIGN_RIGHT = 2;
    private static final int HORIZONTALALIGN_CENTER = 3;
    
    
    /**
     * Result of a layout pass: computeLayout fills one for a single run and computeAllLayout
     * merges those into one for the whole text.
     */
    private class TextLayoutProperty {
        private LinkedList<TextLayoutInfo> mLayouts;         
        private Point mNextStartPoint;                       // 次に出力するテキストの開始点
        private float mTotalWidth;                           // テキスト全体の幅
        private float mTotalHeight;                          // テキスト全体の高さ
        private float mExpandWidth;                          // テキスト全体の折り返し時の右方向へのあふれ幅
        
        TextLayoutProperty(LinkedList<TextLayoutInfo> layouts, 
                float totalWidth,
                float totalHeight,
                Point nextStartPoint,
                float expandWidth) {
            mLayouts = layouts;
            mTotalWidth = totalWidth;
            mTotalHeight = totalHeight;
            mNextStartPoint = nextStartPoint;
            mExpandWidth = expandWidth;
        }
    }
    
    /**
     * One drawn fragment: a piece of a run that lies on a single visual line, with its rectangle
     * in layout coordinates where top is the line's y and width is the measured text width.
     */
    private class TextLayoutInfo {
        private AttributedString    mAttrStr;           // レイアウト対象文字列
        private RectF               mLayout;            // 表示領域

        private float               mAdjustHeight;      // 行の高さとテキストの高さが一致しない場合の表示上のテキストのオフセット量
        
        private float               mPostAdjustHeight;  // 設定された行の高さがテキストの高さよりも大きい場合の後方のオフセット量
        
        /**
         * computeLayout passes the space a taller-than-font line height adds above and below the
         * glyphs; both are 0 when the line height does not exceed the font height.
         */
        TextLayoutInfo(AttributedString attrStr, RectF layout, float adjustHeight, float postAdjustHeight) {
            mAttrStr = attrStr;
            mLayout = layout;
            mAdjustHeight = adjustHeight;
            mPostAdjustHeight = postAdjustHeight;
       }
    }

    /**
     * Runs in drawing order, set by registerAttributedStrings; createBitmap reads them through
     * computeAllLayout, so it needs a prior registration.
     */
    private AttributedString[] mStrLines;
    private Context mContext;
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Keyed by attribute set so runs with equal attributes share one Paint; createBitmap changes
     * the style, color and shadow of these paints while drawing, so their state after a draw is
     * not the state createPaint gave them.
     */
    private Map<StringAttributeInfo, Paint> mPaints;
    private int mVerticalAlignment;
    private int mHorizontalAlignment;
    
    /**
     * Fragments that share one top edge, built by computeLineLayout; createBitmap draws each of
     * these as one row, left to right.
     */
    private class LineTextLayoutInfo {
        private LinkedList<TextLayoutInfo> mLayouts;
        
        
        /**
         * Sum of the fragment widths, used to place the row for right and center alignment.
         */
        private float mLineWidth;
        
        private float mMaxLineHeight;                  // 1行に設定されている文字の最大高さ
        private float mMaxBaselineOffset;              // 1行に設定されているフォントの大きさから設定されたフォントの時の行の高さへ調整する際の量
        
        
        // 1行の高さと設定された行の大きさが異なる場合に表示上のテキストのオフセット量を調整する量
        private float mMaxAdjustHeight;                // 全ての行がこの幅だけ適用される
        // 1行の高さと設定された行の大きさが異なる場合に表示上のテキストのオフセット量を調整する量
        private float mMaxPostAdjustHeight;            // 最後の行のみがこの幅だけ適用される
        
        LineTextLayoutInfo () {
            mLayouts = new LinkedList<TextLayoutInfo>();            
            mMaxLineHeight = 0;
            mLineWidth = 0;
            mMaxBaselineOffset = 0;
            mMaxAdjustHeight = 0f;
            mMaxPostAdjustHeight = 0f;
       }
    }
    
    /**
     * Return value of searchLimitationIndex: the exclusive end index of the text that goes on the
     * line, and how far a re-added punctuation mark sticks out past the width limit.
     */
    private class SearchIndexInfo {
        private int mIndex;
        private float mExpandWidth;
        
        SearchIndexInfo(int index, float expandWidth) {
            mIndex = index;
            mExpandWidth = expandWidth;
        }
    }
    

    /**
     * alignment packs vertical alignment in bits 4 to 7 and horizontal in bits 0 to 3, e.g. 0x32
     * gives vertical 3 (center) and horizontal 2 (right). A maxWidth or maxHeight of 0 means no
     * limit: the text's own extent is used instead.
     */
    public FontImageRenderer(Context context, int alignment, int maxWidth, int maxHeight) {
        mContext = context;
        mVerticalAlignment = (alignment >> 4) & 0xF;
        mHorizontalAlignment = alignment & 0xF;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mPaints = new HashMap<StringAttributeInfo, Paint>();
    }
    
    /**
     * Must run before createBitmap; always returns true.
     */
    public boolean registerAttributedStrings(AttributedString[] attrStrs) {
        mStrLines = attrStrs;
        for (AttributedString attrStr : mStrLines) {
            
            // Androidでは文字列描画でShadowを利用する際にY軸の方向が違う
            // iOSと反転して設定する必要がある  正の値が上で負の値が下
            if (attrStr.attr.hasShadow) {
                // Negates the value in the caller's attribute object in place, before createPaint
                // reads it, so the paint's shadow layer and the padding computed in createBitmap
                // both use the flipped sign.
                attrStr.attr.shadowOffset.y *= -1;
            }
                      
            if (!mPaints.containsKey(attrStr)) {
                Paint paint = createPaint(attrStr.attr);
                mPaints.put(attrStr.attr, paint);
            }
        }        
        return true;
    }
    
    /**
     * The paint starts in stroke style when the attributes ask for a stroke; createBitmap sets the
     * style again for each stroke and fill pass, so this only sets the initial state.
     */
    private Paint createPaint(StringAttributeInfo attrInfo) {
        Paint paint = new Paint();
        paint.setColor(attrInfo.tintColor);
        paint.setTextSize(attrInfo.size);
        paint.setAntiAlias(true);
        
        if (attrInfo.fontName.toLowerCase().endsWith(".ttf")) { // TTFファイルを利用する場合
            // Names ending in .ttf are loaded as font assets through Cocos2dxTypefaces; if that
            // throws, the name is passed to Typeface.create as a family name instead, as for every
            // other name.
            try {
                Typeface typeFace = Cocos2dxTypefaces.get(mContext, attrInfo.fontName);
                paint.setTypeface(typeFace);
            } catch (Exception e) {
                paint.setTypeface(Typeface.create(attrInfo.fontName, Typeface.NORMAL));
            }
        } else {
            paint.setTypeface(Typeface.create(attrInfo.fontName, Typeface.NORMAL));
        }
        
        // 縁取りの設定
        if (attrInfo.hasStroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(attrInfo.strokeSize);
            paint.setColor(attrInfo.strokeColor);
        }
        
        // 影の設定
        if (attrInfo.hasShadow) {
            paint.setShadowLayer(attrInfo.shadowBlur, attrInfo.shadowOffset.x, attrInfo.shadowOffset.y, attrInfo.shadowColor);

        }
        // Left alignment makes the x given to drawText the left edge of the text, which the
        // fragment widths accumulated in createBitmap rely on.
        paint.setTextAlign(Align.LEFT);
        
        return paint;
    }
    
    /**
     * Lays out the text, works out the margin that shadows and strokes need, sizes the bitmap and
     * draws each row. Needs registerAttributedStrings first; returns a new bitmap on each call.
     */
    public Bitmap createBitmap() {
        TextLayoutProperty layoutProperty = computeAllLayout();

        // 表示領域のオフセット量を算出
        float leftOffsetSize = 0, rightOffsetSize = 0;
        float topOffsetSize = 0 , bottomOffsetSize = 0;
                
        // 表示領域のオフセット量を計算する
        // 全体で一番大きな上下左右それぞれのオフセット量
        // で描画できるビットマップのサイズを決定する
        for (TextLayoutInfo textLayout : layoutProperty.mLayouts) {
            StringAttributeInfo attrInfo = textLayout.mAttrStr.attr;
            
            float left = 0, top = 0, bottom = 0, right = 0;
            if (attrInfo.hasShadow) { // 影が設定されている場合
                // Shadow margin, e.g. offset (-4, 3) with blur 6: left = 4 + 3 = 7, bottom = 3
                // because y is positive, right = 4 + 6 = 10, top = 3 + 6 = 9. left and bottom
                // later shift every draw position; right and top only enlarge the bitmap.
                float shadowLeft = Math.abs(attrInfo.shadowOffset.x);
                float shadowTop = Math.abs(attrInfo.shadowOffset.y);
                float shadowBottom = 0.5f * attrInfo.shadowBlur;
                
                // オフセットともう片方にブラーの大きさを設定
                // x, y座標で負の座標につくのは左方向または上方向にいって
                // 正の場合は右, 下方向に移動するので上下左右でそれぞれで大きな方をとる
                if (attrInfo.shadowOffset.x < 0) {
                    left = shadowLeft + shadowBottom;
                } else {
                    left = shadowBottom;
                }
                
                if (attrInfo.shadowOffset.y < 0) {
                    bottom = shadowBottom + shadowTop;
                } else {
                    bottom = shadowBottom;
                }
                right = shadowLeft + attrInfo.shadowBlur;
                top = shadowTop + attrInfo.shadowBlur;
            }
            
            if (attrInfo.hasStroke) {
                // Rounds the stroke width up to an even number, e.g. 3 gives 2 * ceil(1.5) = 4;
                // half of it (2) is added to left and bottom and the whole of it to right and top.
                float strokeSize = 2 * FloatMath.ceil(Math.abs(attrInfo.strokeSize) * 0.5f);
                float expandSize = strokeSize * 0.5f;
                
                left += expandSize;
                bottom += expandSize;
                right += strokeSize;
                top += strokeSize;
            }
            
            // Each side keeps the largest margin over all fragments, so one shadowed run widens
            // the margin for the whole bitmap.
            if (rightOffsetSize < right) {
                rightOffsetSize = right;
            }
            
            if (topOffsetSize < top) {
                topOffsetSize = top;
            }
            
            if (leftOffsetSize < left) {
                leftOffsetSize = left;
            }
            
            if (bottomOffsetSize < bottom) {
                bottomOffsetSize = bottom;
            }
        }
        
        
               
        LinkedList<LineTextLayoutInfo> lineLayouts = computeLineLayout(layoutProperty);
    
        // 制限幅
        float boundWidth = mMaxWidth == 0 ? layoutProperty.mTotalWidth : mMaxWidth;
        // Fixed limits win over the laid-out size. The first row's mMaxAdjustHeight and the last
        // row's mMaxPostAdjustHeight are then taken off, since the drawing loop starts the first
        // row that much higher and the last value is extra space below the last row's glyphs.
        float boundHeight = mMaxHeight == 0? layoutProperty.mTotalHeight : mMaxHeight;
        if (lineLayouts.size() > 0) {
            // 最初の行の調整量と最後の行の調整量を高さから差し引く
            boundHeight = boundHeight - lineLayouts.getFirst().mMaxAdjustHeight - lineLayouts.getLast().mMaxPostAdjustHeight;
        }
        
        // Width is bound plus right margin plus the widest punctuation overflow, height is bound
        // plus top margin, each rounded up: e.g. 200 + 10 + 3.5 gives 214.
        Bitmap bitmap = Bitmap.createBitmap((int) FloatMath.ceil(boundWidth + rightOffsetSize + layoutProperty.mExpandWidth),
                                            (int) FloatMath.ceil(boundHeight + topOffsetSize),
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float lineTop = 0;
        float startX = 0, startY = 0;
        // Vertical alignment applies only when a fixed height leaves slack, e.g. 100 tall with 60
        // of text: center gives startY 20, bottom 40, and top or no fixed height 0.
        if (mMaxHeight > layoutProperty.mTotalHeight) {
            if (mVerticalAlignment == VERTICALALIGN_CENTER) {
                startY = (mMaxHeight - layoutProperty.mTotalHeight) * 0.5f;
            } else if (mVerticalAlignment == VERTICALALIGN_BOTTOM) {
                startY = (mMaxHeight - layoutProperty.mTotalHeight);
            }
        }
        
        for (LineTextLayoutInfo lineLayout : lineLayouts) {
            // Each row is placed within mMaxWidth, or within the widest laid-out width when there
            // is no limit; e.g. limit 200 with a 120-wide row gives startX 40 for center and 80
            // for right.
            if (mHorizontalAlignment == HORIZONTALALIGN_CENTER) {
                if (mMaxWidth > 0) {
                    startX = (mMaxWidth - lineLayout.mLineWidth) * 0.5f;
                } else {
                    startX = (layoutProperty.mTotalWidth - lineLayout.mLineWidth) * 0.5f;
                }
            } else if (mHorizontalAlignment == HORIZONTALALIGN_RIGHT) {
                if (mMaxWidth > 0) {
                    startX = (mMaxWidth - lineLayout.mLineWidth);
                } else {
                    startX = (layoutProperty.mTotalWidth - lineLayout.mLineWidth);
                }
            }
            
            // 文字列を描画
            int lastLayoutTop = -1;
            // Only the first row has a nonzero mMaxAdjustHeight, so only it is raised; drawY is
            // the baseline: the row top plus its largest baseline offset plus the vertical
            // alignment offset.
            float textTop = lineTop - lineLayout.mMaxAdjustHeight;
            float textBottom = textTop + lineLayout.mMaxBaselineOffset + startY;
            float drawX = startX, drawY = textBottom;
            for (TextLayoutInfo layoutInfo : lineLayout.mLayouts) {
                // lastLayoutTop starts at -1, so the first fragment of each row restarts at
                // startX; fragments with the same top follow one another by their widths.
                if ((int) layoutInfo.mLayout.top != lastLayoutTop) {
                    drawX = startX;
                }
                
                StringAttributeInfo attrInfo = layoutInfo.mAttrStr.attr;
                Paint paint = mPaints.get(attrInfo);
                if (attrInfo.hasStroke) { // 縁取りを行う場合
                    if (attrInfo.hasShadow) { // the fill of an earlier piece cleared it
                        paint.setShadowLayer(attrInfo.shadowBlur, attrInfo.shadowOffset.x, attrInfo.shadowOffset.y, attrInfo.shadowColor);
                    }
                    // The outline is drawn first in the stroke color, then the paint is switched
                    // to fill with the tint color and no shadow, so the fill is drawn over the
                    // outline without casting a second shadow.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(attrInfo.strokeSize);
                    paint.setColor(attrInfo.strokeColor);
                    
                    canvas.drawText(layoutInfo.mAttrStr.text, drawX + leftOffsetSize, drawY + bottomOffsetSize, paint);
                    
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(0.0f);
                    paint.setColor(attrInfo.tintColor);
                    paint.clearShadowLayer();
                }
                // Draws the fill pass, or the only pass for runs without a stroke; every position
                // is moved by the left and bottom margins to leave room for shadow and stroke.
                canvas.drawText(layoutInfo.mAttrStr.text, drawX + leftOffsetSize, drawY + bottomOffsetSize, paint);
                
                drawX += layoutInfo.mLayout.width();
                lastLayoutTop = (int) layoutInfo.mLayout.top;
            }
            
            // The next row starts at this row's tallest fragment height below its top.
            lineTop = lineLayout.mMaxLineHeight + textTop;
        }
            
        return bitmap;
    }
    
    /**
     * Walks the fragments in layout order and opens a new row whenever a fragment's top differs
     * from the previous one, so fragments of one row must be adjacent, as computeLayout and
     * computeAllLayout produce them. lastTop starts at -1, above every layout top, so the first
     * fragment always opens a row.
     */
    private LinkedList<LineTextLayoutInfo> computeLineLayout(TextLayoutProperty layoutProperty) {
        LinkedList<LineTextLayoutInfo> lineLayouts = new LinkedList<FontImageRenderer.LineTextLayoutInfo>();
        
        LineTextLayoutInfo lineInfo = null;
        float lastTop = -1;
        for (TextLayoutInfo textLayout : layoutProperty.mLayouts) {
            FontMetricsInt fontMetrics = mPaints.get(textLayout.mAttrStr.attr).getFontMetricsInt();
            // Baseline distance from the row top is the rounded-up ascent; when the line height
            // exceeds the font height it is scaled by their ratio, e.g. ascent 30, font height 40,
            // line height 60 gives 45.
            float baseline = (float) Math.ceil(-fontMetrics.ascent);
            float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float lineHeight;
            
            if (textLayout.mAttrStr.attr.isLineHeightScale) { // フォントの大きさに対する行の高さの時
                lineHeight = textLayout.mAttrStr.attr.lineHeightScale * fontHeight;
            } else { // フォントの大きさとは関係なく高さの値が決められている
                lineHeight = textLayout.mAttrStr.attr.lineHeight;
            }
            
            
            // 設定された行の高さとフォントの高さで調整
            if (lineHeight > 0f && lineHeight > fontHeight) {
                baseline = baseline * (lineHeight / fontHeight);
            }
            
            if (textLayout.mLayout.top == lastTop) { // 上の行と同じ行かどうか
                float height = textLayout.mLayout.height();
                float width = textLayout.mLayout.width();
                if (lineInfo.mMaxLineHeight < height) {
                    lineInfo.mMaxLineHeight = height;
                }
                
                if (lineInfo.mMaxBaselineOffset < baseline) {
                    lineInfo.mMaxBaselineOffset = baseline;
                }
                
                
                
                // 1行の高さよりも設定したテキストの大きさが大きい場合の調整量
                // 原則として1行目の高さ
                if (lineLayouts.size() == 1 && lineInfo.mMaxAdjustHeight < textLayout.mAdjustHeight) {
                    lineInfo.mMaxAdjustHeight = textLayout.mAdjustHeight;
                }
                
                // 1段落の高さよりも設定したテキストの大きさが大きい場合の調整量
                if (lineInfo.mMaxPostAdjustHeight < textLayout.mPostAdjustHeight) {
                    lineInfo.mMaxPostAdjustHeight = textLayout.mPostAdjustHeight;
                }
    
                // 1行を表すテキストの幅を増やす
                lineInfo.mLineWidth += width;
                
                lineInfo.mLayouts.add(textLayout);
            } else { // まだ行がはじまっていない
                lastTop = textLayout.mLayout.top;
                lineInfo = new LineTextLayoutInfo();
                lineInfo.mLayouts.add(textLayout);
                lineInfo.mLineWidth = textLayout.mLayout.width();
                lineInfo.mMaxLineHeight = textLayout.mLayout.height();
                lineInfo.mMaxBaselineOffset = baseline;
                if (lineLayouts.size() == 0) {
                    lineInfo.mMaxAdjustHeight = textLayout.mAdjustHeight;
                } else {
                    lineInfo.mMaxAdjustHeight = 0f;
                }
                
                lineInfo.mMaxPostAdjustHeight = textLayout.mPostAdjustHeight;
                lineLayouts.add(lineInfo);
            }
        }        
        
        return lineLayouts;
    }
    
    /**
     * Height handed to the next run as its previous line height in computeAllLayout: the
     * rounded-up font height, times lineHeightScale for scaled attributes. A fixed lineHeight is
     * not applied here, so such runs report the plain font height.
     */
    private float computeLineHeight(StringAttributeInfo attrInfo) {
        Paint paint = mPaints.get(attrInfo);
        FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        
        // 設定されたテキストの基本的な大きさの計算
        double originHeight = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        
        float lineHeight;
        if (attrInfo.isLineHeightScale) { // フォントの大きさに対する行の高さの時
            lineHeight = (float) (originHeight * attrInfo.lineHeightScale);
        } else { // フォントの大きさとは関係なく高さの値が決められている
            lineHeight = (float) originHeight;
        }
        
        return lineHeight;
    }
    
    /**
     * Runs are laid out in order, each starting at the point where the previous one ended, so a
     * run without a newline continues on the same line. The totals are the largest start offset
     * plus extent seen over all runs.
     */
    private TextLayoutProperty computeAllLayout() {
        float totalWidth = 0, totalHeight = 0;
        Point nextPoint = new Point(0, 0);
        
        LinkedList<TextLayoutInfo> allLayouts = new LinkedList<FontImageRenderer.TextLayoutInfo>();
        float prevLineHeight = 0;
        float maxExpandWidth = 0;
        for (AttributedString attrStr : mStrLines) {
            TextLayoutProperty layoutProperty = computeLayout(nextPoint, attrStr, prevLineHeight);
            float height = nextPoint.y + layoutProperty.mTotalHeight;
            float width = nextPoint.x + layoutProperty.mTotalWidth;
            
            if (totalHeight < height) {
                totalHeight = height;
            }
            
            if (totalWidth < width) {
                totalWidth = width;
            }
            
            if (layoutProperty.mExpandWidth > maxExpandWidth) {
                maxExpandWidth = layoutProperty.mExpandWidth;
            }
            
            nextPoint = layoutProperty.mNextStartPoint;
            allLayouts.addAll(layoutProperty.mLayouts);
            
            // Passed into the next computeLayout, where a run with no line height of its own keeps
            // a taller previous line height for its first line.
            prevLineHeight = computeLineHeight(attrStr.attr);
        }
        
        return new TextLayoutProperty(allLayouts, totalWidth, totalHeight, nextPoint, maxExpandWidth);
    }
    
    /**
     * Splits the run into paragraphs at newlines and each paragraph into lines that fit the width,
     * making one fragment per line piece. Returns the fragments, the widest line, the summed
     * height, the point where the next run starts and the largest punctuation overflow.
     */
    private TextLayoutProperty computeLayout(final Point startPoint, final AttributedString attrStr, float prevLineHeight) {
        // The first line gets only the width left after startPoint.x, e.g. 300-120=180; with none
        // left nothing fits there. Integer.MAX_VALUE means no limit.
        int availableWidth = mMaxWidth > 0 ? mMaxWidth - startPoint.x : Integer.MAX_VALUE;
        Paint paint = mPaints.get(attrStr.attr);
        Point point = new Point(startPoint);
        FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        
        // 設定されたテキストの基本的な大きさの計算
        float originHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        
        // 設定された行の大きさとフォントの大きさとの差分に関する調整を行う
        float lineHeight;
        
        if (attrStr.attr.isLineHeightScale) { // フォントの大きさに対する行の高さの時
            lineHeight = originHeight * attrStr.attr.lineHeightScale;
        } else { // フォントの大きさとは関係なく高さの値が決められている
            lineHeight = attrStr.attr.lineHeight;
        }
            
        float lineStartHeightOffset = lineHeight > 0 ? lineHeight : originHeight;
        float adjustHeight = lineHeight > 0 && lineHeight < originHeight ? (originHeight - lineHeight) : 0;
        
        float beginRelayoutHeightOffset = 0f, endRelayoutHeightOffset = 0f;
        
        // Splits the extra space of a taller line above and below in proportion to the ascent:
        // ascent -30, descent 10, line height 60 gives ascentOffset 45, 15 above and 60 - 40 - 15
        // = 5 below.
        if (lineHeight > originHeight) {
            float ascentOffset = -fontMetrics.ascent * lineHeight / originHeight;
            beginRelayoutHeightOffset = ascentOffset + fontMetrics.ascent;
            endRelayoutHeightOffset = lineHeight - originHeight - (ascentOffset + fontMetrics.ascent);
        }
        // 改行で段落分け
        String[] paragraphs = attrStr.text.split("\\n", -1);
        
        // split is called with limit -1 so trailing empty strings stay: "ab\n" yields "ab" and "",
        // two paragraphs.
        LinkedList<AttributedString> paragraphRuns = new LinkedList<AttributedString>();
        
        for (String str : paragraphs) {
            AttributedString paragraph = new AttributedString();
            paragraph.text = str;
            paragraph.attr = attrStr.attr;
            paragraphRuns.add(paragraph);
        }
        
        LinkedList<TextLayoutInfo> layouts = new LinkedList<FontImageRenderer.TextLayoutInfo>();
        
        float maxWidth = 0;
        float totalHeight = 0;
        int len, index = 0;
        int lineBreak = 0, lineStart = 0;        
        float maxExpandWidth = 0;
        // Only the first paragraph, which shares the line the previous run ended on, can take the
        // previous run's taller line height, and only when this run sets no line height.
        boolean usePreLineHeight = lineHeight == 0 && prevLineHeight > lineStartHeightOffset;
        
        for (AttributedString paragraph : paragraphRuns) {

            len = paragraph.text.length();
            lineStart = 0;
            lineBreak = 0;
            index++;
            float lineHeightPixel;
            if (usePreLineHeight) {
                lineHeightPixel = prevLineHeight;
                usePreLineHeight = false;
            } else {
                lineHeightPixel = lineStartHeightOffset;
            }    
            
            // 段落の最後でない場合改行を強制的に入れる
            if (paragraphRuns.size() > index && len == 0) {
                // An empty paragraph that is not the last still takes one line: a zero-width
                // fragment keeps the row, then the point moves to the next line with the full
                // width available.
                RectF layout = new RectF(point.x, point.y, point.x, point.y + lineHeightPixel);
                layouts.add(new TextLayoutInfo(paragraph, layout, beginRelayoutHeightOffset, endRelayoutHeightOffset));
                totalHeight += lineHeightPixel + adjustHeight;
                point.x = 0;
                point.y += lineHeightPixel;
                availableWidth = mMaxWidth > 0 ? mMaxWidth : Integer.MAX_VALUE;
                continue;
            }
            
            // 一行ごとに文字列を分割する
            while (lineBreak < len && lineStart < len) {
                // Gives the exclusive end of the text from lineStart that fits availableWidth,
                // which on the first pass is only the room left on the current line.
                SearchIndexInfo indexInfo = searchLimitationIndex(paint, paragraph.text, availableWidth, lineStart, len);
                lineBreak = indexInfo.mIndex;
                if (lineBreak == lineStart && point.x == 0) {
                    // Not even one character fits a whole line: it stands alone on its line.
                    lineBreak++;
                }
                if (maxExpandWidth < indexInfo.mExpandWidth) {
                    maxExpandWidth = indexInfo.mExpandWidth;
                }
                // Reached when nothing fits in the room left after earlier text (point.x > 0): no
                // fragment is made, and the loop retries at the start of the next line with the
                // full width after skipping leading spaces.
                if (lineBreak == lineStart) { // 折り返す必要が生じているが、最初の文字分だけでも幅が溢れてしまう場合
                    point.x = 0;
                    point.y += lineHeightPixel;
                    
                    // 先頭へにスペースがある場合には飛ばす
                    do {
                        // indexOf equals lineStart only when the character there is a space, so
                        // this drops spaces at the start of a new line; a remainder of only spaces
                        // ends with lineStart == len and the loop stops.
                        int idx = paragraph.text.indexOf(" ", lineStart);
                        if (idx == lineStart) {
                            lineStart++;
                        } else {
                            break;
                        }
                    } while (lineStart < len);
                } else {
                    // Rounded up to whole pixels, since the Point that advances by this width
                    // stores ints.
                    float lineWidth = FloatMath.ceil(paint.measureText(paragraph.text, lineStart, lineBreak));
                    RectF layout = createRect(point, lineWidth, lineHeightPixel);
                    
                    AttributedString lineRun = new AttributedString();
                    lineRun.text = paragraph.text.substring(lineStart, lineBreak);
                    lineRun.attr = paragraph.attr;
                    
                    layouts.add(new TextLayoutInfo(lineRun, layout, beginRelayoutHeightOffset, endRelayoutHeightOffset));
                    
                    if (maxWidth < lineWidth) {
                        maxWidth = lineWidth;
                    }
                    
                    totalHeight += lineHeightPixel + adjustHeight;
                    
                    // 段落内で折り返しが発生した場合
                    if (lineBreak < len) { 
                        // A break inside the paragraph moves to the next line and continues from
                        // the break, dropping spaces there.
                        point.x = 0;
                        point.y += lineHeightPixel;
                        lineStart = lineBreak;
                        // 先頭へにスペースがある場合には飛ばす
                        do {
                            int idx = paragraph.text.indexOf(" ", lineStart);
                            if (idx == lineStart) {
                                lineStart++;
                            } else {
                                break;
                            }
                        } while (lineStart < len);
                    } else {
                        // The paragraph ended on this line: the point stays on it, after the text,
                        // so the next paragraph break or the next run continues from there.
                        point.x += lineWidth;
                        lineStart = lineBreak;
                    }
                }
                // Only the first line of the run is limited by the starting x; every later line
                // gets the whole limit.
                availableWidth = mMaxWidth > 0 ? mMaxWidth : Integer.MAX_VALUE;
            }
            
            // Every paragraph but the last ends with a line break; the last leaves the point where
            // its text ended.
            if (paragraphRuns.size() > index) {
                point.x = 0;
                point.y += lineHeightPixel;
            }
        }
        
        
        return new TextLayoutProperty(layouts, maxWidth, totalHeight, point,  maxExpandWidth);
    }

    private RectF createRect(final Point startPoint, float width, float height) {
        float left = startPoint.x;
        float top = startPoint.y;
        return new RectF(left, top, left + width, top + height);
    }
    
    /**
     * True as soon as one character lies outside the single-byte set listed below; false for an
     * empty string.
     */
    private boolean ContainsMultiByteChar(String str) {
        boolean retval = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c <= '\u007e') || // 英数字
                (c == '\u00a5') || // 円記号
                (c == '\u203e') || // オーバーライン
                (c >= '\uff61' && c <= '\uff9f') // 半角カタカナ
            ) {
                continue;
            } else {
                retval = true;
                break;
            }
        }
        return retval;
    }
    
    /**
     * Finds the exclusive end of the longest text from start that fits maxWidth.
     */
    private SearchIndexInfo searchLimitationIndex(final Paint paint, final String text, float maxWidth, int start, int end) {
        // Starts from the whole range and narrows it: text that is too wide is cut back at its
        // last space when all single-byte, halved when the overflow exceeds the limit, else
        // shortened by one character; a halved cut that fits is grown one character at a time.
        // E.g. ten characters of 35 px with limit 100: 350 halves to 5, 175 drops to 4, 140 to 3,
        // 105 to 2, 70 fits, so start + 2 is returned.
        int left = start;
        int right = end;
        float expandWidth = 0;
        int len = right - left;
        boolean shrunk = false;     // 直前の探索で折り返し位置を手前に縮めたかどうか
        boolean fixedPos = false;   // 折り返し位置が確定しているかどうか
        boolean lineBreak = false;  // 句読点で終わるため次の1文字まで行に含めるかどうか
        
        while (true) {
            float width = paint.measureText(text, left, right);
            if (width > maxWidth) { // 行が折り返される場合
                if (len > 1) {
                    String text_sub = text.substring(left, right);
                    // スペースのようなわかりやすく単語が分かれている場合を探す
                    int clippos = text_sub.lastIndexOf(" ");
                    if (clippos == -1) {
                        // CJK系文字の場合の折り返し位置を調べるために1文字ずつ細かく調べる
                        if (width - maxWidth > maxWidth) {
                            // Overflow larger than the limit means the text is more than twice too
                            // wide, so the range is halved and marked not fixed, letting a later
                            // fitting measure grow it again.
                            clippos = len / 2;
                            fixedPos = false;
                        } else {
                            clippos = len - 1;
                            // Checks whether the character being dropped is one of the listed
                            // period or comma marks; if so it is added back after the search, so
                            // it ends this line instead of starting the next.
                            lineBreak = text_sub.endsWith(".") || text_sub.endsWith(".") || text_sub.endsWith("、") || text_sub.endsWith("。");
                            fixedPos = true;
                        }
                    } else if (!ContainsMultiByteChar(text_sub)) {
                        fixedPos = true;
                    } else {
                        // Mixed text containing a space is cut one character at a time, as text
                        // without a space is.
                        clippos = len - 1;
                        lineBreak = text_sub.endsWith(".") || text_sub.endsWith(".") || text_sub.endsWith("、") || text_sub.endsWith("。");
                        fixedPos = true;
                    }
                    
                    right = left + clippos;
                    len = clippos;
                    shrunk = true;
                    continue;
                }
                // A single character that is still too wide returns right = left, meaning nothing
                // fits, which computeLayout handles.
                right = left;
            } else if (right != end) {
                // After a halving, or after a growth step that still fit, grows by one character
                // and measures again; the search stops only when the last cut was a fixed shrink
                // that fit.
                if (!shrunk || !fixedPos) {
                    // 1文字ずつ伸ばして収まる位置を探す
                    len++;
                    right = left + len;
                    shrunk = false;
                    continue;
                }
                // Re-adds the punctuation mark; if the line then exceeds the limit, the overflow
                // is reported so createBitmap can widen the bitmap by it.
                if (lineBreak) {
                    ++right;
                    width = paint.measureText(text, left, right);
                    if (width > maxWidth) { // 次の文字を足すと表示領域からはみ出す
                        expandWidth = width - maxWidth;
                    } else {
                        expandWidth = 0;
                    }
                }
            }
            // When the whole rest fits on the first measure, end is returned with no overflow.
            return new SearchIndexInfo(right, expandWidth);
        }
    }

}
