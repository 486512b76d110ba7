package pl.torrolor.endlessblow.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import pl.torrolor.endlessblow.R;

/**
 * Class with several prepared paints, shared as a singleton.
 * Do not create each new object when you want to draw something.
 */
public class PaintTemplates
{
    // singleton:
    private static PaintTemplates instance;

    // my paint templates:
    public final Paint pBlack;
    public final Paint pOrangeThick;
    public final Paint pOrange;
    public final Paint pWhite;
    public final Paint pRed;
    public final Paint pBloodRed;
    public final Paint pBlue;
    public final Paint pSemiTransparent;
    public final Paint pMap;
    public final Paint pInProgress;
    public final Paint pWithOpacity50;

    /**
     * Private constructor, used only by getInstance method
     */
    private PaintTemplates(Context context)
    {
        // Every caller shares these Paint objects. Changing one, such as its colour or text size,
        // affects all later drawing that uses it.
        pBlack = new Paint();
        // This is read once, so the chosen stroke width stays for the life of the instance even if
        // the display height changes later.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        // thicker stroke on taller screens
        if(maxHeight <= 1920) pBlack.setStrokeWidth(1);
        if(maxHeight > 1920) pBlack.setStrokeWidth(4);
        pBlack.setColor(Color.BLACK);
        pBlack.setStyle(Paint.Style.FILL_AND_STROKE);
        pBlack.setTextSize(40);
        pOrangeThick = new Paint();
        pOrangeThick.setColor(Color.rgb(255, 165, 0));
        pOrangeThick.setStrokeWidth(5);
        pOrangeThick.setTextSize(40);
        pWhite = new Paint();
        pWhite.setColor(Color.WHITE);
        pRed = new Paint();
        pRed.setColor(Color.RED);
        pRed.setTextSize(50);
        pBloodRed = new Paint();
        pBloodRed.setColor(Color.parseColor("#8A0303"));
        pBlue = new Paint();
        pBlue.setColor(Color.parseColor("#80aaff"));
        pBlue.setStrokeWidth(3);
        pBlue.setTextSize(35);
        pSemiTransparent = new Paint();
        // 128 of 255 is about half opacity.
        pSemiTransparent.setAlpha(128);
        pOrange = new Paint();
        pOrange.setAntiAlias(true);
        pOrange.setAntiAlias(true);
        pOrange.setDither(true);
        pOrange.setTextSize(45);
        pOrange.setColor(Color.YELLOW);
        pOrange.setStyle(Paint.Style.FILL);
        pOrange.setStrokeJoin(Paint.Join.MITER);
        pOrange.setStrokeCap(Paint.Cap.SQUARE);
        pOrange.setStrokeWidth(5);
        pMap = new Paint();
        pMap.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        pMap.setAntiAlias(true);
        pMap.setFilterBitmap(true);
        pMap.setDither(true);
        pInProgress = new Paint();
        pInProgress.setColor(Color.CYAN);
        pInProgress.setAntiAlias(true);
        pInProgress.setAntiAlias(true);
        pInProgress.setDither(true);
        pInProgress.setTextSize(50);
        pWithOpacity50 = new Paint();
        pWithOpacity50.setColor(context.getResources().getColor(R.color.blackHalfTransparent));
        pWithOpacity50.setTextSize(40);
    }

    /*
    * Get the only one object of PaintTemplates (singleton)
     */
    public static PaintTemplates getInstance( Context context )
    {
        // Only the first context builds the instance. Later calls ignore their argument and return
        // the same paints.
        if( instance == null )
        {
            instance = new PaintTemplates(context);
        }
        return instance;
    }




    /** Get width of piece of text when use specific paint. Use it when text is creating or updating to check how long is text on screen. */
    public int getWidthOfTextOnSpecificPT( String text, Paint paintTemplate )
    {
        Rect bounds = new Rect();
        // Bounds are the tight box around the drawn glyphs, so leading or trailing spaces add
        // nothing and the width can be smaller than the text's advance. Null text throws.
        paintTemplate.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /** Get height of piece of text when use specific paint. Use it when text is creating or updating to check how tall is text on screen. */
    public int getHeightOfTextOnSpecificPT(String text, Paint paintTemplate )
    {
        Rect bounds = new Rect();
        paintTemplate.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

}
