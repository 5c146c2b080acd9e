/*
 * Custom view that plots the melody in MainActivity.noteItems as a pitch chart. It draws a grey
 * frame and grid, then a horizontal segment for each note, placed by its keyIndex within the range
 * from MainActivity.minNoteValue to maxNoteValue. The constructor scales stroke, text and margin
 * by screen density. onMeasure stores the measured width and height, and onDraw uses them, so the
 * chart depends on a measure pass having run first. Each item gets a column width /
 * noteItems.size() pixels wide, and heavier lines mark every notesPerRow columns.
 */
package com.minevan.lyricsengineerlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class NoteChartView extends View {

    Paint paint = new Paint();
    /**
     * Default until onMeasure replaces it with the measured height.
     */
    int height = 400;
    /**
     * Default until onMeasure replaces it with the measured width.
     */
    int width = 5000;
    int margin = 60;
    int labelSize = 24;
    int strokeWidth = 1;
    int textSize = 10;
    float density = 1;
    int screenWidth = 1080;
    int screenHeight = 1080;
    int baseWidth = 5000;
    int beatUnit = 50;
    String darkGreenHex = "008800";
    String lightGreenHex = "00CC00";
    /**
     * Carried across loop iterations in onDraw so that a zero-valued item repeats the last nonzero
     * value.
     */
    int lastNoteValue = 0;


    public NoteChartView(Context context){
        super(context);
        try {
            setBackgroundColor(Color.WHITE);
            density = getContext().getResources().getDisplayMetrics().density;
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0 the
            // stroke is 8 px and, on the next line, the text is 16 px.
            strokeWidth = (int) (4 * density + 0.5f);
            textSize = (int) (8 * density + 0.5f);
            margin = (int) (20 * (density));
            beatUnit = MainActivity.maxNotes;
            labelSize = (int) (8 * density + 0.5f);
            // At density 2.0 with maxNotes 100, this gives margin 40 + stroke 8 + 100 * 8 / 2 =
            // 448.
            baseWidth = margin + strokeWidth + beatUnit * strokeWidth / 2;


        } catch (Exception err){

        }
    }


    @Override
    public void onDraw(Canvas canvas) {

        try {
            Paint paintGuideLine = new Paint();
            paintGuideLine.setColor(Color.parseColor("#88AAAAAA"));
            paintGuideLine.setStrokeWidth(strokeWidth / 2);
            canvas.drawLine(0, 0, width, 0, paintGuideLine);
            canvas.drawLine(width, 0, width, height, paintGuideLine);
            canvas.drawLine(0, 0, 0, height, paintGuideLine);
            canvas.drawLine(0, height, width, height, paintGuideLine);

            // Integer division: a 1000 px width with 30 items gives wBeat 33, leaving 10 px beyond
            // the last column. An empty list divides by zero, and the outer catch then skips
            // everything after the frame.
            int wBeat = width / MainActivity.noteItems.size();

            paintGuideLine.setStrokeWidth(1);
            for (int x = 0; x < width; x += wBeat) {
                canvas.drawLine(x, 0, x, height, paintGuideLine);

            }

            paintGuideLine.setStrokeWidth(2);
            // The step is wBeat times notesPerRow, so these 2 px lines land on every
            // notesPerRow-th column edge.
            for (int x = 0; x < width; x += wBeat * MainActivity.notesPerRow) {
                canvas.drawLine(x, 0, x, height, paintGuideLine);

            }

            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.parseColor("#FF" + darkGreenHex));
            paint.setTextSize(textSize);
            Paint lightGreenPaint = new Paint();

            lightGreenPaint.setStrokeWidth(strokeWidth);
            lightGreenPaint.setColor(Color.parseColor("#FF" + lightGreenHex));
            Paint redPaint = new Paint();
            redPaint.setStrokeWidth(strokeWidth);
            redPaint.setColor(Color.parseColor("#FFFF0000"));

            Paint blackPaint = new Paint();
            blackPaint.setStrokeWidth(4);
            blackPaint.setColor(Color.parseColor("#FF222222"));
            blackPaint.setTextSize(textSize);
            Typeface typeface = Typeface.create(Typeface.DEFAULT,
                    Typeface.BOLD);
            blackPaint.setTypeface(typeface);

            int range = MainActivity.maxNoteValue - MainActivity.minNoteValue;
            int rangeTop = MainActivity.maxNoteValue;

            lastNoteValue = 0;
            for (int i = 0; i < MainActivity.noteItems.size(); i++) {
                try {
                    String lbl = MainActivity.noteItems.get(i).selectedKey;
                    int nmbr = MainActivity.noteItems.get(i).keyIndex;
                    // A note without a value continues at the level of the previous one
                    if(nmbr == 0){
                        nmbr = lastNoteValue;
                    }else{
                        // lastNoteValue starts at 0 on every draw, so a leading zero item draws
                        // nothing.
                        lastNoteValue = nmbr;
                    }

                    // Values of 1 or less leave their column empty.
                    if (nmbr > 1) {
                        int upshift = height / 5;
                        // Maps the value linearly into the lower four fifths of the view. With
                        // height 400 (upshift 80), range 20 and nmbr 10 below rangeTop, k = 10 *
                        // 320 / 20 = 160.
                        int k = (int) ((float) (rangeTop - nmbr) * (float) (height  - upshift) / (float) (range));
                        // Half the stroke is subtracted so the thick line is centred on k, and
                        // upshift moves every line down by a fifth of the height. Continuing the
                        // example with stroke 8: 160 - 4 + 80 = 236.
                        k = k - strokeWidth / 2 + upshift;
                        canvas.drawLine(i * wBeat, k, (i + 1) * wBeat, k, lightGreenPaint);
                        // The label is drawn 6 px above the segment at the column's left edge.
                        canvas.drawText(lbl, i * wBeat, k - 6, blackPaint);
                        if (!lbl.equals("-")) {
                            // Notes labelled "-" get no start dot, only the segment.
                            canvas.drawPoint(i * wBeat + strokeWidth / 2, k, paint);
                        }
                        // Items not marked visible keep the light green segment. Visible ones have
                        // it overdrawn in red.
                        if (!MainActivity.noteItems.get(i).visible) {
                            continue;
                        }
                        canvas.drawLine(i * wBeat, k, (i + 1) * wBeat, k, redPaint);

                    }
                }catch(Exception error){

                }

            }

        }catch(Exception err){

        }
    }
    /**
     * Takes width and height straight from the spec sizes whatever the mode, so onDraw fills the
     * space the parent gives it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            width = baseWidth;
            width = MeasureSpec.getSize(widthMeasureSpec);

            height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }catch (Exception err){

        }
    }
}
