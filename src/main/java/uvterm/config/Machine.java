package uvterm.config;

/*
 * A remote system connected to before: host, port, user and whether telnet logs in by itself.
 */
public class Machine
{
    private String host;
    private int port;
    private String user;
    private boolean autoLogin;

    public Machine(String host, int port, String user, boolean autoLogin)
    {
        this.host = host;
        this.port = port;
        this.user = user;
        this.autoLogin = autoLogin;
    }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public String getUser() { return user; }

    public boolean getAutoLogin() { return autoLogin; }
}
