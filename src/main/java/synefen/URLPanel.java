/*
 * Shows web pages inside a panel with Back, Forward, Refresh and Stop buttons and a status line,
 * working as a small browser. loadURL turns a string into a URL, appends it to the history list
 * and calls showPage. showPage reads the page on its own thread and swaps the finished document
 * into the editor pane on the Swing event thread. The volatile loader field names the only thread
 * whose result may be shown; Stop clears it and each new load replaces it, so older threads drop
 * their results. Clicked links go back through loadURL.
 */
package synefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;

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

    JTextField txtStatus = new JTextField();
    String url = null;
    private JEditorPane browser = new JEditorPane();
    /**
     * Visited URLs in order; historyIndex points at the one shown and is -1 before the first load.
     */
    private ArrayList history = new ArrayList();
    private int historyIndex = -1;
    private volatile Thread loader = null;


    /**
     * Loading starts before initDisplay, but the page is read on another thread and the browser
     * and status field already exist as field values. Any failure goes to termObject's debug
     * output.
     */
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
        ActionListener buttons = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Stop only clears loader; the reading thread keeps running but discards its page
                // when done. Other buttons call showPage with historyIndex moved by -1 for Back,
                // +1 for Forward and 0 for Refresh; for example, at index 2 Back shows index 1,
                // and a move past either end is ignored.
                if (e.getSource() == jStopButton)
                {
                    loader = null;
                    updateStatus("Stopped");
                } else
                    showPage(historyIndex + (e.getSource() == jBackButton ? -1 : e.getSource() == jForwardButton ? 1 : 0));
            }
        };
        JButton toolButtons[] = { jBackButton, jForwardButton, jRefreshButton, jStopButton };
        for (int i = 0; i < toolButtons.length; i++)
        {
            toolButtons[i].addActionListener(buttons);
            jBrowserToolBar.add(toolButtons[i]);
        }
        txtStatus.setEditable(false);
        jAddrToolBarPanel.setLayout(new BorderLayout());
        jAddrToolBarPanel.add(jBrowserToolBar, BorderLayout.NORTH);
        jAddrToolBarPanel.add(txtStatus, BorderLayout.SOUTH);
        browser.setEditable(false);
        browser.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                // Only activated, that is clicked, links load, and each one is added to the
                // history like a typed address.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    loadURL(e.getURL().toString());
            }
        });
        jBrowserPanel.setLayout(new BorderLayout());
        jBrowserPanel.add(new JScrollPane(browser), BorderLayout.CENTER);
        add(jAddrToolBarPanel, BorderLayout.NORTH);
        add(jBrowserPanel, BorderLayout.CENTER);
    }

    private void updateStatus(final String msg)
    {
        // Status text is also set from loader threads, so the change is queued to the event
        // thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                txtStatus.setText(msg);
                txtStatus.repaint();
            }
        });
    }

    /* Loads the page of the history at index on a thread of its own and shows it when it is read. */
    private void showPage(int index)
    {
        // An out-of-range index, such as Back at index 0, returns without changing historyIndex or
        // the page.
        if (index < 0 || index >= history.size())
            return;
        historyIndex = index;
        final String address = (String) history.get(index);
        updateStatus("Loading " + address);
        loader = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    URLConnection con = new URL(address).openConnection();
                    // Connecting and reading each give up after 5 seconds, and the failure is
                    // reported in the status line.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    // Keeps the media type without parameters, so "text/html; charset=UTF-8"
                    // becomes "text/html"; a missing type is treated as HTML.
                    String type = con.getContentType() == null ? "text/html" : con.getContentType().split(";")[0];
                    final EditorKit kit = JEditorPane.createEditorKitForContentType(type);
                    final Document doc = kit.createDefaultDocument();
                    // The base lets relative links and images in the page resolve against the
                    // connection's URL.
                    if (doc instanceof HTMLDocument)
                        ((HTMLDocument) doc).setBase(con.getURL());
                    try (InputStream in = con.getInputStream())
                    {
                        kit.read(in, doc, 0);
                    }
                    // If Stop was pressed or a newer load started meanwhile, loader no longer
                    // names this thread and the page is dropped.
                    if (loader != Thread.currentThread())
                        return;
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            browser.setEditorKit(kit);
                            browser.setDocument(doc);
                        }
                    });
                    updateStatus(address);
                } catch (Exception exc)
                {
                    if (loader == Thread.currentThread())
                        updateStatus("Unable to load " + address + " - " + exc);
                }
            }
        });
        loader.start();
    }

    public void loadURL(String urlString) {
        URL curUrl = null;
        try
        {

            try
            {
              curUrl = new URL(urlString);


            } catch (MalformedURLException e)
            {

              if (urlString.toLowerCase().startsWith("ftp."))
              {
                curUrl = new URL("ftp://" + urlString);
              } else
              {
                if (urlString.toLowerCase().startsWith("gopher."))
                {
                  curUrl = new URL("gopher://" + urlString);
                } else
                {
                  //default url
                  curUrl = new URL("http://" + urlString);
                }
              }
            }
            this.url = curUrl.toString();
            // A new address drops every entry after the current one before it is appended; for
            // example, history [a, b, c] at index 0 becomes [a, d], and d is shown at index 1.
            while (history.size() > historyIndex + 1)
                history.remove(history.size() - 1);
            history.add(this.url);
            showPage(history.size() - 1);

        } catch (MalformedURLException mue)
        {

          // Reached when even the retried string is not a valid URL; the history is left
          // unchanged.
          JOptionPane.showMessageDialog(null,"The given URL is not valid:" + urlString,"Warning",JOptionPane.WARNING_MESSAGE);


        }
   }

 }
