package uvterm.config;

/*
 * An FTP site used with success before: host, user and password.
 */
public class FTPSite
{
    private String host;
    private String user;
    private String password;

    public FTPSite(String host, String user, String password)
    {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public String getHost() { return host; }

    public String getUser() { return user; }

    public String getPassword() { return password; }
}
