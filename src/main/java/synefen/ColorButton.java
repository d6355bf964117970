package synefen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/* This class allows creation of a button completely filled by a colour of choice. */
public class ColorButton extends JButton
{
    // Variable Definition
    private Color currentColor;
    private String colorName;
    private boolean large = false;

    // Public Functions

    /**Constructor requires (buttonColor, buttonName, large or small (T or F)).**/
    public ColorButton(Color color, String name, boolean big)
    {
        currentColor = color;
        colorName = name;
        large = big;
        setBorder(BorderFactory.createRaisedBevelBorder());
    }

    /**Returns the current colour of the button.**/
    public Color getColor()
    {
        return currentColor;
    }

    /**Paints the button to a given colour (setColor-newColor)**/
    public void setColor(Color newColor)
    {
        currentColor = newColor;
        repaint();
    }

    /**Sets the button text to a given value (setButtonCaption-newName)**/
    public void setButtonCaption(String newName)
    {
        colorName = newName;
        repaint();
    }

    /**Returns the current text of the button.**/
    public String getButtonCaption()
    {
        return colorName;
    }

    /**Draws the button, fills it with a colour, adds in the button text and draws a black border.**/
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g); // Paint inherent items of Jbutton
        Graphics2D g2d = (Graphics2D)g; // Cast standard Graphics to 2D
        g2d.setPaint(currentColor); // Set colour to fill with
        if (!large) {g2d.fillRect(5,5,getWidth() - 10,getHeight() - 10); // Fill button with colour
        } else {g2d.fillRect(10,10,getWidth() - 20,getHeight() - 20);}
        Font drawFont = new Font("Arial", Font.BOLD, 10); // Set label text size and font
        FontMetrics fm = getFontMetrics(drawFont); // Get metrics of the label font
        int filledLen = getWidth() - 30; // Calculate dimensions of button
        int filledHeight = getHeight() - 20;
        int fontLen = fm.stringWidth(colorName); // Calculate width of label
        int fontHeight = fm.getHeight(); // Calculate height of label
        g2d.setFont(drawFont); // Set drawing font
        g2d.setPaint(Color.white); // Set colour for text
        if (currentColor.equals(Color.white))
        {
            g2d.setPaint(Color.black);
        }
        int xpos = ((filledLen-fontLen)/2); // xposition, start + centralise xpos + buffer
        int ypos = ((filledHeight-fontHeight)/2); // yposition, start + centralise ypos + buffer
        g2d.drawString(colorName, xpos + 10, ypos + 20); // Draw text
        g2d.setStroke(new BasicStroke(2)); // Set stroke size
        g2d.setPaint(Color.BLACK); // Set colour of border
        if (!large) {g2d.drawRect(5,5,getWidth() - 10,getHeight() - 10);} else {g2d.drawRect(10,10,getWidth() - 20,getHeight() - 20);} // Draw border
    }

}
