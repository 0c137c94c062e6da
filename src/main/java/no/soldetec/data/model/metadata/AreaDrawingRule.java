/*
 * Area drawing rule built from a code and a fill color, an outline color with stroke width, or
 * both; any stroke width also flags the rule as a line.
 */
package no.soldetec.data.model.metadata;

public class AreaDrawingRule extends DrawingRule {

    public AreaDrawingRule(int code, String outlineColor, float strokewidth) {
        super(code);
        setOutlineColor(outlineColor);
        setStrokewidth(strokewidth);
    }

    public AreaDrawingRule(int code, String color, String outlineColor, float strokewidth) {
        super(code);
        setColor(color);
        setOutlineColor(outlineColor);
        setStrokewidth(strokewidth);
    }

    public AreaDrawingRule(int code, String color) {
        super(code);
        setColor(color);
    }

}
