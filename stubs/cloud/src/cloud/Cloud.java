/*
 * The stand-in vendor cloud (see README). It plays the vendor's servers for the app here, keeps
 * its state in memory and answers from it. The tests start it in-process; main() runs it alone.
 */
package cloud;

import java.io.IOException;

public class Cloud {

    /** The data center that the domain service gives out. */
    public static final String DOMAIN = "welvelor.me";
    public static final String DC = "asia";

    private static Cloud instance;

    public final DomainService domainService = new DomainService(DOMAIN, DC);

    /** Starts the cloud once per process; later calls return the running one. */
    public static synchronized Cloud start() throws IOException {
        if (instance == null) {
            Cloud cloud = new Cloud();
            cloud.domainService.start();
            instance = cloud;
        }
        return instance;
    }

    static void log(String line) {
        System.out.println("[cloud] " + line);
    }

    public static void main(String[] args) throws Exception {
        start();
        log("running; stop it with Ctrl-C");
        Thread.currentThread().join();
    }
}
