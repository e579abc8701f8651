/*
 * Draws a shape background from the parent drawable with centered text on top. It scales the badge
 * around a pivot and shifts it sideways so it stays inside anchorBounds. computeHorizontalOffset
 * gives that shift; draw applies it with a translate, and onBoundsChange feeds its negation into
 * the edge shape through buildEdgeShape. Intrinsic size comes from the text paint's size and the
 * text width plus padding, each bounded below by a minimum.
 */
package ui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import typography.TextStyle;

import com.google.android.material.internal.a0_2;
import com.google.android.material.internal.b0_2;

import app.integration.MarkerEdge;
import app.integration.OffsetEdge;
import app.integration.ShapeBackgroundDrawable;
import app.integration.ShapeModelBuilder;

public final class TextBadgeDrawable extends ShapeBackgroundDrawable implements a0_2 {
    public final Context context;
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    public final b0_2 textHelper = new b0_2(this);
    public final com.google.android.material.bottomappbar.a_2 viewHelper =
            new com.google.android.material.bottomappbar.a_2(2, this);

    public final Rect anchorBounds = new Rect();

    public CharSequence text;
    public int minWidth;
    public int minHeight;
    public int horizontalPadding;
    public int edgeInset;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float anchorYFactor = 0.5f;
    public float alpha = 1f;
    public int extraOffsetX;
    public int cornerRadius;

    public TextBadgeDrawable(Context context, int textAppearanceRes) {
        super(context, null, 0, textAppearanceRes);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        TextPaint textPaint = textHelper.a;
        textPaint.density = density;
        // Center alignment makes the x passed to drawText, the bounds' center, the middle of the
        // text.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();

        float horizontalOffset = computeHorizontalOffset();
        // Lifts the badge by the corner diagonal's excess over the radius, e.g. a radius of 10
        // gives about -4.14 px.
        float transY = (float) -(Math.sqrt(2f) * cornerRadius - cornerRadius);

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        // The pivot is the horizontal center and, vertically, anchorYFactor of the height; 0.5 is
        // the midpoint.
        float left = getBounds().left + getBounds().width() * 0.5f;
        float top = getBounds().top + getBounds().height() * anchorYFactor;

        canvas.scale(scaleX, scaleY, left, top);
        // Applied after scale, so this shift is itself scaled.
        canvas.translate(horizontalOffset, transY);

        super.draw(canvas); // shape with custom scale

        if (text != null) {
            Rect bounds = getBounds();
            float textY = bounds.centerY();
            TextPaint textPaint = textHelper.a;
            textPaint.getFontMetrics(fontMetrics);
            // Centers the glyphs vertically on centerY; e.g. centerY 20, ascent -12 and descent 4
            // give 20 - (-8/2) = 24.
            int baseline = (int) (textY - (fontMetrics.descent + fontMetrics.ascent) / 2);
            if (textHelper.g != null) {
                textPaint.drawableState = getState();
                TextStyle textAppearance = textHelper.g;
                textAppearance.applyDrawState(context, textPaint, textHelper.b);
                // Maps alpha from 0..1 to 0..255, e.g. 0.5 gives 127; this is applied only when a
                // text style is set.
                int unscaledAlpha = (int) (alpha * 255);
                textPaint.setAlpha(unscaledAlpha);
            }
            canvas.drawText(text, 0, text.length(), bounds.centerX(), baseline, textPaint);
        }

        // Pairs with the save above, so the scale and translate do not leak to later drawing.
        canvas.restore();
    }

    @Override
    public final int getIntrinsicHeight() {
        // The cast truncates, e.g. a text size of 12.7 with minHeight 10 gives 12.
        return (int) Math.max(textHelper.a.getTextSize(), minHeight);
    }

    // Text width plus padding on both sides, but never less than minWidth.
    @Override
    public final int getIntrinsicWidth() {
        float textWidth = text == null ? 0f : textHelper.a(text.toString());
        // E.g. padding 4, text width 10.5 and minWidth 16 give 18.5, truncated to 18.
        return (int) Math.max(horizontalPadding * 2 + textWidth, minWidth);
    }

    @Override
    public final void onBoundsChange(Rect anchorBounds) {
        super.onBoundsChange(anchorBounds);
        // The edge offset depends on the current bounds, so the shape model is rebuilt on every
        // bounds change.
        ShapeModelBuilder model = shapeState.shapeModel.toBuilder();
        model.edge = buildEdgeShape();
        this.setShapeAppearanceModel(model.build());
    }

    // Shift needed to keep the badge inside the anchor bounds, 0 if none is needed.
    public final float computeHorizontalOffset() {
        Rect badgeCenterRect = anchorBounds;
        // A right-edge overflow is checked first and wins: e.g. anchor right 100, badge right 110,
        // inset 2 and extra 0 give -12, a 12 px shift left.
        int minRightBorderRequiredOffset = badgeCenterRect.right - getBounds().right - edgeInset - extraOffsetX;
        if (minRightBorderRequiredOffset < 0) {
            return minRightBorderRequiredOffset;
        }
        // E.g. anchor left 50, badge left 40, inset 2 and extra 0 give 8, a shift right; zero or
        // below means no shift.
        int minLeftBorderRequiredOffset = badgeCenterRect.left - getBounds().left - edgeInset + extraOffsetX;
        if (minLeftBorderRequiredOffset <= 0) {
            return 0;
        } else {
            return minLeftBorderRequiredOffset;
        }
    }

    public final OffsetEdge buildEdgeShape() {
        float restrictiveOffset = -computeHorizontalOffset();
        // Half the width left after the corner diagonal, e.g. width 40 and radius 10 give (40 -
        // 14.14) / 2 ≈ 12.93, so the offset is clamped to ±12.93.
        float inverseAbsoluteOffsetX = (float) (getBounds().width() - Math.sqrt(2.0) * cornerRadius) / 2.0F;
        float limitedOffset = Math.min(Math.max(restrictiveOffset, -inverseAbsoluteOffsetX), inverseAbsoluteOffsetX);
        return new OffsetEdge(new MarkerEdge(cornerRadius), limitedOffset); // offset in px
    }

}
