/*
 * Shows a non-modal dialog that reports progress with either a 0 to 100 bar or a text label,
 * chosen at construction. Callers pass each value through stateChanged as the ChangeEvent source:
 * an Integer for the bar, a String for the label.
 */
package synefen;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProgressDialog extends JDialog implements ChangeListener
{

    JProgressBar pbar;
    JLabel progLabel;
    boolean showBar = true;

    public ProgressDialog(JFrame parent, String message, boolean activeBar)
    {
        super(parent, message, false);
        showBar = activeBar;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        if (showBar)
        {
            pbar = new JProgressBar(0, 100);
            pbar.setValue(0);
            panel.add(pbar, BorderLayout.CENTER);
        } else
        {
            progLabel = new JLabel("", JLabel.CENTER);
            panel.add(progLabel, BorderLayout.CENTER);
        }

        getContentPane().add(panel);
        this.pack();

        // The size is fixed at 300x100 after pack, and then the window is centred.
        setSize(new Dimension(300, 100));
        JideSwingUtilities.centerWindow(this);
    }

    public ProgressDialog(JFrame parent, String message)
    {
        this(parent, message, true);
    }

    public void stateChanged(ChangeEvent e)
    {
        if (showBar)
        {
            // The event source is the value itself, so a source of the wrong type for the chosen
            // mode throws ClassCastException.
            Integer i = (Integer) e.getSource();
            pbar.setValue(i.intValue());
            // Paints at once instead of waiting for a queued repaint, so progress shows even while
            // the event thread is busy.
            pbar.paintImmediately(0, 0, pbar.getWidth(), pbar.getHeight());
        } else
        {
            String msg = (String) e.getSource();
            progLabel.setText(msg);
            progLabel.repaint();
        }
        this.repaint();
    }

    /**
     * Only for bar mode; in label mode pbar is null.
     */
    public void updateLimits(int min, int max)
    {
        pbar.setMinimum(min);
        pbar.setMaximum(max);

    }
}
