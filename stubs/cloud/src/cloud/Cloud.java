/*
 * The stand-in vendor cloud (see README). It plays the vendor's servers for the app here, keeps
 * its state in memory and answers from it. The tests start it in-process; main() runs it alone.
 * Its files (certificate, data.json) are read from stubs/cloud, or from -Dcloud.dir.
 */
package cloud;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Cloud {

    /** The data center that the domain service gives out. */
    public static final String DOMAIN = "welvelor.me";
    public static final String DC = "asia";

    private static Cloud instance;

    public final DomainService domainService = new DomainService(DOMAIN, DC);
    /** The accounts and their tokens; the API and other parts of the cloud share them. */
    public final Accounts accounts = new Accounts();
    public final Devices devices;
    private final Api api = new Api(this);
    /** The devices' hub (the app channel, the local network), the device in configuration, push. */
    final Hub hub = new Hub(this);
    private final ConfigMode configMode;
    final Push push = new Push(this);

    private Cloud() throws IOException {
        devices = new Devices(accounts);
        configMode = new ConfigMode(this, devices.configMode);
    }

    /** Starts the cloud once per process; later calls return the running one. */
    public static synchronized Cloud start() throws IOException {
        if (instance == null) {
            Cloud cloud = new Cloud();
            cloud.domainService.start();
            cloud.api.start();
            cloud.hub.start();
            cloud.configMode.start();
            cloud.push.start();
            instance = cloud;
        }
        return instance;
    }

    static Path dir() {
        return Paths.get(System.getProperty("cloud.dir", "stubs/cloud"));
    }

    static void log(String line) {
        System.out.println("[cloud] " + line);
    }

    // Handles on the state, for the tests (the state lasts as long as the process: use accounts
    // of your own). An account is a mobile number or, with '@', an email address.

    /** The last verify code (or verification mail's token) sent to the account, or null. */
    public synchronized String lastCode(String account) {
        return accounts.codes.get(account);
    }

    /** Creates an account with a verified email or a mobile number; returns its uid. */
    public synchronized String createAccount(String account, String password) {
        return createAccount(account, password, true);
    }

    /** As above; an email account with verified false can't log in until verifyEmail. */
    public synchronized String createAccount(String account, String password, boolean verified) {
        return accounts.create(account, password, verified).uid;
    }

    /** The user follows the link of the verification mail. */
    public synchronized void verifyEmail(String account) {
        user(account).emailVerified = true;
    }

    /** The user follows the link of the password reset mail and sets the new password there. */
    public synchronized void followResetMail(String email, String password) {
        if (accounts.codes.remove(email) == null) {
            throw new IllegalStateException("no mail was sent to " + email);
        }
        user(email).password = password;
    }

    public synchronized String uid(String account) {
        return user(account).uid;
    }

    /** Makes the account's access tokens expired. */
    public synchronized void expireTokens(String account) {
        accounts.expireTokens(user(account).uid);
    }

    /** Binds a known device (data.json) to the account. */
    public synchronized void bindDevice(String account, String devTid) {
        devices.bind(knownDevice(devTid), user(account).uid);
    }

    /** The device's owner shares it with the grantee account, in mode "ALL". */
    public synchronized void share(String devTid, String granteeAccount) {
        devices.share(knownDevice(devTid), user(granteeAccount).uid, Json.obj("mode", "ALL", "expire", 3600));
    }

    /** A device in configuration reports with the pin code (see Devices.configured). */
    public synchronized void configured(String pinCode, String devTid) {
        devices.configured(pinCode, devTid);
    }

    /** Puts the device on or off line; its users' apps are told (devLogin, devLogout). */
    public synchronized void setOnline(String devTid, boolean online) {
        hub.setOnline(knownDevice(devTid), online);
    }

    /** The device's next upgrade ends in that upgradeState (2 check failed, 3 timeout, 4 connect failed). */
    public synchronized void failNextUpgrade(String devTid, int upgradeState) {
        hub.upgradeFaults.put(devTid, upgradeState);
    }

    /** The device waits for a Wi-Fi's name and password (soft-AP and smart config), as one does when reset. */
    public synchronized void configMode(String devTid) {
        knownDevice(devTid);
        configMode.enter(devTid);
    }

    /** The device raises an alarm: it is pushed to its users' push clients; returns how many got it. */
    public synchronized int deviceAlarm(String devTid, String title, String content) {
        Json device = knownDevice(devTid);
        return push.push(hub.users(device), Json.obj("devTid", devTid, "ctrlKey", device.str("ctrlKey"),
                "title", title, "content", content, "pushTime", System.currentTimeMillis()));
    }

    /** Adds a push message to the account's history. */
    public synchronized void addMessage(String account, String title, String content) {
        user(account).messages.add(Json.obj("title", title, "content", content, "pushTime", System.currentTimeMillis(),
                "pushAppOpenType", "CONTENT", "openContent", content));
    }

    /** The feedback received, oldest first: {uid, title, content, images}. */
    public synchronized List<Json> feedback() {
        return new ArrayList<>(accounts.feedback);
    }

    private Accounts.Account user(String account) {
        Accounts.Account a = accounts.find(account);
        if (a == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        return a;
    }

    private Json knownDevice(String devTid) {
        Json device = devices.device(devTid);
        if (device == null) {
            throw new IllegalArgumentException("no device " + devTid + " in data.json");
        }
        return device;
    }

    public static void main(String[] args) throws Exception {
        start();
        log("running; stop it with Ctrl-C");
        Thread.currentThread().join();
    }
}
