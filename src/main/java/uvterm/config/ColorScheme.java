package uvterm.config;

import java.awt.Color;
import java.util.Hashtable;

/*
 * A named colour scheme of schemes.xml: the colours main, foreground, background, invert,
 * dlgbackground and a font style index (0 Regular, 1 Bold, 2 Italic, 3 Bold-Italic).
 */
public class ColorScheme
{
    private String name;
    private int style;
    private Hashtable colors = new Hashtable();

    public ColorScheme(String name, int style)
    {
        this.name = name;
        this.style = style;
    }

    public String getName() { return name; }

    public int getStyle() { return style; }

    public Color getColor(String key) { return (Color) colors.get(key); }

    public void setColor(String key, Color color) { colors.put(key, color); }
}
