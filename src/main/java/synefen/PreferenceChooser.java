/*
 * Builds and runs a modal preferences dialog whose controls start from AppConfig values and are
 * written back to AppConfig. showDialog creates the dialog and has setupUI assemble the font,
 * colour-scheme, path, server-option and misc panels. It then blocks until the OK or Cancel button
 * hides the dialog, and returns which one was pressed. The font combo boxes update the shared font
 * fields and the preview label as they change, and clicking a scheme button loads that scheme's
 * colours. Only OK calls updateSettings to store everything. Most controls and the dialog itself
 * are static, so every instance shares them and each new setupUI replaces them.
 */
package synefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import com.fazecast.jSerialComm.SerialPort;

import uvterm.config.AppConfig;
import uvterm.config.ColorScheme;

/**
 * Acts as its own listener for OK, Cancel, the image-path button and every scheme button, telling
 * them apart by action command.
 */
public class PreferenceChooser extends JComponent implements ActionListener
{
    /**
     * Holds the sample label; being static, it is replaced by each new setupUI and shared by every
     * instance.
     */
    private static JPanel preview;

    /**
     * Sample label whose font updateFont resets on every font change, so it always shows the
     * current name, style and size.
     */
    private static JLabel fontLabel;
    private static JCheckBox chkMouse;
    private static JCheckBox chkLocalEdit;
    private static JCheckBox chkTabbing;

    private static JComboBox cbcomms;
    private static JComboBox cbEft;
    private static Font font;
    /**
     * fontName, fontStyle and fontSize start from AppConfig in createFontPanel, change with the
     * combo boxes, and are what updateSettings saves; fontStyle holds a Font style constant, and
     * PLAIN, BOLD, ITALIC and BOLD+ITALIC equal 0 to 3, so the same number also serves as the
     * style box index.
     */
    private static String fontName;
    private static int fontSize;
    private static int fontStyle;


    /**
     * Possible showDialog results; ERROR_OPTION is also what comes back when the dialog is closed
     * from its window frame, since neither button then changes returnValue.
     */
    public static int ERROR_OPTION = 0;
    public static int ACCEPT_OPTION = 2;
    public static int CANCEL_OPTION = 4;

    /**
     * The one modal dialog shared by all instances; showDialog disposes any earlier one before
     * making a new one.
     */
    private static JDialog dialog;
    private int returnValue;

    /**
     * Scheme colours stay null until a scheme button is pressed; updateSettings treats a non-null
     * foreColor as the sign that a scheme was chosen, and only then saves the four colours and the
     * active scheme.
     */
    private Color foreColor;
    private Color backColor;
    private Color invertColor;

    private Color dlgbackColor;
    private JTextField txtImagePath;
    /**
     * First button in the colour panel, showing the active scheme; a scheme click recolours and
     * relabels it, and updateSettings saves its colour as activeSchemeColor.
     */
    private ColorButton currentColor;
    private static String currentScheme=null;

    /**
     * Kept as a field so that a scheme click can set the style box to the scheme's style.
     */
    private JComboBox cbFontStyle = null;

    /**
     * Builds the whole layout: fonts in the centre and schemes on the right. Below them, from top
     * to bottom, come paths, server options, misc options and the OK and Cancel buttons.
     */
    public void setupUI()
    {
        JPanel fontPanel = createFontPanel();
        fontPanel.setBorder(BorderFactory
                .createTitledBorder("Font Selection")); //$NON-NLS-1$

        JPanel colorPanel = createColorPanel();

        JButton butOK = new JButton("OK");
        butOK.setToolTipText("Apply Changes");
        butOK.setActionCommand("OK");
        butOK.addActionListener(this);
        JButton butCancel = new JButton("Cancel");
        butCancel.setToolTipText("Cancel Changes");
        butCancel.setActionCommand("Cancel");
        butCancel.addActionListener(PreferenceChooser.this);

        //take the UVTerm Options
        JPanel misc = createMiscPanel();

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(butOK);
        buttonPanel.add(butCancel);

        //get external path
        JPanel pathPanel = createPathPanel();
        JPanel optionsPanel = createOptionsPanel();

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel bottomBottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(pathPanel, BorderLayout.NORTH);
        bottomPanel.add(optionsPanel, BorderLayout.CENTER);

        bottomBottomPanel.add(misc, BorderLayout.NORTH);
        bottomBottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        bottomPanel.add(bottomBottomPanel, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(fontPanel, BorderLayout.CENTER);
        add(colorPanel, BorderLayout.EAST);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * button Actions
     */
    public void actionPerformed(ActionEvent e)
    {
        //Handle buttons
        if (e.getActionCommand().equalsIgnoreCase("OK"))
        {
            // OK records acceptance and hides the dialog so the blocked showDialog can return; the
            // same handler then saves every control through updateSettings.
            returnValue = ACCEPT_OPTION;
            if (dialog != null)
            {
                dialog.setVisible(false);
            }
            updateSettings();
        }
        if (e.getActionCommand().equalsIgnoreCase("Cancel"))
        {
            // Cancel hides the dialog without saving, so AppConfig keeps its old values even
            // though the static font fields may have changed.
            returnValue = CANCEL_OPTION;
            if (dialog != null)
            {
                dialog.setVisible(false);
            }
        }

        if (e.getActionCommand().equalsIgnoreCase("ImagePath"))
        {
            // The image path field is read-only, so this directory chooser is the only way to
            // change it; a cancelled chooser leaves the old text.
            JFileChooser fs = new JFileChooser();
            fs.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fs.setAcceptAllFileFilterUsed(false);
            fs.setMultiSelectionEnabled(false);

            int retval = fs.showOpenDialog(((JButton) e.getSource()).getParent());
            if (retval == JFileChooser.APPROVE_OPTION)
            {
                txtImagePath.setText(fs.getSelectedFile().getAbsolutePath());
            }
        }

        //handle color changes
        if (e.getActionCommand().equals("Color"))
        {
            // Each scheme button's name is its index in AppConfig.schemeProps, set in
            // createColorPanel, so parsing the name finds the scheme that was clicked; for
            // example, a button named "2" loads schemeProps.get(2).
            ColorButton selected = (ColorButton) e.getSource();
            ColorScheme objColorScheme = (ColorScheme) AppConfig.schemeProps.get(Integer.parseInt(selected.getName()));
            currentScheme = objColorScheme.getName();

            currentColor.setColor(objColorScheme.getColor("main")); //$NON-NLS-1$
            currentColor.setButtonCaption(objColorScheme.getName() + " (Selected)"); //$NON-NLS-1$

            foreColor = objColorScheme.getColor("foreground");
            backColor = objColorScheme.getColor("background");
            invertColor = objColorScheme.getColor("invert");
            dlgbackColor = objColorScheme.getColor("dlgbackground");

            // Setting the index fires the style box's listener, which maps it to a Font style,
            // updates fontStyle and redraws the preview.
            cbFontStyle.setSelectedIndex(objColorScheme.getStyle());

        }

    }

    /**
     * Creates a panel containing the color scheme ColorButtons.
     * @return ColorPanel a panel containing ColorButtons
     */
    private JPanel createColorPanel()
    {
        // One grid row per scheme plus one for the active-scheme button, in a single column with 3
        // pixels between rows; for example, four schemes give five rows.
        JPanel colorPanel = new JPanel(new GridLayout(AppConfig.schemeProps.size() + 1, 0, 0, 3));

        colorPanel.setBorder(BorderFactory
                .createTitledBorder("Color Scheme"));

        // The active colour is stored as "r,g,b"; with no setting it is white (255,255,255) and
        // the scheme name is "Custom". A value without three numbers throws here, and showDialog
        // catches it.
        String[] colorValues = AppConfig.getProperty(
                "activeSchemeColor", "255,255,255").split(",");
        currentScheme = AppConfig.getProperty(
                "activeScheme", "Custom");

        Color currColor = new Color(Integer.parseInt(colorValues[0]), Integer
                .parseInt(colorValues[1]), Integer.parseInt(colorValues[2]));

        currentColor = new ColorButton(currColor, currentScheme, true);

        colorPanel.add(currentColor);

        ColorScheme objColorScheme = null;
        ColorButton colorButton;

        //add all the color pallets
        for (int i = 0; i < AppConfig.schemeProps.size(); i++)
        {
            objColorScheme = (ColorScheme) AppConfig.schemeProps.get(i);
            colorButton = new ColorButton(objColorScheme.getColor("main"),
            		objColorScheme.getName(), true);
            colorButton.setName(String.valueOf(i));
            colorButton.setActionCommand("Color");
            colorButton.addActionListener(this);
            //set desired size of the color scheme buttons
            colorButton.setPreferredSize(new Dimension(200, 20));
            colorPanel.add(colorButton);
        }

        return colorPanel;
    }

    private JPanel createMiscPanel()
    {
        // Holds only the tabbing check box, which is ticked when the setting is "1" and unticked
        // for "0", a missing setting or any other value.
        JPanel miscPanel = new JPanel();
        miscPanel.setBorder(BorderFactory
                .createTitledBorder("Additional Options"));
        // Six columns per row with as many rows as needed; the single check box fills one cell.
        miscPanel.setLayout(new GridLayout(0, 6, 5, 0));

        String value =
            AppConfig.getProperty(
                "tabbing", "0");
        chkTabbing = new JCheckBox("Allow Multiple Tabs");
        chkTabbing.setToolTipText("click to enable/disable tabbed UVTerm session support");
        if ( value.equalsIgnoreCase("1") )
        {
            chkTabbing.setSelected(true);
        }
        miscPanel.add(chkTabbing);

        return (miscPanel);
    }

    /**
     * Creates a panel containing a set of user-selectable fonts
     * @return FontPanel a panel containing the user controls for choosing a UVTerm font.
     */
    private JPanel createFontPanel()
    {
        // Three-column grid: labels on row 0, the name, style and size boxes on row 1, and the
        // preview across all columns on row 3.
        JPanel fontPanel = new JPanel();
        fontPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;

        fontName = AppConfig.getProperty("fontName",
                "Bitstream Vera Sans Mono"); //$NON-NLS-1$ //$NON-NLS-2$
        // The stored style 0 to 3 becomes a Font style constant, and any other number, for example
        // 7, falls to PLAIN. A non-numeric value throws NumberFormatException, which showDialog
        // catches; the same holds for fontSize below.
        switch (Integer.parseInt(
                AppConfig.getProperty("fontStyle", "0"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            case 1:
                fontStyle = Font.BOLD;
                break;
            case 2:
                fontStyle = Font.ITALIC;
                break;
            case 3:
                fontStyle = Font.BOLD + Font.ITALIC;
                break;
            default:
                fontStyle = Font.PLAIN;
                break;
        }
        fontSize = Integer.parseInt(AppConfig.getProperty("fontSize", "12")); //$NON-NLS-1$ //$NON-NLS-2$

        font = new Font(fontName, fontStyle, fontSize);

        JLabel label = new JLabel("Name"); //$NON-NLS-1$
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        fontPanel.add(label, c);
        label = new JLabel("Style"); //$NON-NLS-1$
        c.gridx = 1;
        fontPanel.add(label, c);
        label = new JLabel("Size"); //$NON-NLS-1$
        c.gridx = 2;
        fontPanel.add(label, c);

        //make sure we build the font dropdown to have correct start value
        int fnselectedIndex = -1;
        // getAllFonts returns one entry per face, so the contains check keeps each family only
        // once. Only families whose upper-cased name is in AppConfig.fontProps are offered.
        Vector fonts = new Vector(1, 1);
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font allFonts[] = env.getAllFonts();
        for (int i = 0; i < allFonts.length; i++)
        {
            String cfontName = allFonts[i].getFamily();
            if (!fonts.contains(cfontName))
            {
                if (AppConfig.fontProps.contains(cfontName.toUpperCase()))
                {
                    fonts.addElement(cfontName);
                    if (cfontName.equalsIgnoreCase(fontName))
                    {
                        // Remembers where the configured font landed. If it is not installed or
                        // not allowed, the index stays -1, the box starts with nothing selected,
                        // and fontName keeps the configured value.
                        fnselectedIndex = fonts.size() - 1;
                    }
                }
            }
        }

        JComboBox cbFont = new JComboBox(fonts);
        // The selection is set before the listener is added, so building the panel does not call
        // updateFont before fontLabel exists.
        cbFont.setSelectedIndex(fnselectedIndex);
        cbFont.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        JComboBox cb = (JComboBox) e.getSource();
                        fontName = (String) cb.getSelectedItem();
                        updateFont();
                    }
                });
        c.insets = new Insets(0, 2, 0, 2);
        c.gridx = 0;
        c.gridy = 1;
        fontPanel.add(cbFont, c);

        Object styles[] = {"Regular", "Bold", "Italic", "Bold-Italic"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        cbFontStyle = new JComboBox(styles);
        // This works because fontStyle equals the index: PLAIN 0 is Regular, BOLD 1 is Bold,
        // ITALIC 2 is Italic and BOLD+ITALIC 3 is Bold-Italic.
        cbFontStyle.setSelectedIndex(fontStyle);
        cbFontStyle.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        JComboBox cb = (JComboBox) e.getSource();
                        switch (cb.getSelectedIndex())
                        {
                            case 1:
                                fontStyle = Font.BOLD;
                                break;
                            case 2:
                                fontStyle = Font.ITALIC;
                                break;
                            case 3:
                                fontStyle = Font.BOLD +Font.ITALIC;
                                break;
                            default:
                                fontStyle = Font.PLAIN;
                                break;
                        }
                        updateFont();
                    }
                });
        c.gridx = 1;
        fontPanel.add(cbFontStyle, c);

        //make sure we select the correct start size
        int fsselectedIndex = 0;
        Vector fontsizes = new Vector();
        // Offers sizes "4" to "72", 69 entries, and the entry for size i+1 sits at index i-3; for
        // example, size 12 is found at i=11 and selected at index 8. A stored size outside 4 to 72
        // leaves the first entry, "4", selected, while fontSize keeps the stored value.
        for (int i = 3; i < 72; i++)
        {
            fontsizes.add(String.valueOf(i + 1));
            if (fontSize == i + 1)
            {
                fsselectedIndex = i - 3;
            }
        }
        JComboBox cbFontSize = new JComboBox(fontsizes);
        cbFontSize.setSize(10, 10);
        cbFontSize.setSelectedIndex(fsselectedIndex);
        cbFontSize.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        JComboBox cb = (JComboBox) e.getSource();
                        fontSize = Integer.parseInt((String) cb.getSelectedItem());
                        updateFont();
                    }
                });
        c.gridx = 2;
        c.gridwidth = 2;
        fontPanel.add(cbFontSize, c);

        // The 100-pixel vertical strut keeps the preview at least that tall whatever size the
        // sample label takes.
        preview = new JPanel();
        preview.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Preview"));
        fontLabel = new JLabel ("Sample");
        fontLabel.setFont(font);
        preview.add(fontLabel, BorderLayout.WEST);
        preview.add(Box.createVerticalStrut(100), BorderLayout.EAST);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 3;
        fontPanel.add(preview, c);

        return (fontPanel);
    }

    //get the comm port options
    private JPanel createOptionsPanel()
    {
        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory
                .createTitledBorder("Server Options"));
        // Six-column grid of label and control pairs for pole display, mouse, local edit and EFT
        // device, so two pairs fit on each row.
        optionsPanel.setLayout(new GridLayout(0, 6, 5, 5));
        JLabel lbl;

        lbl = new JLabel("Poll Display");
        optionsPanel.add(lbl);

        // Saved port names default to "Off", which is also entry 0 of the list, so a missing or
        // unlisted port selects it.
        String polePort = AppConfig.getProperty("pole","Off");
        String eftPort =   AppConfig.getProperty("eftDevice","Off");
        Vector serial_ports = new Vector();
        serial_ports.add("Off");
        SerialPort.getCommPorts();
        SerialPort[] commPorts = null;
        String portName;

		try {
			// If listing the ports throws, the error is printed and only "Off" is offered.
			commPorts = SerialPort.getCommPorts();
		} catch (Exception e) {
			System.out.println("Error in getting the serial ports");
			commPorts = null;
			e.printStackTrace();
		}
        int commindex = 0;
        int eftIndex = 0;

        if (commPorts != null) {
            for (int i = 0; i <  commPorts.length; i++)
            {
                portName = commPorts[i].getSystemPortName();

                if (portName != null)
                {
                    serial_ports.add(portName);


                    // Port i is list entry i+1 because "Off" occupies index 0; for example, with
                    // ports A and B and pole set to B, commindex becomes 2.
                    if (polePort.equals(portName)){commindex = i + 1;}
                    if (eftPort.equals(portName)){eftIndex = i + 1;}
                }
            }
        }
        String value;
        // Both port boxes are built from the same vector, and each keeps its own selection.
        cbcomms = new JComboBox(serial_ports);
        cbcomms.setSelectedIndex(commindex);
        cbcomms.setToolTipText("Please select the Pole Display Port or 'Off' for None");
        optionsPanel.add(cbcomms);

        // Each check box is ticked only when its stored value is "1".
        value =
        AppConfig.getProperty(
                "mouse", "0");
        lbl = new JLabel("Mouse Support");
        optionsPanel.add(lbl);
        chkMouse = new JCheckBox();
        chkMouse.setToolTipText("click to enable/disable Mouse support");
        if ( value.equalsIgnoreCase("1") )
        {
            chkMouse.setSelected(true);
        }
        optionsPanel.add(chkMouse);

        value =
        AppConfig.getProperty(
                "localEdit", "0");
        lbl = new JLabel("Local Edit Support");
        optionsPanel.add(lbl);
        chkLocalEdit = new JCheckBox();
        chkLocalEdit.setToolTipText("click to enable/disable Local Edit support");
        if ( value.equalsIgnoreCase("1") )
        {
            chkLocalEdit.setSelected(true);
        }
        optionsPanel.add(chkLocalEdit);

        //eft device port
        lbl = new JLabel("EFT Device");
        optionsPanel.add(lbl);

        cbEft = new JComboBox(serial_ports);
        cbEft.setSelectedIndex(eftIndex);
        cbEft.setToolTipText("Please select the EFT Terminal Port or 'Off' for None");
        optionsPanel.add(cbEft);

        return (optionsPanel);
    }

    private JPanel createPathPanel()
    {
        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());
        imagePanel.setBorder(BorderFactory.createTitledBorder("Paths"));

        JLabel lbl = new JLabel("Image Path:", JLabel.LEFT);
        imagePanel.add(lbl, BorderLayout.WEST);
        // Read-only field filled from the imagePath setting; with no setting it starts empty, and
        // updateSettings then stores the empty text.
        txtImagePath = new JTextField(40);
        txtImagePath.setToolTipText("Please select your Image Path");
        txtImagePath.setEditable(false);
        String returnPath = AppConfig.getProperty("imagePath", null);
        txtImagePath.setText(returnPath);
        imagePanel.add(txtImagePath, BorderLayout.CENTER);
        JButton filebut = new JButton("...");
        filebut.setActionCommand("ImagePath");
        filebut.addActionListener(this);
        imagePanel.add(filebut, BorderLayout.EAST);

        return imagePanel;
    }



    /**
     * Shows the preferences dialog modally.
     *
     * @param parent the owner frame
     * @return ACCEPT_OPTION, CANCEL_OPTION or ERROR_OPTION
     */
    public int showDialog(JFrame parent)
    {
        if (dialog != null)
        {
            dialog.dispose();
        }
        // Starts as ERROR_OPTION so that closing the window without OK or Cancel reports that
        // result.
        returnValue = ERROR_OPTION;
        dialog = new JDialog(parent, "Preferences", true);
        dialog.setResizable(false);

        try
        {
            // If any panel fails to build, for example on a malformed stored number, the user sees
            // an error message and the dialog is still shown.
            setupUI();
        } catch (Exception e)
        {
            JOptionPane.showMessageDialog(parent, "An exception has occured, please contact your System Admin", "Error", JOptionPane.ERROR_MESSAGE);
        }

        dialog.getContentPane().add(this);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The dialog is modal, so this call blocks until OK or Cancel hides it or it is closed;
        // only then is returnValue read.
        dialog.setVisible(true);
        return returnValue;
    }

    private void updateFont()
    {
        // Rebuilds the font from the three shared fields and applies it to the preview label; each
        // combo listener calls this after changing one field.
        font = new Font(fontName, fontStyle, fontSize);
        fontLabel.setFont(font);
    }

    private void updateSettings()
    {
        // Writes the controls back to AppConfig. The path and font fields are always saved,
        // colours only when a scheme was picked in this dialog, and check boxes as "1" or "0".
        AppConfig.setProperty(
                "imagePath",txtImagePath.getText());

        AppConfig.setProperty(
                "fontName", fontName); //$NON-NLS-1$
        AppConfig.setProperty(
                "fontStyle", String.valueOf(fontStyle)); //$NON-NLS-1$
        AppConfig.setProperty(
                "fontSize", String.valueOf(fontSize)); //$NON-NLS-1$

        if (foreColor != null)
        {
            AppConfig.setColor(
                    "foreground", foreColor);
            AppConfig.setColor(
                    "background", backColor);
            AppConfig.setColor(
                    "invert", invertColor);
            AppConfig.setColor(
                    "dlgbackground", dlgbackColor);
            AppConfig.setColor(
                    "activeSchemeColor", currentColor.getColor());
            AppConfig.setProperty(
                    "activeScheme", currentScheme);
        }

        /*** pole display port ***/
        AppConfig.setProperty(
                "pole", (String) cbcomms.getSelectedItem());
        /*** eft device port ***/
        AppConfig.setProperty(
                "eftDevice", (String) cbEft.getSelectedItem());



        String value;
        value = "0";
        if (chkMouse.isSelected()) { value = "1";}
        AppConfig.setProperty("mouse", value);

        value = "0";
        if (chkLocalEdit.isSelected()) { value = "1";}
        AppConfig.setProperty("localEdit", value);

        value = "0";
        if (chkTabbing.isSelected()) { value = "1";}
        AppConfig.setProperty("tabbing", value);

    }
}
