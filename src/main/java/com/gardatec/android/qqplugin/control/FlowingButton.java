/*
 * Draws a pill-shaped button with a title, a right-pointing chevron and a bright stroke that keeps
 * running around the outline and back. A java.util.Timer, started on creation and on attach and
 * cancelled on detach, steps pathPercent by 2 every 16 ms between 0 and 500 and requests a redraw.
 * onDraw then draws the faint full outline, the press highlight, the title and arrow, and the lit
 * part of the outline for that percentage. onMeasure sizes the view from the title text, and
 * onLayout derives the outline rectangle, corner radius and perimeter that the path methods share.
 * Touches are handled directly: a press shows the highlight and a release fires the stored click
 * listener.
 */
package com.gardatec.android.qqplugin.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FlowingButton extends View {
    private static final float PATH_WIDTH = 1.5f;
    private static final float ARROW_PATH_WIDTH = 1f;
    private static final float TITLE_ARROW_DIS = 0f; // 标题和箭头的间隔
    private static final float ARROW_HEIGHT = 11f;
    private static final float ARROW_WIDTH = 6.5f;
    private static final int PADDING_LR = 12;
    private static final int PADDING_TB = 6;
    /**
     * Scale of pathPercent: 500 means the whole perimeter is lit.
     */
    private static final double TOTAL_PERCENT = 500;

    private Context mContext;
    private Paint bottomPathPaint;  // 外边框背景画笔
    private Paint topPathPaint; // 流动效果的外边框画笔
    private Paint titlePaint;   // 文字画笔
    private Paint arrowPaint;   // 子箭头画笔
    private Paint foregroundPaint;  // 前景画笔
    private int mTitleSize = 14; // dp
    private RectF drawRectF;   // 画圆角矩形的区域矩形
    private int arcR;   // 圆角半径

    private double pathTotalLength;    // 总长度（圆角矩形）
    private float density;

    private String mTitle;
    private Path path;  // 路径
    private Path arrowPath; // 箭头路径

    private OnClickListener mListener;
    private Timer timer;
    /**
     * True while the lit stroke grows through drawPath; false while it shrinks through
     * drawPathRevert.
     */
    boolean bDrawIncrease = true;
    int pathPercent = 0;    // 绘制长度的百分比（0-500）
    /**
     * Set between ACTION_DOWN and ACTION_UP; onDraw fills the translucent highlight only while it
     * is true.
     */
    private boolean bPressed = false;

    /**
     * Runs on the timer thread, moving pathPercent 2 units per tick and flipping direction once it
     * passes 500 or drops below 0, so the value turns at 502 and -2. Rising from 0 to 502 takes
     * 251 ticks, about 4 s at 16 ms. postInvalidate is used because this is not the UI thread.
     */
    private TimerTask drawPathTask = new TimerTask() {
        @Override
        public void run() {
            if (bDrawIncrease) {
                pathPercent += 2;
                if (pathPercent > TOTAL_PERCENT) {
                    bDrawIncrease = (bDrawIncrease) ? false : true;
                }
            }
            else {
                pathPercent -= 2;
                if (pathPercent < 0) {
                    bDrawIncrease = (bDrawIncrease) ? false : true;
                }
            }
            postInvalidate();
        }
    };

    public FlowingButton(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public FlowingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FlowingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public FlowingButton(Context context, String title) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        init();
    }

    public FlowingButton(Context context, String title, OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        this.mListener = listener;
        init();
    }

    /**
     * Stores the listener for onTouchEvent instead of passing it to View; since onTouchEvent never
     * calls super, View's own click handling is not used.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    private void init() {
        if (mContext == null) {
            return;
        }

        // Stroke widths, text size and the other dp constants are multiplied by density to get
        // pixels.
        density = mContext.getResources().getDisplayMetrics().density;
        bottomPathPaint = new Paint();
        bottomPathPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
        bottomPathPaint.setStrokeWidth(density * PATH_WIDTH);
        bottomPathPaint.setStyle(Paint.Style.STROKE);
        // Alpha 130 makes the full outline a faint track under the opaque moving stroke; the press
        // highlight uses alpha 51.
        bottomPathPaint.setAlpha(130);
        bottomPathPaint.setAntiAlias(true);

        topPathPaint = new Paint();
        topPathPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
        topPathPaint.setStrokeWidth(density * PATH_WIDTH);
        topPathPaint.setStyle(Paint.Style.STROKE);
        topPathPaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(mTitleSize * density);
        titlePaint.setAntiAlias(true);

        arrowPaint = new Paint();
        arrowPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
        arrowPaint.setStrokeWidth(density * ARROW_PATH_WIDTH);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setAntiAlias(true);

        foregroundPaint = new Paint();
        foregroundPaint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setAlpha(51);
        foregroundPaint.setAntiAlias(true);

        path = new Path();
        drawRectF = new RectF();

        // The animation timer starts as soon as the view is constructed; onAttachedToWindow
        // restarts it, cancelling this one.
        startDrawPath();
    }

    private void initParams() {
        if (mContext == null) {
            return;
        }

        float pathWidth = density * PATH_WIDTH;
        // The rectangle is inset by half the stroke width so the stroke is not clipped at the view
        // edges. The radius is half its height, giving fully round ends, and the perimeter is two
        // half circles plus two straight sides: a 200×40 rectangle gives r = 20 and 2π·20 + 2·160
        // ≈ 445.7.
        drawRectF.set(pathWidth / 2, pathWidth / 2, getWidth() - pathWidth / 2, getHeight() - pathWidth / 2);
        arcR = (int) (drawRectF.height() / 2);
        pathTotalLength = 2 * Math.PI * arcR + (drawRectF.width() - arcR * 2) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a title the view takes no space at all, and the parent's measure specs are
        // ignored in every case.
        if (mTitle == null || mTitle.length() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        // Width is the text width plus the arrow width, 12dp padding and one stroke on each side;
        // height is the text size plus 6dp padding and one stroke at top and bottom. At density 2
        // with a 100 px title: 100 + 13 + 48 + 6 = 167 px by 28 + 24 + 6 = 58 px.
        int realWidth = (int) (titlePaint.measureText(mTitle) + ARROW_WIDTH * density
                + (PADDING_LR * density * 2 + PATH_WIDTH * density * 2) + TITLE_ARROW_DIS * density);
        int realHeight = (int) (mTitleSize * density + (PADDING_TB * density * 2 + PATH_WIDTH * density * 2));
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout, since the outline geometry depends on the size the parent
        // finally assigns.
        initParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layer order: full faint outline, optional press fill, title, arrow, then the moving
        // stroke on top.
        drawPath(canvas, 500, bottomPathPaint);
        if (bPressed) {
            drawForeground(canvas);
        }
        drawTitle(canvas);
        drawArrow(canvas);
        if (bDrawIncrease) {
            drawPath(canvas, pathPercent, topPathPaint);
        }
        else {
            drawPathRevert(canvas, pathPercent, topPathPaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        if (canvas == null || mTitle == null) {
            return;
        }

        Paint.FontMetricsInt fontMetrics = titlePaint.getFontMetricsInt();
        // FontMetrics top and bottom are offsets from the baseline, top being negative, so this
        // baseline centres the text's full extent vertically.
        float fontBaseliney = (getHeight() + 0 - fontMetrics.bottom - fontMetrics.top) / 2;
        // The text centre is shifted left by the arrow width so the title stays clear of the arrow
        // on the right.
        float txtCenter = getWidth() / 2 - ARROW_WIDTH * density - TITLE_ARROW_DIS * density;
        canvas.drawText(mTitle, txtCenter, fontBaseliney, titlePaint);
    }

    private void drawArrow(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        float arrowCenterY = getHeight() / 2 + arrowPaint.getStrokeWidth();
        RectF rectF = new RectF();
        rectF.set(drawRectF.right - PADDING_LR * density - ARROW_WIDTH * density,
                arrowCenterY - ARROW_HEIGHT * density / 2,
                drawRectF.right - PADDING_LR * density,
                arrowCenterY + ARROW_HEIGHT * density / 2);
        // The chevron path is built on the first draw and reused afterwards. It runs from the
        // top-left corner of the arrow box to the middle of its right edge and back to the
        // bottom-left corner, ending 12dp inside the right side of the outline.
        if (arrowPath != null) {
            canvas.drawPath(arrowPath, topPathPaint);
        }
        else {
            arrowPath = new Path();
            arrowPath.moveTo(rectF.left, rectF.top);
            arrowPath.lineTo(rectF.right, rectF.top + rectF.height() / 2);
            arrowPath.lineTo(rectF.left, rectF.bottom);
            canvas.drawPath(arrowPath, topPathPaint);
        }
    }

    private void drawForeground(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // path is shared with drawPath and drawPathRevert, so it is reset before each use.
        if (path == null) {
            path = new Path();
        }
        else {
            path.reset();
        }

        // The fill is a left half disc (arc from 90° sweeping 180° through the left), the middle
        // rectangle and a right half disc, together covering the pill inside the outline.
        RectF rectF = new RectF(drawRectF.left, drawRectF.top, drawRectF.left + arcR * 2, drawRectF.bottom);
        path.addArc(rectF, 90, 180);
        rectF.set(drawRectF.left + arcR, drawRectF.top, drawRectF.right - arcR, drawRectF.bottom);
        path.addRect(rectF, Path.Direction.CW);
        rectF.set(drawRectF.right - arcR * 2, drawRectF.top, drawRectF.right, drawRectF.bottom);
        path.addArc(rectF, -90, 180);

        canvas.drawPath(path, foregroundPaint);
    }

    private void drawPath(Canvas canvas, int percent, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }

        if (path == null) {
            path = new Path();
        }
        else {
            path.reset();
        }

        // Converts the percentage into a length along the perimeter, then walks the outline
        // clockwise from its leftmost point: upper-left quarter arc, top side, right half circle,
        // bottom side, lower-left quarter arc. Each segment is drawn whole, or partly when it is
        // the one where the length runs out, and drawing stops there. Example with r = 20 and 160
        // px sides: percent 250 gives ≈ 222.8, which uses 31.4 on the first arc and 160 on the
        // top, leaving 31.4 of the 62.8 right arc, a 90° sweep.
        double drawLength = 1.0 * percent / TOTAL_PERCENT * pathTotalLength;
        double leftArcL = Math.PI * arcR / 2;
        double topL = drawRectF.width() - arcR * 2;
        double rightArcL = Math.PI * arcR;
        double bottomL = topL;
        double lastArcL = Math.PI * arcR / 2;
        int drawAngle = 0;

        if (drawLength < leftArcL) {
            // Arc sweeps are the covered fraction of the arc's angle; on straight sides drawAngle
            // holds the covered length in pixels.
            drawAngle = (int) (drawLength / leftArcL * 90);
        }
        else {
            drawAngle = 90;
        }
        drawLength -= leftArcL;
        RectF arcRect = new RectF(drawRectF.left, drawRectF.top, drawRectF.left + arcR * 2, drawRectF.bottom);
        // Angle -180 is the leftmost point; a positive sweep goes clockwise up towards the top.
        path.arcTo(arcRect, -180, drawAngle);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < topL) {
            drawAngle = (int) (drawLength);
        }
        else {
            drawAngle = (int) (topL);
        }
        drawLength -= topL;
        path.lineTo(arcR + drawAngle, drawRectF.top);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < rightArcL) {
            drawAngle = (int) (drawLength / rightArcL * 180);
        }
        else {
            drawAngle = 180;
        }
        drawLength -= rightArcL;
        arcRect = new RectF(drawRectF.right - arcR * 2, drawRectF.top, drawRectF.right, drawRectF.bottom);
        path.arcTo(arcRect, -90, drawAngle);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < bottomL) {
            drawAngle = (int) (drawLength);
        }
        else {
            drawAngle = (int) (bottomL);
        }
        drawLength -= bottomL;
        path.lineTo(drawRectF.right - arcR - drawAngle, drawRectF.bottom);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < lastArcL) {
            drawAngle = (int) (drawLength / lastArcL * 90);
        }
        else {
            drawAngle = 90;
        }
        arcRect = new RectF(drawRectF.left, drawRectF.top, drawRectF.left + arcR * 2, drawRectF.bottom);
        path.arcTo(arcRect, 90, drawAngle);
        canvas.drawPath(path, paint);
    }

    private void drawPathRevert(Canvas canvas, int percent, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }
        if (path == null) {
            path = new Path();
        }
        else {
            path.reset();
        }
        // Same walk as drawPath but counter-clockwise from the leftmost point: lower-left arc,
        // bottom side, right half circle, top side, upper-left arc, hence the negative sweeps. As
        // pathPercent falls, the stroke keeps its start at the left point and its end retreats
        // from the top side first.
        double drawLength = 1.0 * percent / TOTAL_PERCENT * pathTotalLength;
        double leftArcL = Math.PI * arcR / 2;
        double topL = drawRectF.width() - arcR * 2;
        double rightArcL = Math.PI * arcR;
        double bottomL = topL;
        double lastArcL = Math.PI * arcR / 2;
        int drawAngle = 0;

        if (drawLength < leftArcL) {
            drawAngle = (int) (drawLength / leftArcL * 90);
        }
        else {
            drawAngle = 90;
        }
        drawLength -= leftArcL;
        RectF arcRect = new RectF(drawRectF.left, drawRectF.top, drawRectF.left + arcR * 2, drawRectF.bottom);
        path.arcTo(arcRect, -180, -drawAngle);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < bottomL) {
            drawAngle = (int) (drawLength);
        }
        else {
            drawAngle = (int) (bottomL);
        }
        drawLength -= bottomL;
        path.lineTo(arcR + drawAngle, drawRectF.bottom);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < rightArcL) {
            drawAngle = (int) (drawLength / rightArcL * 180);
        }
        else {
            drawAngle = 180;
        }
        drawLength -= rightArcL;
        arcRect = new RectF(drawRectF.right - arcR * 2, drawRectF.top, drawRectF.right, drawRectF.bottom);
        path.arcTo(arcRect, 90, -drawAngle);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < topL) {
            drawAngle = (int) (drawLength);
        }
        else {
            drawAngle = (int) (topL);
        }
        drawLength -= topL;
        path.lineTo(drawRectF.right - arcR - drawAngle, drawRectF.top);
        if (drawLength <= 0) {
            canvas.drawPath(path, paint);
            return;
        }

        if (drawLength < lastArcL) {
            drawAngle = (int) (drawLength / lastArcL * 90);
        }
        else {
            drawAngle = 90;
        }
        arcRect = new RectF(drawRectF.left, drawRectF.top, drawRectF.left + arcR * 2, drawRectF.bottom);
        path.arcTo(arcRect, -90, -drawAngle);
        canvas.drawPath(path, paint);
    }

    private void startDrawPath() {
        // Cancelling any running timer first keeps only one ticking, since this runs from init and
        // again on each attach.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First tick after 20 ms, then every 16 ms. A fresh wrapper task is needed because a
        // TimerTask instance can be scheduled only once, while drawPathTask is reused across
        // timers.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                drawPathTask.run();
            }
        }, 20, 16);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startDrawPath();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the timer here ends the redraw loop while the view is off screen;
        // onAttachedToWindow starts a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes ACTION_UP arrive; the click fires on any
        // ACTION_UP, wherever the finger is lifted.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            bPressed = true;
            postInvalidate();
            break;
        case MotionEvent.ACTION_UP:
            bPressed = false;
            postInvalidate();
            if (mListener != null) {
                mListener.onClick(this);
            }
            break;
        }
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // The timer is also cancelled when the view is detached from its window.
        if (timer != null) {
            timer.cancel();
        }
    }
}
