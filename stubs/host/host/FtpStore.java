/*
 * Stand-in for the app's FTP server (ftp.example), which can't be had: Apache FtpServer on port
 * 21 of 127.0.0.1 (the hosts file maps the name there) with one user, storing uploads in a folder.
 */
package host;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.List;

public final class FtpStore {
    private final FtpServer server;

    private FtpStore(File folder, String user, String password, int port) throws FtpException {
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(folder.getAbsolutePath());
        account.setAuthorities(List.<Authority>of(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(account);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
    }

    /** Accepts the one user and stores what it sends in folder. */
    public static FtpStore start(File folder, String user, String password) throws FtpException {
        return new FtpStore(folder, user, password, 21);
    }

    public void stop() {
        server.stop();
    }
}
