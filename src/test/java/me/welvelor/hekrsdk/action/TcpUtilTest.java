package me.welvelor.hekrsdk.action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import cloud.Cloud;
import cloud.DomainService;
import me.welvelor.hekrsdk.bean.AreaInfoBean;
import me.welvelor.hummingbird.AppDriver;

import static org.junit.Assert.assertEquals;

/**
 * The start's question to the domain service (which data center the app uses), through TcpUtil:
 * each way that the service fails is a failure that the start hears of.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpUtilTest {

    /** The domain that the service gives, or "fail" and the failure's code. */
    private static String ask(TcpUtil tcp) {
        final String[] answer = new String[1];
        tcp.getAreaInfo(new TcpUtil.GetAreaInfo() {
            @Override
            public void doSuccess(AreaInfoBean areaInfoBean, long fetchTime) {
                answer[0] = areaInfoBean.getDomain();
            }

            @Override
            public void doFail(int errorCode, String errorMessage, long fetchTime) {
                answer[0] = "fail " + errorCode;
            }
        });
        AppDriver.waitFor(() -> answer[0] != null, 15000);
        return answer[0];
    }

    @Test
    public void aServiceThatIsDownClosesResetsOrSaysNothingFailsAndALaterAskIsAnswered() throws Exception {
        Cloud cloud = AppDriver.cloud();
        TcpUtil tcp = new TcpUtil();
        cloud.domainService.stop();
        try {
            assertEquals("fail -2", ask(tcp));
            try (ServerSocket service = new ServerSocket(DomainService.PORT, 50, InetAddress.getLoopbackAddress())) {
                Thread answering = new Thread(() -> {
                    try {
                        // Closes at once; resets; keeps the connection and says nothing.
                        service.accept().close();
                        Socket reset = service.accept();
                        reset.setSoLinger(true, 0);
                        reset.close();
                        try (Socket silent = service.accept()) {
                            Thread.sleep(15000);
                        }
                    } catch (Exception e) {
                        // the test is over
                    }
                });
                answering.setDaemon(true);
                answering.start();
                assertEquals("fail -2", ask(new TcpUtil()));
                assertEquals("fail -2", ask(new TcpUtil()));
                assertEquals("fail -2", ask(new TcpUtil()));
            }
        } finally {
            cloud.domainService.start();
        }
        assertEquals(Cloud.DOMAIN, ask(tcp));
    }
}
