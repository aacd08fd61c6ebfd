/*
 * Tests how service calls report back to a Handler: the reply's result code arrives as msg.what
 * and the parsed DataResult, or the exception, as msg.obj. Each call is asynchronous, so every
 * test waits until the handler has filled the shared reply slot. Before a second call in the same
 * test the slot is cleared again. The two failure codes are checked with the test server stopped
 * and with a second local server that answers with something other than JSON.
 */
package com.melvirio.mall.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvirio.mall.MallTestBase;
import com.melvirio.mall.entity.DataResult;
import com.melvirio.mall.entity.StoreInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/** A service call parsed by BaseService into DataResult and handed to the Handler with its code. */
public class ServiceTest extends MallTestBase {

    /**
     * A one-element array, so the anonymous handler can store into it; null means no reply has
     * come yet.
     */
    private final Message[] reply = {null};
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles a message once handleMessage returns, which would
            // lose what and obj.
            reply[0] = Message.obtain(msg);
        }
    };

    private Message nearByStore() {
        RemoteClient.getInstance().getStoreService().getNearByStore(116.3975, 39.9087, handler);
        // The call answers on the looper later, so the test runs until the slot is set.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void aReplyIsParsedAndItsCodeBecomesWhat() {
        Message msg = nearByStore();
        assertEquals(0, msg.what);
        assertEquals("BJ001", ((DataResult<StoreInfo>) msg.obj).getData().getStoreCode());

        // Cleared so that the wait below ends on the login's reply, not on the store reply still
        // held here.
        reply[0] = null;
        // A login the server rejects: the code becomes what 1, and the message from the server is
        // not empty.
        RemoteClient.getInstance().getMemberService().login("13800000009", "000000", "imei", handler);
        waitFor(() -> reply[0] != null);
        assertEquals(1, reply[0].what);
        assertTrue(((DataResult<?>) reply[0].obj).getMessage().length() > 0);
    }

    @Test
    public void aResultReadsAReplyAsTheEntityItIsFor() {
        // Result is an inner class, so it is built on a service instance; get reads a JSON string
        // as the class passed in.
        BaseService.Result<StoreInfo> result = RemoteClient.getInstance().getStoreService().new Result<StoreInfo>(StoreInfo.class);
        assertEquals("BJ001", result.get("{\"storeCode\":\"BJ001\"}").getStoreCode());
    }

    @Test
    public void noAnswerIsMinus100() {
        // With the server stopped nothing answers, and the call reports -100 instead of hanging.
        server.stop();
        assertEquals(-100, nearByStore().what);
    }

    @Test
    public void aReplyThatIsNotTheJsonIsMinus200() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        // Points the mall.server property at the second server, so the next call gets its HTML
        // page.
        System.setProperty("mall.server", "http://127.0.0.1:" + other.getAddress().getPort());
        try {
            Message msg = nearByStore();
            assertEquals(-200, msg.what);
            assertTrue(msg.obj instanceof Exception);
        } finally {
            // Stopped in finally so its port is freed even when an assertion fails.
            other.stop(0);
        }
    }
}
