package com.cyvirix.androidcpuwidget;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Utilities for creating graphics
 */
public class ImageUtils {
    /**
     * Create a Paint defining the foreground
     *
     * @param prefs the shared preferences
     * @return the Paint
     */
    public static Paint getForeground(SharedPreferences prefs) {
        // Each key holds one 0-255 channel for Color.argb. The default is used when the key is
        // absent.
        int fga = prefs.getInt("FGAlpha", 127);
        int fgr = prefs.getInt("FGRed", 0);
        int fgg = prefs.getInt("FGGreen", 191);
        int fgb = prefs.getInt("FGBlue", 0);
        return getForeground(fga, fgr, fgg, fgb);
    }

    /**
     * Create a Paint defining the foreground
     *
     * @param fga   foreground alpha
     * @param fgr   foreground red
     * @param fgg   foreground green
     * @param fgb   foreground blue
     * @return the Paint
     */
    public static Paint getForeground(int fga, int fgr, int fgg, int fgb) {
        Paint fg = new Paint();
        fg.setAntiAlias(true);
        fg.setColor(Color.argb(fga, fgr, fgg, fgb));
        return fg;
    }

    /**
     * Create a Paint defining the background
     *
     * @param prefs the shared preferences
     * @return the Paint
     */
    public static Paint getBackground(SharedPreferences prefs) {
        int bga = prefs.getInt("BGAlpha", 63);
        int bgr = prefs.getInt("BGRed", 127);
        int bgg = prefs.getInt("BGGreen", 127);
        int bgb = prefs.getInt("BGBlue", 127);
        return getBackground(bga, bgr, bgg, bgb);
    }

    /**
     * Create a Paint defining the background
     *
     * @param bga   background alpha
     * @param bgr   background red
     * @param bgg   background green
     * @param bgb   background blue
     * @return the Paint
     */
    public static Paint getBackground(int bga, int bgr, int bgg, int bgb) {
        Paint bg = new Paint();
        bg.setAntiAlias(true);
        bg.setColor(Color.argb(bga, bgr, bgg, bgb));
        return bg;
    }

    /**
     * Create a Paint defining the text
     *
     * @param prefs the shared preferences
     * @return the Paint
     */
    public static Paint getText(SharedPreferences prefs) {
        int ta = prefs.getInt("TextAlpha", 255);
        int tr = prefs.getInt("TextRed", 238);
        int tg = prefs.getInt("TextGreen", 238);
        int tb = prefs.getInt("TextBlue", 238);
        return getText(ta, tr, tg, tb);
    }

    /**
     * Create a Paint defining the text
     *
     * @param ta   text alpha
     * @param tr   text red
     * @param tg   text green
     * @param tb   text blue
     * @return the Paint
     */
    public static Paint getText(int ta, int tr, int tg, int tb) {
        Paint text = new Paint();
        text.setAntiAlias(true);
        text.setColor(Color.argb(ta, tr, tg, tb));
        // Centre alignment places the single-CPU label around width / 2 and centres column labels
        // along their paths.
        text.setTextAlign(Paint.Align.CENTER);
        text.setTypeface(Typeface.MONOSPACE);
        return text;
    }

    /**
     * Create a Paint defining the border
     *
     * @param prefs the shared preferences
     * @return the Paint
     */
    public static Paint getBorder(SharedPreferences prefs) {
        int bra = prefs.getInt("BorderAlpha", 255);
        int brr = prefs.getInt("BorderRed", 238);
        int brg = prefs.getInt("BorderGreen", 238);
        int brb = prefs.getInt("BorderBlue", 238);
        return getBorder(bra, brr, brg, brb);
    }

    /**
     * Create a Paint defining the border
     *
     * @param bra   border alpha
     * @param brr   border red
     * @param brg   border green
     * @param brb   border blue
     * @return the Paint
     */
    public static Paint getBorder(int bra, int brr, int brg, int brb) {
        Paint border= new Paint();
        border.setAntiAlias(true);
        border.setColor(Color.argb(bra, brr, brg, brb));
        border.setStyle(Paint.Style.STROKE);
        // drawWidgetImage later sets this same Paint to 4, so separators drawn after that reuse
        // are 4 wide.
        border.setStrokeWidth(2);
        return border;
    }

    /**
     * Draw the image for the widget with the current paints
     *
     * @param width     the width of the bitmap to create
     * @param height    the height of the bitmap to create
     * @param values    the percentages to display
     * @param prefs     the shared preferences defining component parameters
     * @param settings  whether to draw a checkerboard behind the columns
     * @return the bitmap
     */
    public static Bitmap drawWidgetImage(int width, int height, List<Double> values, SharedPreferences prefs, boolean settings) {
        Paint fg = ImageUtils.getForeground(prefs);
        Paint bg = ImageUtils.getBackground(prefs);
        Paint text = ImageUtils.getText(prefs);
        Paint border = ImageUtils.getBorder(prefs);
        return drawWidgetImage(width, height, values, fg, bg, text, border, settings);
    }

    /**
     * Draw the image for the widget with the current paints
     *
     * @param width     the width of the bitmap to create
     * @param height    the height of the bitmap to create
     * @param values    the percentages to display
     * @param fg        foreground Paint
     * @param bg        background Paint
     * @param text      text Paint
     * @param border    border Paint
     * @param settings  whether to draw a checkerboard behind the columns
     * @return the bitmap
     */
    public static Bitmap drawWidgetImage(
            int width,
            int height,
            List<Double> values,
            Paint fg,
            Paint bg,
            Paint text,
            Paint border,
            boolean settings
    ) {
        // An empty list makes width / numCPUs throw ArithmeticException.
        int numCPUs = values.size();

        // This mutates the caller's text Paint. Counts above 8 keep whatever size it already had,
        // and their labels are not drawn.
        switch(numCPUs) {
            case 1:
                text.setTextSize(48);
                break;

            case 2:
                text.setTextSize(48);
                break;

            case 3:
                text.setTextSize(24);
                break;

            case 4:
                text.setTextSize(24);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                text.setTextSize(18);
                break;
        }


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (settings) {
            Paint p = new Paint();
            // Both axes step by width / 8 so the cells stay square. For example, width 400 gives
            // 50-pixel cells whose rows reach 400 pixels down.
            for(int x = 0; x < 8; x++) {
                for(int y = 0; y < 8; y++) {
                    if (y % 2 == 0) {
                        if (x % 2 == 0) {
                            p.setColor(Color.BLACK);
                        } else {
                            p.setColor(0xFF888888);
                        }
                    } else {
                        if (x % 2 == 0) {
                            p.setColor(0xFF888888);
                        } else {
                            p.setColor(Color.BLACK);
                        }
                    }

                    canvas.drawRect(x * width / 8, y * width / 8, (x + 1) * width / 8, (y + 1) * width / 8, p);
                }
            }
        }

        // Integer division leaves any remainder uncovered at the right edge. For example, width
        // 250 with 3 CPUs gives 83-pixel columns and 1 spare pixel.
        int columnWidth = width / numCPUs;
        for (int i = 0; i < numCPUs; i++) {
            double value = values.get(i);

            // ..draw the columns to visually display the percentage
            int columnHeight = (int) (height * value / 100);
            canvas.drawRect(i * columnWidth, 0, (i + 1) * columnWidth, height - columnHeight, bg);
            canvas.drawRect(i * columnWidth, height - columnHeight, (i + 1) * columnWidth, height, fg);

            // ..draw the numeric percentage
            if ((numCPUs > 1) && (numCPUs < 9)) {
                String str = formatPercentage(value);
                Rect bounds = new Rect();
                // The bounds cover every character except the last. Only the height is used,
                // because the label runs vertically.
                text.getTextBounds(str, 0, str.length() - 1, bounds);
                Path path = new Path();
                // The path runs bottom to top, so glyphs rise to its left. Placing it (columnWidth
                // - textHeight) / 2 from the right edge centres the text. For example, a 100-pixel
                // column with 20-pixel text puts the baseline 40 pixels in from the right.
                path.moveTo((i + 1) * columnWidth - (columnWidth - bounds.height()) / 2, height);
                path.lineTo((i + 1) * columnWidth - (columnWidth - bounds.height()) / 2, 0);
                canvas.drawTextOnPath(str, path, 0, 0, text);
            }

            // ..draw the separators
            if ((i > 0) && (i < numCPUs)) {
                canvas.drawLine(i * columnWidth, 0, i * columnWidth, height, border);
            }
        }

        // ..draw the numeric percentage when only one processor is displayed
        if (numCPUs == 1) {
            String str = formatPercentage(values.get(0));
            Rect bounds = new Rect();
            text.getTextBounds(str, 0, str.length() - 1, bounds);
            // This baseline centres the text vertically. For example, height 200 and text height
            // 40 give a baseline at 120 with the glyph top near 80.
            canvas.drawText(str, width / 2, height - (height - bounds.height()) / 2, text);


        }

        // The stroke straddles a rect inset by 2, so a width of 4 stays fully inside the bitmap.
        // The caller's border Paint keeps this width afterwards.
        border.setStrokeWidth(4);
        canvas.drawRect(new RectF(2, 2, width - 2, height - 2), border);


        return bitmap;
    }

    /**
     * Convert a percentage in double format to a three-digit string for printing
     *
     * @param value the percentage as a double
     * @return the formatted string
     */
    public static String formatPercentage(Double value) {
        // The value is truncated toward zero and padded to three digits. For example, 7.9 gives
        // "007%", 42.3 gives "042%" and 100.0 gives "100%". A null value throws
        // NullPointerException.
        int i = value.intValue();
        String result;

        if (i > 99) {
            result = i + "%";
        } else if (i > 9) {
            result = "0" + i + "%";
        } else {
            result = "00" + i + "%";
        }
        return result;
    }

    /**
     * Save the preview image to external storage
     *
     * @param bitmap    The bitmap to be saved
     */
    public static void savePreviewImage(Bitmap bitmap) {
        // This overwrites a fixed file name in the external storage root. Failures are only
        // printed, never thrown, and PNG ignores the quality argument.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "android-cpu-widget-preview.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
}
