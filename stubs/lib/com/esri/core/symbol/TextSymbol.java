// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a text label.
package com.esri.core.symbol;

public class TextSymbol extends Symbol {
    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum VerticalAlignment { TOP, MIDDLE, BOTTOM }

    private final int size;
    private final String text;
    private float offsetX, offsetY, angle;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

    public TextSymbol(int size, String text, int color) { this.size = size; this.text = text; this.color = color; }

    public int getSize() { return size; }
    public String getText() { return text; }
    public float getOffsetX() { return offsetX; }
    public void setOffsetX(float offsetX) { this.offsetX = offsetX; }
    public float getOffsetY() { return offsetY; }
    public void setOffsetY(float offsetY) { this.offsetY = offsetY; }
    public float getAngle() { return angle; }
    public void setAngle(float angle) { this.angle = angle; }
    public HorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(HorizontalAlignment a) { horizontalAlignment = a; }
    public VerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(VerticalAlignment a) { verticalAlignment = a; }
}
