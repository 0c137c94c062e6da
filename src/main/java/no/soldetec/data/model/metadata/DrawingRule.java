/*
 * Holds the styling of one symbol class, keyed by an integer code: fill, outline, foreground and
 * text colors, drawables, pattern, font symbol, stroke width and dash spec. Color setters parse
 * the hex string at once and cache both the raw ARGB value and an alpha-adjusted copy, which
 * adjustAlpha later rescales. Setting a stroke width marks the rule as a line. Drawable names
 * containing "svg" set the SVG flags that DrawingRules.commit reads to skip resource lookup.
 * getDashEffect turns the dash string into an Android DashPathEffect.
 */
package no.soldetec.data.model.metadata;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class DrawingRule implements Cloneable {

	private Integer code;
	private String color;
	/**
	 * Parsed ARGB of color; colorValueAlphaAdjusted mirrors it until adjustAlpha runs.
	 */
	private int colorValue;
	private String dasheffect;
	/**
	 * Height and width stay -1 when never set.
	 */
	private Integer height = -1;
	private Integer width = -1;
	private String drawable;
	private String fgColor;
	private String fgDrawable;
	private String outlineColor;
	private int colorValueAlphaAdjusted;
	private int outlineColorValueAlphaAdjusted;
	private int outlineColorValue;
	private String font;
	private String pattern;
	private Float strokewidth;
	private Integer symbol;
	private String text;
	private String textColor;
    private boolean useColorFromGeometry = false;


    /**
     * Scales the alpha of the fill color, and of the outline color when one is set, by the given
     * factor. The result goes to the alpha-adjusted fields, and the original values are left
     * alone. Example: alpha 255 with factor 0.5 gives round(127.5) = 128. Each call starts from
     * the original alpha, so repeated calls do not compound.
     */
    public void adjustAlpha(float alpha) {
        int oldAlpha = Color.alpha(colorValue);
        int newAlpha = Math.round(oldAlpha * alpha);
        colorValueAlphaAdjusted = Color.argb(newAlpha, Color.red(colorValue),
                Color.green(colorValue), Color.blue(colorValue));

        if (outlineColor != null) {
            int outlineOldAlpha = Color.alpha(outlineColorValue);
            int outlineNewAlpha = Math.round(outlineOldAlpha * alpha);
            outlineColorValueAlphaAdjusted = Color.argb(outlineNewAlpha,
                    Color.red(outlineColorValue), Color.green(outlineColorValue),
                    Color.blue(outlineColorValue));
        }
    }

	public DrawingRule(int code) {
		super();
		setCode(code);
	}

	public DrawingRule(int code, String color, String drawable) {
		super();
		setCode(code);
		setColor(color);
		setDrawable(drawable);
	}

	public DrawingRule(String textColor, String color, String drawable,
			String text, int code) {
		super();
		setCode(code);
		setTextColor(textColor);
		setColor(color);
		setDrawable(drawable);
		setText(text);

	}

	public DrawingRule(int code, String color, String drawable,
			String fgColor, String fgDrawable) {
		super();
		setCode(code);
		setColor(color);
		setDrawable(drawable);
		setFgDrawable(fgDrawable);
		if (fgColor != null)
			setFGColor(fgColor);
	}

	public DrawingRule(int code, String drawable) {
		super();
		setCode(code);
		setDrawable(drawable);
	}

	public DrawingRule(int code, String outlineColor, float strokewidth,
			String dasheffect) {
		super();
		setCode(code);
		setOutlineColor(outlineColor);
		setStrokewidth(strokewidth);
		setDasheffect(dasheffect);
	}

	public DrawingRule(int code, String color, String drawable,
			String fgDrawable) {
		super();
		setCode(code);
		setColor(color);
		setDrawable(drawable);
		setFgDrawable(fgDrawable);
	}

	/**
	 * Outline-only rule whose alpha is replaced by colorAlpha in both the raw and adjusted outline
	 * values; #FF0000 with colorAlpha 64 yields ARGB 64,255,0,0.
	 */
	public DrawingRule(int code, String alphaColor, int colorAlpha) {
		super();
		setCode(code);
		setOutlineColor(alphaColor);
        outlineColorValueAlphaAdjusted = outlineColorValue = Color.argb(colorAlpha,
                Color.red(outlineColorValue), Color.green(outlineColorValue),
                Color.blue(outlineColorValue));
	}

	public Integer getCode() {
		return code;
	}

	public String getColor() {
		return color;
	}

	public int getColorValue() {
        return colorValue;
    }

	public int getColorValueAlphaAdjusted() {
        return colorValueAlphaAdjusted;
    }

	public String getDasheffect() {
		return dasheffect;
	}

	public float[] intervals;
	float phase;

	/**
	 * Parses dasheffect as comma-separated floats: every value but the last is an on/off interval,
	 * and the last is the phase. For example, "10,5,0" gives intervals {10,5} and phase 0. Returns
	 * null when no dash spec is set. The parsed values are also kept in the intervals and phase
	 * fields, which each call overwrites.
	 */
	public DashPathEffect getDashEffect() {
        if (dasheffect != null) {

            String[] dashIntervals = dasheffect.split(",");
            intervals = new float[dashIntervals.length - 1];

            for (int i = 0; i < intervals.length; i++)
                intervals[i] = Float.parseFloat(dashIntervals[i]);

            phase = Float.parseFloat(dashIntervals[dashIntervals.length - 1]);

            return new DashPathEffect(intervals, phase);
        }

        return null;
    }

	public String getDrawable() {
		return drawable;
	}

	public String getFGColor() {
		return fgColor;
	}

	public String getFgDrawable() {
		return fgDrawable;
	}

	public String getFont() {
		return font;
	}

	public int getHeight() {
		return height;
	}


	public String getOutlineColor() {
		return outlineColor;
	}

	public int getOutlineColorValue() {
        return outlineColorValue;
    }

	public int getOutlineColorValueAlphaAdjusted() {
        return outlineColorValueAlphaAdjusted;
    }

	public String getPattern() {
		return pattern;
	}

	public Float getStrokewidth() {
		return strokewidth;
	}

	public Integer getSymbol() {
		return symbol;
	}

	public String getText() {
		return text;
	}

	public String getTextColor() {
		return textColor;
	}

	public boolean isLine = false;

	public boolean isLine() {
		return isLine;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	/**
	 * Color.parseColor accepts hex forms such as #RRGGBB or #AARRGGBB and throws
	 * IllegalArgumentException on an unrecognised string, so a bad color fails here rather than at
	 * draw time. It also resets any earlier adjustAlpha result.
	 */
	public void setColor(String color) {
		this.color = color;
        int colornum = Color.parseColor(color);
        colorValueAlphaAdjusted = colorValue = colornum;
	}

	public void setDasheffect(String dasheffect) {
		this.dasheffect = dasheffect;
	}
    public boolean isFgDrawableSVG = false;
	/**
	 * Any name containing "svg" sets isDrawableSVG; setting another drawable later never clears
	 * the flag.
	 */
	public void setDrawable(String drawable) {
		this.drawable = drawable;
		if(drawable != null && drawable.contains("svg"))
		    isDrawableSVG = true;
	}

	public void setFGColor(String fGColor) {
		this.fgColor = fGColor;
	}

	public void setFgDrawable(String fgDrawable) {
		this.fgDrawable = fgDrawable;
		if(fgDrawable != null && fgDrawable.contains("svg"))
		    isFgDrawableSVG = true;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setHeight(int height) {
		this.height = height;
	}


	public void setOutlineColor(String alphaColor) {
		this.outlineColor = alphaColor;
		int alphacolorvalueNum = Color.parseColor(alphaColor);
        outlineColorValueAlphaAdjusted = outlineColorValue = alphacolorvalueNum;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Any call, even with null, sets isLine to true.
	 */
	public void setStrokewidth(Float strokewidth) {
		isLine = true;
		this.strokewidth = strokewidth;
	}

	public void setSymbol(Integer symbol) {
		this.symbol = symbol;
	}

	/**
	 * Stores the text after passing it through MetadataUtility.handleTextAttribute, so getText
	 * returns that processed form.
	 */
	public void setText(String text) {
		this.text = MetadataUtility.handleTextAttribute(text);
	}

    public boolean isDrawableSVG = false;
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

    public void setUseColorFromGeometry(boolean useColorFromGeometry) {
        this.useColorFromGeometry = useColorFromGeometry;
    }

    /**
     * Returns the flag set by setUseColorFromGeometry; false by default.
     */
    public boolean useColorFromGeomtry() {
        return useColorFromGeometry;
    }
}
