package uvterm.interfaces;

import uvterm.ui.Terminal;
import uvterm.utils.ProgressEvent;

/*
 * What a Terminal, the help panel and the FTP transfer call on the window that holds them.
 */
public interface IUVTermContainer
{
    /** debugType: 0 GUI, 1 Protocol, 2 Socket */
    void updateDebug(String debugString, int debugType);

    void updateStatus(Terminal source, String value);

    void updateTab(Terminal source, String value);

    void updateTitle(Terminal source, String value);

    void openSession(Terminal source);

    void closeSession(Terminal source, boolean updateDisplay);

    void openProgressDialog(String title, boolean showBar, int progressLimit);

    void closeProgressDialog();

    void updateProgress(ProgressEvent arg);
}
