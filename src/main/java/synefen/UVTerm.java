/*
 * The main window of a terminal client. main reads the schemes and the configuration, may show an
 * update splash and wait for it to close, and then builds the frame on the Swing event thread.
 * Each session is a Terminal held in its own docking panel inside a DockableFrame, and that frame
 * is one tab of a JideTabbedPane; getTerminalComponent digs back through this nesting, so the two
 * must change together. Menu items are routed by action command through actionPerformed, and
 * checkbox items through itemStateChanged, which store options in AppConfig. Terminals call back
 * through the container methods, which act only when the caller is the selected tab's terminal.
 */
package synefen;

import UNIBASE_UPDATER.Forms.NetworkInfo;
import UNIBASE_UPDATER.Forms.SettingsForm;
import UNIBASE_UPDATER.Forms.UniAboutDialog;
import UNIBASE_UPDATER.Forms.UniSplash;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.utils.Lm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.UIResource;

import org.apache.log4j.Logger;

import uvterm.comms.CombinedSocketIO;
import uvterm.config.AppConfig;
import uvterm.config.Machine;
import uvterm.interfaces.IUVTermContainer;
import uvterm.ui.Terminal;
import uvterm.utils.ProgressEvent;
import uvterm.utils.UIUtilities;
import uvterm.utils.UVTermIconsFactory;

/**
 * Serves as its own ActionListener for the plain menu items and as the ItemListener for the
 * checkbox items, so each handler tells items apart by action command or by label text.
 */
public class UVTerm extends JFrame implements IUVTermContainer, ActionListener,
		ItemListener, DockableHolder {
	/**
	 * Index 0 is "Socket Connection", which picks the connect path, and index 1 is "Full Screen".
	 * Both are filled in setupMenuBar, so connectSystem and reloadLayout may only run after it.
	 */
	private JMenuItem[] checkOptions = new JMenuItem[2];
	/**
	 * Indexes 0, 1 and 2 are the GUI, Protocol and Socket checkboxes. updateDebug uses its
	 * debugType argument directly as an index here, so valid types run from 0 to 2.
	 */
	private JMenuItem[] debugOptions = new JMenuItem[3];
	/**
	 * The first two items are fixed (Remote System and Disconnect). setupRecentHosts rebuilds
	 * everything from index 2 onward.
	 */
	private JMenu connectMenu;

	private JMenuItem copy, paste, disconnect;
	private Logger _logging = Logger.getLogger(this.getClass().getName());
	/**
	 * Assigned inside the invokeLater runnable before setupUI runs, because addTab passes it to
	 * every new Terminal and the worker threads call back through it.
	 */
	private static UVTerm mainObject = null;
	/**
	 * Holds at most one dialog at a time, because openProgressDialog disposes any previous one
	 * before it creates a new one.
	 */
	private ProgressDialog progressDialog;
	private LabelStatusBarItem statusLabel = null;
	private DockableHolderPanel mainDockingPanel;
	private JideTabbedPane pane;
	private DebugPanel debugPanel = null;

	public static void main(String[] args) {
		try {
			Lm.verifyLicense("Example Licensee", "UV",
					"LICENSE_KEY_PLACEHOLDER");
			AppConfig
					.readSchemes(AppConfig.class.getResourceAsStream("schemes.xml"));
			AppConfig.readConfig(args);
			
			// Boolean.valueOf is true only for the text "true" in any case, so a missing property
			// (default "true") shows the splash and any other value skips it.
			if (Boolean.valueOf(AppConfig.getProperty("autoUpdate", "true")).booleanValue()) {

				UniSplash splash = new UniSplash(null, UIUtilities.productName
						+ "~Version " + UIUtilities.getVersion()
						+ "~settings.xml", AppConfig.getProperty("WebPath",
						UIUtilities.webPath), System.getProperty("user.dir")
						+ System.getProperty("file.separator"),
						AppConfig.getProxyParms(), UIUtilities.getVersion());

				splash.setVisible(true);
				// Blocks the main thread by polling every 100 ms until the splash hides, so the
				// main window is not built until the updater has finished. Interruptions are
				// ignored.
				while (splash.isVisible()) {
					try {
						Thread.sleep(100);
					} catch (Exception e1) {
					}
				}
				splash = null;
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mainObject = new UVTerm();
					mainObject.setupUI();
				}
			});
		} catch (Exception exc) {
			// Only failures raised on the main thread reach this point. Exceptions thrown inside
			// the invokeLater runnable happen later, on the event thread.
			System.out.println("Unable to load Application "
					+ exc.getMessage());
		}
	}

	/**
	 * Does nothing on Windows. On other systems it loads each of the two native libraries by
	 * absolute path from the current working directory, and prints the message and continues if a
	 * load throws an Exception.
	 */
	public void LoadLibraries()
	{
		if (! System.getProperty("os.name").startsWith("Windows"))
		{
			String sep = System.getProperty("file.separator");
			String files[] = { "librxtxParallel.so", "librxtxSerial.so" };

			File file = new File(".");
			for (int i = 0; i < files.length; i++) {
				try {					
					System.out.println("Loading Native Lib " + file.getAbsolutePath() + sep + files[i]);
					System.load(file.getAbsolutePath() + sep + files[i]);
				} catch (Exception exc) {
					System.out.println("Unable to load library "+ exc.getMessage());
				}
			}
		}
	}
	/**
	 * Each new session starts as a Terminal with an empty Hashtable and a tab titled "No Session".
	 * Selecting the new tab fires the pane's change listener, which refreshes the status bar and
	 * title for it.
	 */
	private void addTab() {
		_logging.debug("Adding Tab");

		Terminal termObject = new Terminal(new Hashtable(), mainObject);
		DockableFrame df = createSessionDockable(termObject);
		pane.addTab("No Session", df);
		pane.setSelectedComponent(df);
	}

	// Start FTP Methods
	private void connectFTP(final boolean upload) {
		ConnectFTP dlgFTP = new ConnectFTP(this, upload);
		dlgFTP.setVisible(true);
		if ((!dlgFTP.getSource().equalsIgnoreCase(""))
				&& (!dlgFTP.getHost().equalsIgnoreCase(""))) {
			final String FTPHost = dlgFTP.getHost();
			final String FTPUser = dlgFTP.getUser();
			final String FTPPass = dlgFTP.getPassword();
			final String FTPSource = dlgFTP.getSource();
			final String FTPDest = dlgFTP.getDest();
			new Thread(new Runnable() {
				public void run() {
					if (upload) {
						UIUtilities.UploadFTP(mainObject, FTPHost, FTPUser,
								FTPPass, FTPSource, FTPDest);
					} else {
						UIUtilities.DownloadFTP(mainObject, FTPHost, FTPUser,
								FTPPass, FTPSource, FTPDest
										+ System.getProperty("file.separator"));
					}

				}
			}).start();
		}
		dlgFTP.dispose();
	}

	// Connection
	private void connectSystem(JMenuItem item, final Terminal termObject) {
		// The item's name holds the host's position in machineProps, as set in setupRecentHosts.
		// For example, the third recent host has the name "2" and maps to machineProps.get(2).
		Machine objMachine = (Machine) AppConfig.machineProps.get(Integer
				.parseInt(item.getName()));
		if (objMachine.getHost().equalsIgnoreCase(""))
			return;
		// Socket mode connects on a worker thread behind a progress dialog, using the saved port.
		// Telnet mode always uses port 23, passes the auto-login flag and runs on the calling
		// thread.
		if (checkOptions[0].isSelected()) {
			new Thread(new Runnable() {
				public void run() {
					mainObject.openProgressDialog("Connecting...", false, 0);
					termObject.online(objMachine.getHost(), objMachine.getPort(), objMachine.getUser());
					termObject.closeProgressDialog();
					setupRecentHosts();
				}
			}).start();
		} else {
			termObject.online(objMachine.getHost(), 23, objMachine.getUser(), objMachine.getAutoLogin());
			setupRecentHosts();
		}
	}

	/**
	 * Chooses the socket or telnet dialog from checkOptions[0]. Only a dialog whose data validates
	 * leads to online and to the rebuild of the recent-hosts list.
	 */
	private void connectSystem(final Terminal termObject) {
		if (checkOptions[0].isSelected()) {
			final ConnectSocket dlgConnect = new ConnectSocket(this);
			dlgConnect.setVisible(true);
			if (dlgConnect.validateData()) {
				// The port comes from the saved Machine for that host. If no saved Machine
				// matches, connectPort stays 0 and online receives 0.
				Machine objMachine = AppConfig.getMachineforHost(dlgConnect.getHost());
				int connectPort = 0;
				if (objMachine != null) connectPort = objMachine.getPort();
						
				final int cport = connectPort;
				new Thread(new Runnable() {
					public void run() {
						openProgressDialog("Connecting", false, 0);
						// The user name is upper-cased here for socket mode, while the telnet path
						// below lower-cases it.
						termObject.online(dlgConnect.getHost(), cport, dlgConnect.getUser().toUpperCase());
						closeProgressDialog();
						setupRecentHosts();
					}
				}).start();
				dlgConnect.dispose();
			}
		} else {
			ConnectTelnet dlgConnect = new ConnectTelnet(this);
			dlgConnect.setVisible(true);
			if (dlgConnect.validString()) {
				boolean autoLogin = dlgConnect.isAutoLogin();
				termObject.online(dlgConnect.getHost(), 23, dlgConnect.getUser().toLowerCase(), autoLogin);
				setupRecentHosts();
				dlgConnect.dispose();
			}
		}

	}

	/**
	 * Starts hidden on the east side. Its content is a separate DockableHolderPanel whose
	 * workspace holds the URLPanel as child 0, and showHelp finds the panel by exactly that path.
	 */
	private DockableFrame createHelpDockable() {
		DockableFrame df = new DockableFrame("Help",
				UVTermIconsFactory.getImageIcon("icons/help.png"));
		df.setTitle("Help System");
		df.getContext().setInitMode(DockContext.STATE_HIDDEN);
		df.getContext().setInitSide(DockContext.DOCK_SIDE_EAST);
		df.getContext().setInitIndex(0);

		df.setLastFocusedComponent(pane);
		df.setDefaultFocusComponent(pane);
		df.setTabTitle("Help System");
		df.setSideTitle("Help System");
		df.setShowGripper(false);
		df.setRearrangable(false);
		df.setFloatable(false);
		URLPanel urlPanel = new URLPanel("http://www.vendor.example", this);

		// Heavyweight support is switched on for this panel, which holds the URLPanel.
		DockableHolderPanel helpDockingPanel = new DockableHolderPanel(this);
		helpDockingPanel.getDockingManager().setHeavyweightComponentEnabled(
				true);

		// Set the key for storing the layout and make sure you throw away
		// anything saved with a different key
		helpDockingPanel.getDockingManager().setProfileKey("helpDock");
		helpDockingPanel.getDockingManager().getWorkspace().add(urlPanel);
		helpDockingPanel.getDockingManager().setResizable(false);
		df.getContentPane().add(helpDockingPanel);
		// finally load the layout of the main panel if one exists
		// from a previous session
		helpDockingPanel.getDockingManager().loadLayoutData();
		return df;
	}

	/**
	 * Sets the debugPanel field as a side effect, and updateDebug writes into it, so this must run
	 * before any debug text arrives. The close action clears all three debug checkboxes so the
	 * menu matches the hidden frame. Each cleared box also goes through itemStateChanged, which
	 * hides the frame once none is selected.
	 */
	private DockableFrame createDebugDockable() {
		DockableFrame df = new DockableFrame("Debug",
				UVTermIconsFactory.getImageIcon("icons/debug.png"));
		df.setTitle("Debug System");
		df.getContext().setInitMode(DockContext.STATE_HIDDEN);
		df.getContext().setInitSide(DockContext.DOCK_SIDE_EAST);
		df.getContext().setInitIndex(0);
		debugPanel = new DebugPanel();
		df.setContentPane(debugPanel);
		df.setLastFocusedComponent(pane);
		df.setDefaultFocusComponent(pane);
		df.setTabTitle("Debug System");
		df.setSideTitle("Debug System");
		df.setShowGripper(false);
		df.setRearrangable(false);
		df.setFloatable(false);
		df.setCloseAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < debugOptions.length; i++)
					debugOptions[i].setSelected(false);
				mainDockingPanel.getDockingManager().hideFrame("Debug");
			}
		});
		return df;
	}

	/**
	 * Builds a fixed frame that cannot be floated, hidden or moved. The Terminal becomes child 0
	 * of the workspace of its own DockableHolderPanel, and getTerminalComponent(int) relies on
	 * that. Every session uses the profile key "terminalDock", so all of them load the same saved
	 * layout.
	 */
	protected DockableFrame createSessionDockable(Terminal t) {

		DockableFrame df = new DockableFrame("Session");
		df.getContext().setInitMode(4);
		df.getContext().setInitSide(16);
		df.getContext().setInitIndex(0);
		df.setAutohidable(false);
		df.setDockable(false);
		df.setFloatable(false);
		df.setHidable(false);
		df.setRearrangable(false);
		df.setShowGripper(false);
		df.setSideDockAllowed(false);
		df.setTabDockAllowed(false);
		df.setShowTitleBar(false);
		// add the content that you want to allow the user to float around
		// in this case a terminal object
		DockableHolderPanel dhp = new DockableHolderPanel(this);
		dhp.getDockingManager().setProfileKey("terminalDock");
		dhp.getDockingManager().getWorkspace().add(t);
		dhp.getDockingManager().getWorkspace().requestFocus();
		dhp.getDockingManager().setResizable(false);
		df.getContentPane().add(dhp);
		dhp.getDockingManager().loadLayoutData();
		return df;

	}

	private Terminal getTerminalComponent() {
		return getTerminalComponent(pane.getSelectedIndex());
	}

	/**
	 * Goes from tab i to its DockableFrame, then to the frame's first child (the
	 * DockableHolderPanel), then to that panel's first workspace child (the Terminal). With no
	 * tabs the selected index is -1 and the lookup throws, so callers rely on at least one tab;
	 * the close action keeps tab 0 unclosable when it is the only tab.
	 */
	private Terminal getTerminalComponent(int i) {
		DockableFrame df = (DockableFrame) pane.getComponentAt(i);
		DockableHolderPanel terminalDock = (DockableHolderPanel) df
				.getContentPane().getComponent(0);
		return (Terminal) terminalDock.getDockingManager().getWorkspace()
				.getComponent(0);

	}

	/**
	 * Set either by maximizeScreen on Linux (92% of the usable area) or by setExtendedState the
	 * first time the frame is maximized (the full usable area). Once set, setExtendedState does
	 * not recompute it.
	 */
	private Rectangle maxBounds = null;

	/**
	 * On Linux the frame is sized to 92% of the screen minus insets. For example, a 1920x1080
	 * screen with a 30-pixel top inset gives width (1920-0-0)*0.92 = 1766 and height
	 * (1080-0-30)*0.92 = 966. On other systems MAXIMIZED_BOTH goes through the setExtendedState
	 * override, which fills maxBounds if it is still null.
	 */
	private void maximizeScreen() {
		if (System.getProperty("os.name").equalsIgnoreCase("Linux")) {
			Insets screenInsets = this.getToolkit().getScreenInsets(
					this.getGraphicsConfiguration());
			Rectangle screenSize = this.getGraphicsConfiguration().getBounds();
			maxBounds = new Rectangle(screenInsets.left, screenInsets.top,
					(int) ((screenSize.width - screenInsets.right - screenInsets.left) * 0.92),
					(int) ((screenSize.height - screenInsets.bottom - screenInsets.top) * 0.92));

			this.setBounds(maxBounds);
		} else
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Every terminal is sized to maxBounds, which one of the two branches above has just made
		// non-null.
		for (int i = 0; i < pane.getTabCount(); i++) {
			Terminal termObject = getTerminalComponent(i);
			termObject.setBounds(0, 0, maxBounds.width, maxBounds.height);
		}

	}

	/**
	 * Each item's action command is the key that actionPerformed matches. Recent-host items use
	 * the host name as their command and fall through to the final else there.
	 */
	private void setupMenuBar() {
		JMenuBar mnuBar = new JMenuBar();
		JMenuItem item;
		JMenu menu;
		// Connect Menu
		connectMenu = new JMenu("Connect");
		item = new JMenuItem("Remote System...");
		item.setActionCommand("Remote System");
		item.addActionListener(this);
		connectMenu.add(item);
		disconnect = new JMenuItem("Disconnect");
		disconnect.setActionCommand("Disconnect");
		disconnect.addActionListener(this);
		disconnect.setEnabled(false);
		connectMenu.add(disconnect);
		setupRecentHosts();
		mnuBar.add(connectMenu);
		// End Connect Menu

		// Edit Menu
		menu = new JMenu("Edit");
		menu.addMenuListener(new MenuListener() {

			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// Copy and Paste are enabled from the selected terminal each time the Edit menu opens.
			// Until then they stay disabled, as set below.
			public void menuSelected(MenuEvent e) {
				Terminal termObject = getTerminalComponent();
				copy.setEnabled(termObject.isCopyAvailable());
				paste.setEnabled(termObject.isPasteAvailable());
			}
		});

		copy = new JMenuItem("Copy");
		copy.setActionCommand("Copy");
		copy.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		copy.addActionListener(this);
		copy.setEnabled(false);
		menu.add(copy);
		paste = new JMenuItem("Paste");
		paste.setActionCommand("Paste");
		paste.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		paste.addActionListener(this);
		paste.setEnabled(false);
		menu.add(paste);

		mnuBar.add(menu);

		// End Edit Menu
		// Options Menu
		menu = new JMenu("Options");
		checkOptions[0] = new JCheckBoxMenuItem("Socket Connection");
		checkOptions[0].setActionCommand("Socket");
		// connecttype "1" (the default) means socket mode and anything else means telnet.
		// screenSize "1" means full screen, and its default is "0".
		checkOptions[0].setSelected(AppConfig.getProperty("connecttype", "1")
				.equals("1"));
		// The listener is added after the initial selection, so loading the saved state does not
		// fire itemStateChanged, which would rewrite the property or maximize the window.
		checkOptions[0].addItemListener(this);
		menu.add(checkOptions[0]);
		checkOptions[1] = new JCheckBoxMenuItem("Full Screen");
		checkOptions[1].setActionCommand("Full Screen");
		checkOptions[1].setSelected(AppConfig.getProperty("screenSize", "0")
				.equals("1"));
		checkOptions[1].addItemListener(this);
		menu.add(checkOptions[1]);
		menu.addSeparator();
		item = new JMenuItem("Preferences...");
		item.setActionCommand("Preferences");
		item.addActionListener(this);
		menu.add(item);
		item = new JMenuItem("Proxy Settings...");
		item.setActionCommand("Proxy");
		item.addActionListener(this);
		menu.add(item);
		menu.addSeparator();
		JMenu debugMenu = new JMenu("Debug");
		debugOptions[0] = new JCheckBoxMenuItem("GUI", false);
		debugMenu.add(debugOptions[0]);
		debugOptions[1] = new JCheckBoxMenuItem("Protocol", false);
		debugMenu.add(debugOptions[1]);
		debugOptions[2] = new JCheckBoxMenuItem("Socket", false);
		debugMenu.add(debugOptions[2]);
		menu.add(debugMenu);

		mnuBar.add(menu);
		for (int i = 0; i < debugOptions.length; i++)
			debugOptions[i].addItemListener(this);

		// End Options Menu
		// Utilities Menu
		menu = new JMenu("Utilities");
		item = new JMenuItem("Upload File");
		item.setActionCommand("UploadFile");
		item.addActionListener(this);
		menu.add(item);
		item = new JMenuItem("Download File");
		item.setActionCommand("DownloadFile");
		item.addActionListener(this);
		menu.add(item);
		mnuBar.add(menu);
		// End Utilities Menu
		// Help / About Menu
		menu = new JMenu("About");

		// network
		item = new JMenuItem("Network Settings...");
		item.setActionCommand("Network");
		item.addActionListener(this);
		item.setToolTipText("click here to View your network settings");

		menu.add(item);

		menu.addSeparator();
		item = new JMenuItem("About " + UIUtilities.productName);
		item.setActionCommand("About");
		menu.add(item);
		item.addActionListener(this);
		mnuBar.add(menu);
		// End Help / About Menu
		this.setJMenuBar(mnuBar);
	}

	/**
	 * Removes every item from index 2 on, including the earlier separator, and then adds a
	 * separator and the first five machines at most. For example, with 8 saved machines the menu
	 * becomes Remote System, Disconnect, a separator and hosts 0 to 4. With none, no separator is
	 * added.
	 */
	private void setupRecentHosts() {
		// Remove Recent Hosts
		while (connectMenu.getItemCount() > 2)
			connectMenu.remove(2);

		ArrayList recentHosts = AppConfig.machineProps;
		int count = recentHosts.size();
		if (count > 5)
			count = 5;
		if (count > 0)
			connectMenu.addSeparator();
		JMenuItem item;
		for (int i = 0; i < count; i++) {
			Machine objMachine = (Machine) recentHosts.get(i);
			item = new JMenuItem(objMachine.getHost());
			item.setActionCommand(objMachine.getHost());
			item.addActionListener(this);
			item.setName(String.valueOf(i)); // the name holds the position in
												// the array list
			connectMenu.add(item);
		}
		// End Recent Hosts
	}

	private void setupStatusBar() {
		StatusBar statusBar = new StatusBar();
		// createLabel returns a StyledLabel, and updateStatus casts to that type.
		statusLabel = new LabelStatusBarItem() {
			public JLabel createLabel() {
				return new StyledLabel();
			}
		};
		statusBar.setAutoAddSeparator(true);
		statusBar.add(statusLabel, "flexible");

		this.getContentPane().add(statusBar, BorderLayout.PAGE_END);
		// Status Bar
	}

	/**
	 * The order matters. pane must exist before updateTabHeader and before the dockable frames,
	 * which set it as their focus component. The menu bar and status bar must exist before addTab,
	 * because adding the first tab selects it and the change listener then uses statusLabel and
	 * disconnect.
	 */
	private void setupUI() {
		System.setSecurityManager(null);
		pane = new JideTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

		// default visual options
		pane.setTabColorProvider(JideTabbedPane.ONENOTE_COLOR_PROVIDER);
		pane.setColorTheme(JideTabbedPane.COLOR_THEME_OFFICE2003);
		pane.setOpaque(true);
		pane.setBoldActiveTab(true);
		pane.setShowCloseButtonOnTab(true);
		pane.setShowCloseButtonOnSelectedTab(true);
		// set tab options
		pane.setShowCloseButton(true);
		updateTabHeader();
		// Shows the selected terminal's connection state in the status bar, the title and the
		// Disconnect item. When comms is null, Disconnect keeps its previous state.
		pane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Terminal termObject = getTerminalComponent();
				String statusText = "Disconnected";
				String headerText = "Version " + UIUtilities.getVersion();
				if (termObject.getComms() != null
						&& termObject.getComms().IsConnected()) {
					statusText = "Connected to " + termObject.getComms().getHost() + " on port " + termObject.getComms().getPort();
					headerText = termObject.getComms().getHost();
				}
				updateStatus(termObject, statusText);
				updateTitle(termObject, headerText);
				if (termObject.getComms() != null)
					disconnect.setEnabled(termObject.getComms().IsConnected());
			}
		});
		// This is called when the close button is hit
		pane.setCloseAction(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				Terminal termObject = getTerminalComponent();
				termObject.offLine(true);
				pane.removeTabAt(pane.getSelectedIndex());
				pane.setTabClosableAt(0, pane.getTabCount() > 1);
			}
		});

		pane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2) {
					return;
				}
				int tabNo = pane.getTabAtLocation(e.getX(), e.getY());
				if (tabNo < 0) {
					return;
				}
				if (tabNo == pane.getSelectedIndex()) {
				}
			}
		});

		// With DO_NOTHING_ON_CLOSE the window closes only through the System.exit below, so
		// returning from windowClosing keeps the application running.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Counts connected sessions. The confirmation appears only when at least one is
				// connected, and its wording depends on whether there is one session or more.
				int sessions = 0;
				for (int i = 0; i < pane.getTabCount(); i++) {
					Terminal termObject = getTerminalComponent(i);
					if (termObject.getComms() != null
							&& termObject.getComms().IsConnected())
						sessions++;
				}
				if (sessions > 0) {
					UVTerm comp = (UVTerm) e.getSource();
					int ans = 0;
					if (sessions > 1)
						ans = JOptionPane
								.showConfirmDialog(comp,
										"There are active connections\nAre you sure you wish to exit?",
										"Active Session",
										JOptionPane.YES_NO_OPTION);
					else
						ans = JOptionPane
								.showConfirmDialog(comp,
										"There is an active connection\nAre you sure you wish to exit?",
										"Active Session",
										JOptionPane.YES_NO_OPTION);

					boolean close = (ans == JOptionPane.YES_OPTION);
					if (!close) {
						return;
					}
				}
				// Every connected session goes offline with offLine(false) before the
				// configuration is saved and the session files are removed.
				for (int i = 0; i < pane.getTabCount(); i++) {
					Terminal termObject = getTerminalComponent(i);
					if (termObject.getComms() != null
							&& termObject.getComms().IsConnected())
						termObject.offLine(false);
				}
				AppConfig.writeConfig();
				AppConfig.removeSessionFiles();
				try {
					// The CLOSECHECK message goes to the local image viewer, and any failure is
					// ignored so the exit always happens.
					showImageViewer(new String[] { "CLOSECHECK!" + AppConfig.getSessionNumber() });
				} catch (Exception e1) {
				}
				System.exit(0);
			}
		});

		DockableFrame df = new DockableFrame("TabPane"); // Name for future
															// reference
		df.getContext().setInitMode(4);
		df.getContext().setInitSide(16);
		df.getContext().setInitIndex(0);

		df.setAutohidable(false);
		df.setDockable(false);
		df.setFloatable(false);
		df.setHidable(false);

		df.setRearrangable(false);
		df.setShowGripper(false);
		df.setSideDockAllowed(false);
		df.setTabDockAllowed(false);
		df.getContentPane().add(pane);
		df.setShowTitleBar(false);

		mainDockingPanel = new DockableHolderPanel(this);
		// Set the key for storing the layout and make sure you throw away
		// anything saved with a different key
		mainDockingPanel.getDockingManager().setProfileKey("UVTerm");
		mainDockingPanel.getDockingManager().setOutlineMode(0);
		mainDockingPanel.getDockingManager().setInitSplitPriority(1);
		mainDockingPanel.getDockingManager().getWorkspace()
				.setAcceptDockableFrame(true);
		// allow the panel to accept float the dockable frame using the docking
		// manager
		mainDockingPanel.getDockingManager().getWorkspace().add(pane);
		mainDockingPanel.getDockingManager().getWorkspace().setBackground(
				UIDefaultsLookup.getColor("MenuBar.background"));
		mainDockingPanel.getDockingManager().addFrame(createDebugDockable());
		mainDockingPanel.getDockingManager().addFrame(createHelpDockable());
		// The layout is loaded after both frames are added, so a saved layout can place them.
		mainDockingPanel.getDockingManager().loadLayoutData();
		mainDockingPanel.getDockingManager().setHeavyweightComponentEnabled(
				true);

		this.setTitle(UIUtilities.productName + " - Version "
				+ UIUtilities.getVersion());
		this.setIconImage(UVTermIconsFactory.getImageIcon("icons/uvterm.png")
				.getImage());
		this.getContentPane().setLayout(new BorderLayout());
		setupMenuBar();
		
		this.getContentPane().add(mainDockingPanel, BorderLayout.CENTER);
		setupStatusBar();
		
		this.toFront();
		addTab();
		this.pack();
		// The only tab cannot be closed. The close action re-enables closing once more tabs exist.
		pane.setTabClosableAt(0, false);
		this.setVisible(true);
		// The window is maximized only after it is visible, because maximizeScreen reads the
		// graphics configuration and screen insets.
		if (AppConfig.getProperty("screenSize", "0").equals("1"))
			maximizeScreen();
	}

	/**
	 * Returns without changes unless the dialog is accepted. The tab header is refreshed only when
	 * a single tab is open. Colors, font and preferences are applied to the given terminal only,
	 * and then the frame is re-laid out and the configuration saved.
	 */
	private void showPreferences(Terminal termObject) {
		PreferenceChooser options = new PreferenceChooser();
		if (options.showDialog(this) != PreferenceChooser.ACCEPT_OPTION)
			return;
		if (pane.getTabCount() == 1)
			updateTabHeader();
		termObject.setColors();
		termObject.setFont();
		reloadLayout();
		AppConfig.writeConfig();
		termObject.setPreferences();
	}

	/**
	 * tabbing "1" shows the tab area and puts a new-tab button before the tabs. Any other value
	 * hides the tab area and removes the button.
	 */
	private void updateTabHeader() {
		boolean tabEnabled = AppConfig.getProperty("tabbing", "0").equals("1");
		pane.setShowTabArea(tabEnabled);
		if (tabEnabled) {
			JideResourceButton addButton = new JideResourceButton("",
					UVTermIconsFactory.getImageIcon("icons/tab_new.png"));
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addTab();
				}
			});
			pane.setTabLeadingComponent(addButton);
		} else
			pane.setTabLeadingComponent(null);
	}

	public synchronized void setMaximumBounds(Rectangle maxBounds) {
		super.setMaximizedBounds(maxBounds);
	}

	/**
	 * Reads maxBounds, so it needs a prior maximize or maximizeScreen to have set it.
	 */
	public synchronized void setupBounds() {
		super.setMinimumSize(new Dimension(maxBounds.width, maxBounds.height));
	}

	/**
	 * The first maximize computes maxBounds as the whole screen minus insets. For example, a
	 * 1920x1080 screen with a 40-pixel bottom inset gives (0,0,1920,1040). Later calls keep that
	 * value.
	 */
	public synchronized void setExtendedState(int state) {
		if ((maxBounds == null) && ((state & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH)) {
			Insets screenInsets = this.getToolkit().getScreenInsets(
					this.getGraphicsConfiguration());
			Rectangle screenSize = this.getGraphicsConfiguration().getBounds();
			maxBounds = new Rectangle(screenInsets.left,
					screenInsets.top, screenSize.width
							- screenInsets.right - screenInsets.left,
					screenSize.height - screenInsets.bottom
							- screenInsets.top);

			super.setMaximizedBounds(maxBounds);
		}
		super.setExtendedState(state);
	}

	public DockingManager getDockingManager() {
		return mainDockingPanel.getDockingManager();
	}

	/**
	 * UIResource is the Swing marker for components and values supplied by the look and feel.
	 */
	private static class JideResourceButton extends JideButton implements
			UIResource {
		public JideResourceButton(String text, ImageIcon icon) {
			setText(text);
			setIcon(icon);
		}
	}

	/**
	 * The terminal is fetched before the source check, so a tab must exist. A command matched by
	 * no branch is treated as a recent-host item and cast to JMenuItem.
	 */
	public void actionPerformed(ActionEvent e) // action on menu events
	{
		String strCmd = e.getActionCommand();

		Terminal termObject = getTerminalComponent();
		if (!(e.getSource() instanceof JMenuItem))
			return;
		if (strCmd.equals("Remote System")) // connect
			connectSystem(termObject);
		else if (strCmd.equals("Disconnect"))
			termObject.offLine(true);

		else if (strCmd.equals("Copy"))
			termObject.copyToClipBoard();
		else if (strCmd.equals("Paste"))
			termObject.pasteFromClipBoard();
		else if (strCmd.equals("Preferences"))
			showPreferences(termObject);

		// Proxy settings
		else if (strCmd.equals("Proxy")) {
			// Holds the configured web path, the default web path and the current autoUpdate flag,
			// in that order.
			String servers[] = { AppConfig.getProperty("WebPath",
					UIUtilities.webPath), UIUtilities.webPath,
					AppConfig.getProperty("autoUpdate", String.valueOf(true)) };
			SettingsForm settings = new SettingsForm(this, AppConfig
					.getProxyParms(), servers);
			SettingsForm.getServer();
			settings.setVisible(true);
			// The results are read from SettingsForm's static members after the dialog returns,
			// and then saved.
			AppConfig.updateProxy(SettingsForm.returnString);
			AppConfig.setProperty("WebPath", SettingsForm.getServer());
			AppConfig.setProperty("autoUpdate", String.valueOf(SettingsForm.getAutoUpdate()));
			AppConfig.writeConfig();
			settings.dispose();
		}

		// ftp
		else if (strCmd.equals("UploadFile"))
			connectFTP(true);
		else if (strCmd.equals("DownloadFile"))
			connectFTP(false);
		else if (strCmd.startsWith("About")) {
			UniAboutDialog dialog = new UniAboutDialog(this,
					UIUtilities.productName, UIUtilities.getVersion());
			dialog.setVisible(true);
			dialog.dispose();
		} else if (strCmd.startsWith("Network")) {
			NetworkInfo dialog = new NetworkInfo(this);
			dialog.setVisible(true);
			dialog.dispose();
		} else
			// connect
			connectSystem((JMenuItem) e.getSource(), termObject);
	}

	/**
	 * Items are matched by their label text, so renaming a checkbox label breaks its handling.
	 * Switching Full Screen off resets every terminal's font and packs the frame.
	 */
	public void itemStateChanged(ItemEvent e) {
		JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();

		// UPDATE SETTINGS BASED ON WHAT CHANGED
		// Options Menu
		if (item.getText().equals("Socket Connection")) {
			if (item.isSelected())
				AppConfig.setProperty("connecttype", "1");
			else
				AppConfig.setProperty("connecttype", "0");
		}
		if (item.getText().equals("Full Screen")) {
			if (item.isSelected())
				AppConfig.setProperty("screenSize", "1");
			else
				AppConfig.setProperty("screenSize", "0");
			if (AppConfig.getProperty("screenSize", "0").equals("1"))
				maximizeScreen();
			else {
				for (int i = 0; i < pane.getTabCount(); i++) {
					Terminal termObject = getTerminalComponent(i);
					termObject.setFont();
				}
				this.pack();
			}
		}
		// Debug Menu
		if (item.getText().equals(debugOptions[0].getText())
				|| item.getText().equals(debugOptions[1].getText())
				|| item.getText().equals(debugOptions[2].getText())) {
			// The Debug frame shows while any of the three checkboxes is selected, and focus goes
			// back to the selected terminal.
			boolean debug = debugOptions[0].isSelected()
					|| debugOptions[1].isSelected()
					|| debugOptions[2].isSelected();
			if (debug) {
				mainDockingPanel.getDockingManager().showFrame("Debug");
				Terminal termObject = getTerminalComponent();
				termObject.requestFocus();
			} else
				mainDockingPanel.getDockingManager().hideFrame("Debug");
		}
	}

	/**
	 * This and the other callbacks ignore any terminal other than the selected one. A background
	 * tab's state is picked up by the change listener when that tab is selected.
	 */
	public void closeSession(Terminal source, boolean updateDisplay) {
		Terminal termObject = getTerminalComponent();
		if (!termObject.equals(source))
			return;
		if (updateDisplay)
			updateTab(source, "No Session");
		disconnect.setEnabled(false);
	}

	public void openSession(Terminal source) {
		Terminal termObject = getTerminalComponent();
		if (termObject.equals(source))
			disconnect.setEnabled(true);
	}

	public void updateStatus(Terminal source, String value) {
		Terminal termObject = getTerminalComponent();
		if (!termObject.equals(source))
			return;
		// The cast holds because setupStatusBar makes the label a StyledLabel. Style ranges are
		// cleared so that earlier styling does not apply to the new text.
		StyledLabel label = (StyledLabel) statusLabel.getComponent();
		label.clearStyleRanges();
		label.setText(value);
	}

	public void updateTab(Terminal source, String value) {
		Terminal termObject = getTerminalComponent();
		if (!termObject.equals(source))
			return;
		pane.setTitleAt(pane.getSelectedIndex(), value);
	}

	public void updateTitle(Terminal source, String value) {
		Terminal termObject = getTerminalComponent();
		if (!termObject.equals(source))
			return;
		this.setTitle(UIUtilities.productName + " - " + value);
	}

	public void closeProgressDialog()
	{
		if (progressDialog != null) {
			progressDialog.dispose();
			progressDialog = null;
		}
	}
	
	/**
	 * A limit is set only when progressLimit is above 0, so 0 leaves the dialog with its default
	 * range.
	 */
	public void openProgressDialog(String title, boolean showBar, int progressLimit)
	{
		closeProgressDialog();
		progressDialog = new ProgressDialog(this, title, showBar);
		if (progressLimit > 0)
			progressDialog.updateLimits(0, progressLimit);
		progressDialog.setVisible(true);
	}
	
	/**
	 * When the bar is shown, the percentage becomes the ChangeEvent source; otherwise the text
	 * does.
	 */
	public void updateProgress(ProgressEvent arg) {
		if (progressDialog != null)
		{
			if (progressDialog.showBar)
				progressDialog.stateChanged(new ChangeEvent(arg.getPerc()));
			else
				progressDialog.stateChanged(new ChangeEvent(arg.getText()));
		}
	}

	/**
	 * Follows the same nesting that createHelpDockable builds: the Help frame, then its
	 * DockableHolderPanel at child 0, then the URLPanel at workspace child 0.
	 */
	public void showHelp(String url) {
		DockableFrame df = mainDockingPanel.getDockingManager().getFrame(
				"Help");
		DockableHolderPanel helpPanel = (DockableHolderPanel) df
				.getContentPane().getComponent(0);
		URLPanel panel = (URLPanel) helpPanel.getDockingManager()
				.getWorkspace().getComponent(0);
		panel.loadURL(url);

		mainDockingPanel.getDockingManager().showFrame("Help");
		Terminal termObject = getTerminalComponent();
		termObject.requestFocus();
	}

	// Image viewer
	public void showImageViewer(String[] files) throws Exception {
		int attemptCount = 0;
		int type = 1;
		CombinedSocketIO imageSocket = null;

		while (true) {
			try {
				attemptCount++;
				if (attemptCount >= 6)
					break;
				imageSocket = new CombinedSocketIO("localhost", 4546);
				imageSocket.connect(null);
				// already dislayed closing session / close appserver viewer
				if (type == 1 && files[0].startsWith("CLOSECHECK")) {
					imageSocket.write(files[0], null);
					imageSocket.disconnect(null);
					type = 2; // a new image server
					attemptCount = 0; // reset the count
					Thread
							.sleep(1000);
					continue;
				}
				break;
			} catch (Exception exc) {
				imageSocket.disconnect(null);
				try {
					if (!files[0].startsWith("CLOSECHECK")) {
						if (attemptCount == 1) {
							String sep = System.getProperty("file.separator");
							String sharedPath = ((new File(System
									.getProperty("user.dir")).getParent() + sep)
									+ "Shared" + sep + "resources" + sep);

							System.out.println("shared path=" + sharedPath);
							File workdir = new File(sharedPath);
							type = 2;
							String commandString = "java -Xmx80m -jar imageServer.jar true "
									+ AppConfig.getSessionNumber();
							Runtime.getRuntime().exec(commandString, null,
									workdir);
							Thread.sleep(1500);
						}
						Thread.sleep(20);
					} else
						return;
				} catch (Exception e) {
				}
			}
		}
		if (attemptCount >= 6)
			throw new Exception("Unable to display Image Viewer - TimedOut");
		if (imageSocket != null) {
			String readString = null;
			try {
				String data = "";
				// Names are joined with "|" and followed by "!" and the session number. For
				// example, ["a","b"] in session 7 gives "a|b!7".
				for (int i = 0; i < files.length; i++) {
					if (!data.equals(""))
						data = data + "|";
					data = data + files[i];
				}
				data = data + "!" + AppConfig.getSessionNumber();
				imageSocket.write(data, null);
				// The reply is read in one call of up to 16384 bytes and decoded as ISO-8859-1. A
				// negative count leaves readString null, which becomes an exception after the
				// socket is closed.
				byte[] b = new byte[16384];
				int count = imageSocket.readBytes(b);
				if (count >= 0)
					readString = new String(b, 0, count, "iso-8859-1");
			} catch (Exception exc) {
				throw new Exception(
						"Unable to display Image - Communications Error - "
								+ exc.getMessage());
			} finally {
				imageSocket.disconnect(null);
				imageSocket = null;
			}
			if (readString == null)
				throw new Exception(
						"Unable to display Image - Communications Error");

		}

	}
	
	/**
	 * Text is added only while the checkbox for that type is selected, so type 1 goes through the
	 * Protocol option.
	 */
	public void updateDebug(String debugString, int debugType)
	{
		if (debugOptions[debugType].isSelected())
			debugPanel.addText(debugString);
	}
	/**
	 * Re-packs the frame and then maximizes it again if Full Screen is on, because pack resizes
	 * the frame to its preferred size.
	 */
	public void reloadLayout() {
		this.pack();
		if (checkOptions[1].isSelected())
			maximizeScreen();
	}
}
