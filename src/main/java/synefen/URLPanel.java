package synefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import uvterm.interfaces.IUVTermContainer;
import uvterm.utils.UVTermIconsFactory;

public class URLPanel extends JPanel
{

    private JToolBar jBrowserToolBar = new JToolBar();
    private JButton jStopButton = new JButton("Stop", UVTermIconsFactory.getImageIcon("icons/Stop.png"));
    private JButton jRefreshButton = new JButton("Refresh", UVTermIconsFactory.getImageIcon("icons/Reload.png"));
    private JButton jForwardButton = new JButton("Forward", UVTermIconsFactory.getImageIcon("icons/Forward.png"));
    private JButton jBackButton = new JButton("Back", UVTermIconsFactory.getImageIcon("icons/Back.png"));

    private JPanel jAddrToolBarPanel = new JPanel();
    private JPanel jBrowserPanel = new JPanel();

    JTextField txtStatus = null;
    String URL = null;


    public URLPanel(String urlString, IUVTermContainer termObject)
    {
        try
        {
          loadURL(urlString);
          initDisplay();
        }
        catch (Exception exc)
        {
            termObject.updateDebug("Unable to display URLPanel - " + exc.getMessage(), 1);
        }
    }


    private void initDisplay() throws Exception
    {
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(300, 500));
    }

    private void updateStatus(String msg)
    {
        txtStatus.setText(msg);
        txtStatus.repaint();
    }

    public void loadURL(String urlString) {
        String inputValue = urlString;
        URL curUrl = null;
        try
        {

            try
            {
              curUrl = new URL(inputValue);


            } catch (MalformedURLException e)
            {

              if (inputValue.toLowerCase().startsWith("ftp."))
              {
                curUrl = new URL("ftp://" + inputValue);
              } else
              {
                if (inputValue.toLowerCase().startsWith("gopher."))
                {
                  curUrl = new URL("gopher://" + inputValue);
                } else
                {
                  //default url
                  curUrl = new URL("http://" + inputValue);
                }
              }
            }
            this.URL = curUrl.toString();

        } catch (MalformedURLException mue)
        {

          JOptionPane.showMessageDialog(null,"The given URL is not valid:" + inputValue,"Warning",JOptionPane.WARNING_MESSAGE);


        }
   }

 }
