package de.peldefen.dwdmarine;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

/**
 * Stand-in for the weather service's FTP server (dwdmarine.server), which can't be reached here:
 * the real Apache FtpServer on a free port of localhost, with one user whose home is a local folder.
 * It serves whatever files lie in that folder.
 */
public class FtpStandIn {

    private final FtpServer server;
    public final int port;

    public FtpStandIn(String username, String password, File home) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 makes the server listen on a free port picked by the system on the loopback
        // address, not on FTP's usual port 21, so clients must be handed port.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(username);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new ConcurrentLoginPermission(0, 0)));
        users.save(user);
        factory.setUserManager(users);

        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    public void stop() {
        server.stop();
    }
}
