package uvterm.utils;

import javax.swing.ImageIcon;

/*
 * Loads the icons shipped beside this class (path such as "icons/help.png").
 */
public class UVTermIconsFactory
{
    public static ImageIcon getImageIcon(String path)
    {
        return new ImageIcon(UVTermIconsFactory.class.getResource(path));
    }
}
