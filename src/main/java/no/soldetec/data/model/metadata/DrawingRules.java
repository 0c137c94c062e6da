/*
 * Keeps the list of drawing rules and, once commit runs, per-code caches of ready-made Android
 * Paint objects, parsed colors, stroke widths, symbols, drawable resource IDs and texts. Rules are
 * supplied through setDrawingRules or addDrawingRule, and commit then rebuilds every cache from
 * the list in one pass. The id-based getters read those caches and return null for codes with no
 * entry. Patterns become repeating bitmap shaders, and font symbols load a typeface from the app's
 * assets.
 */
package no.soldetec.data.model.metadata;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import no.soldetec.ApplicationController;

public class DrawingRules {

	private static final String TAG = "DrawingRules";
	private Hashtable<Integer, Integer> colorMap;
	private ArrayList<DrawingRule> drawingRules;
	private Hashtable<Integer, Integer> symbolMap;
	private Hashtable<Integer, Integer> textColorMap;
	private Hashtable<Integer, Integer> drawableMap;
	private Hashtable<Integer, Integer> fgDrawableMap;
	private Hashtable<Integer, DrawingRule> drawingRuleMap;
	private Hashtable<Integer, Integer> fgColorMap;
	private Hashtable<Integer, Paint> paintMap;
	private Hashtable<Integer, String> textMap;

	private Hashtable<Integer, Float> strokeWidthMap;

	private int version;

	/**
	 * Reads a static int field named resourceName from the given class by reflection; any lookup
	 * failure is rethrown as a RuntimeException naming the resource and class.
	 */
	private int getId(String resourceName,
			@SuppressWarnings("rawtypes") Class type) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(resourceName);
			return field.getInt(field);
		} catch (Exception e) {
			throw new RuntimeException("No resource ID found for: "
					+ resourceName + " / " + type, e);
		}
	}

	/**
	 * Appends to the list and also indexes the rule by code in the map that commit creates, so a
	 * later rule with the same code replaces the earlier one in that map.
	 */
	public void addDrawingRule(DrawingRule drule) {
		drawingRules.add(drule);
		Integer code = drule.getCode();
		drawingRuleMap.put(code, drule);
	}

	/**
	 * Replaces every cache with fresh tables and fills them from drawingRules, so it must run
	 * after the rule list is set and again after rules change; the getters depend on it. Rules
	 * sharing a code overwrite each other, and the last one in list order wins.
	 */
	public void commit() {

        Hashtable<String, Typeface> fontMap = new Hashtable<String, Typeface>();

		drawingRuleMap = new Hashtable<Integer, DrawingRule>();
		paintMap = new Hashtable<Integer, Paint>();
		strokeWidthMap = new Hashtable<Integer, Float>();
		symbolMap = new Hashtable<Integer, Integer>();
		drawableMap = new Hashtable<Integer, Integer>();
		fgDrawableMap = new Hashtable<Integer, Integer>();
		textMap = new Hashtable<Integer, String>();

		colorMap = new Hashtable<Integer, Integer>();
		fgColorMap = new Hashtable<Integer, Integer>();
		textColorMap = new Hashtable<Integer, Integer>();

		int id;

		Resources resources = ApplicationController.instance
				.getApplicationContext().getResources();
		String packageName = ApplicationController.instance.getPackageName();

		for (DrawingRule dRule : drawingRules) {
            
            /**
             * Iterate all symbols and create cache for paints and drawables..
             * 
             */

            id = dRule.getCode();

            drawingRuleMap.put(id, dRule);
            Paint paint = new Paint();

            DashPathEffect dashEffect = dRule.getDashEffect();
            if(dashEffect != null){
                paint.setPathEffect(dashEffect);
            }

            // allow alpha channel in color formatting: #F0ff8040
            int alpha = 160; // default for some objects
            String colorText;

            colorText = dRule.getColor();
            if (colorText != null) {
                // A nine-character string is #AARRGGBB, so characters 1-2 hold the alpha in hex:
                // #80FF0000 gives 0x80 = 128. This value is applied below only to filled rules.
                if (colorText.length() == 9)
                    alpha = Integer.parseInt(colorText.substring(1, 3), 16);

                int color = Color.parseColor(colorText);
                paint.setColor(color);
                colorMap.put(id, color);
            }

            // When both fill and outline are set, the outline color wins for the paint and
            // colorMap, and its alpha replaces the fill's.
            colorText = dRule.getOutlineColor();
            if (colorText != null) {

                if (colorText.length() == 9)
                    alpha = Integer.parseInt(colorText.substring(1, 3), 16);

                int color = Color.parseColor(colorText);
                paint.setColor(color);
                colorMap.put(id, color);
            }

            // Empty foreground color strings are skipped, unlike the other color fields.
            colorText = dRule.getFGColor();
            if (colorText != null && !colorText.isEmpty()) {
                int color = Color.parseColor(colorText);
                fgColorMap.put(id, color);
            }

            colorText = dRule.getTextColor();
            if (colorText != null) {
                int color = Color.parseColor(dRule.getTextColor());
                textColorMap.put(id, color);
            }

            Float strokewidth = dRule.getStrokewidth();

            // A stroke width makes the paint an outline. Without one, the paint fills and gets the
            // alpha found above, which is 160 unless a color carried its own, and the cache
            // records width 0.
            if (strokewidth != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokewidth);
                strokeWidthMap.put(id, strokewidth);
            } else {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAlpha(alpha);
                strokeWidthMap.put(id, 0.0f);
            }

            String resourceName;
            int resourceId;

            // A pattern takes precedence: symbols, drawables and text are only cached when no
            // pattern is set, and the pattern forces FILL style.
            resourceName = dRule.getPattern();
            if (resourceName != null) {
                resourceId = resources.getIdentifier("drawable/" + resourceName,
                        null, packageName);
                paint.setStyle(Paint.Style.FILL);

                // getIdentifier returns 0 for an unknown name, so only a positive ID yields the
                // shader; otherwise the paint keeps its plain color and an error is logged.
                if (resourceId > 0) {
                    Bitmap b = BitmapFactory.decodeResource(ApplicationController.instance
                            .getApplicationContext().getResources(), resourceId);
                    BitmapShader shader = new BitmapShader(b, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
                    // The identity matrix tiles the bitmap at its own scale.
                    Matrix scalematrix = new Matrix();
                    shader.setLocalMatrix(scalematrix);
                    paint.setShader(shader);
                } else
                    Log.e(TAG, "Could not find bitmap for pattern " + resourceName);
            } else {

                Integer symbol = dRule.getSymbol();

                if (symbol != null) {

                    String fontName = dRule.getFont();

                    // A font not found in fontMap is loaded from the assets at fonts/<name>.ttf.
                    Typeface m_typeFace = fontMap.get(fontName);
                    if (m_typeFace == null) {
                        m_typeFace = Typeface.createFromAsset(ApplicationController.instance.getAssets(), "fonts/" + fontName + ".ttf");
                    }

                    // colorText holds the text color here
                    if (colorText != null) {
                        paint.setColor(Color.parseColor(colorText));
                    }

                    paint.setTypeface(m_typeFace);
                    symbolMap.put(id, symbol);
                }

                resourceName = dRule.getDrawable();
                if (resourceName != null) {
                    // SVG drawables get no resource ID entry. Other names are stored even when
                    // getIdentifier returns 0, so callers can receive 0 for an unknown drawable.
                    if (!dRule.isDrawableSVG) {
                        resourceId = resources.getIdentifier("drawable/" + resourceName,
                                null, ApplicationController.instance.getPackageName());
                        drawableMap.put(id, resourceId);
                    }
                }

                resourceName = dRule.getFgDrawable();
                if (resourceName != null) {
                    if (!dRule.isFgDrawableSVG) {
                        resourceId = resources.getIdentifier("drawable/" + resourceName,
                                null, ApplicationController.instance.getPackageName());
                        fgDrawableMap.put(id, resourceId);
                    }
                }

                String text = dRule.getText();
                if (text != null)
                    textMap.put(id, text);
            }

            // Every rule gets a paint, whichever branches ran.
            paintMap.put(id, paint);
        }
    }

	public Integer getColor(int id) {
		return colorMap.get(id);
	}

	public Integer getDrawable(int id) {
		return drawableMap.get(id);
	}

	public DrawingRule getDrawingRule(int id) {
		return drawingRuleMap.get(id);
	}

	public Integer getFgColor(int id) {
		return fgColorMap.get(id);
	}

	public Integer getFgDrawable(int id) {
		return fgDrawableMap.get(id);
	}

	public Paint getPaint(int id) {
		return paintMap.get(id);
	}

	public Float getStrokeWidth(int id) {
		return strokeWidthMap.get(id);
	}

	public Integer getSymbol(int id) {
		return symbolMap.get(id);
	}

	public String getText(int id) {
		return textMap.get(id);
	}

	public Integer getTextColor(int id) {
		return textColorMap.get(id);
	}

    public ArrayList<DrawingRule> getDrawingRules() {
		return drawingRules;
	}

	public int getVersion() {
		return version;
	}

	public void setDrawingRules(ArrayList<DrawingRule> drawingRules) {
		this.drawingRules = drawingRules;
	}

	public int setVersion() {
		return version;
	}

}
