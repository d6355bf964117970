package synefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/*
 * Contains panel with textpane to display debug info.
 */
public class DebugPanel extends JPanel
{
    private JTextPane textPane = null; // Variable for text to display
    private int numberOfLines = 0; // Counter for number of lines for display

    /* Constructor.
     * Sets up debugging panel, and adds text field.*/
    public DebugPanel()
    {
        textPane = new JTextPane();// set pane for text to go in
        textPane.setText("Debug info:\n"); // text at top
        textPane.setEditable(false); // not editable
        textPane.setFont(new Font("monospaced", Font.PLAIN, 12));// set font
        textPane.setText("Debug output:\n");// text at top
        textPane.setBackground(Color.BLACK);// set background
        textPane.setForeground(Color.WHITE); // set text colour

        setLayout(new BorderLayout());
        JScrollPane scrollpane = new JScrollPane();
        scrollpane.getViewport().add(textPane);
        add(scrollpane, BorderLayout.CENTER);// add this panel
        setPreferredSize(new Dimension(200,500));// set size
    }

    /* Adds text to textPane.
     * If numberOfLines reaches 500, clear textPane. */
    public void addText(String data)
    {
        if (numberOfLines == 500)
        {
            textPane.setText("Clearing screen... \n Debug info:\n");// clear if full
            numberOfLines = 0;
        }
        textPane.setText(textPane.getText() + ">" + data + "\n");// add text with ">" prefix
        numberOfLines ++;// increment numberOfLines
        System.out.println(data);// print to console
    }
}
