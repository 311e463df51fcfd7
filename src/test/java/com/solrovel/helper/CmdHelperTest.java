package com.solrovel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 同步发送的编码：表单参数P = Base64(DESede(命令JSON))，应答整体DESede+Base64
@RunWith(RobolectricTestRunner.class)
public class CmdHelperTest {
    static {
        try {
            if (System.getProperty("solrovel.server") == null) {
                ServerSocket s = new ServerSocket(0);
                System.setProperty("solrovel.server", "http://127.0.0.1:" + s.getLocalPort() + "/NewAPI/");
                s.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperty("solrovel.key") == null) {
            System.setProperty("solrovel.key", Base64.getEncoder().encodeToString("solrovel-test-key-24byte".getBytes()));
        }
    }

    private HttpServer mServer;

    private JsonObject mRequest;

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Base64.getDecoder().decode(System.getProperty("solrovel.key")), "DESede"));
        return c.doFinal(data);
    }

    private static String encrypt(String s) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, s.getBytes("UTF-8")));
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "null";
    }

    @Before
    public void startServer() throws Exception {
        URI uri = URI.create(ConnectHelper.SERVICE_URL);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        mServer.createContext(uri.getPath(), exchange -> {
            try {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                String p = URLDecoder.decode(body.toString("UTF-8").substring("P=".length()), "UTF-8");
                mRequest = JsonParser.parseString(new String(des(Cipher.DECRYPT_MODE,
                        Base64.getMimeDecoder().decode(p)), "UTF-8")).getAsJsonObject();
                int code = mRequest.get("CmdCode").getAsInt();
                JsonObject reply = new JsonObject();
                reply.addProperty("isError", false);
                reply.addProperty("CmdCode", code);
                reply.addProperty("ResultStr", "");
                String item = "[{\"NewsId\":\"n1\",\"NewsTitle\":\"标题\",\"NewsType\":\"1\"}]";
                reply.addProperty("ResultList", code == 20003 ? encrypt(item) : item);
                byte[] out = encrypt(reply.toString()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void bizCommandGoesThroughGetResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();

        RealResultEntity result = CmdHelper.GetResult(BizNews.GetNewsCmd("m1", "1", ctx), ctx);
        assertFalse(result.resultEntity.isError);
        assertEquals(2, mRequest.get("CmdType").getAsInt());
        assertEquals(20004, mRequest.get("CmdCode").getAsInt());
        JsonObject param = mRequest.getAsJsonArray("ListParm").get(0).getAsJsonObject();
        assertEquals("ModelId", param.get("ParmName").getAsString());
        assertEquals("m1", param.get("ParmValue").getAsString());
        assertEquals("A01", param.get("ParmType").getAsString());
        String sign = text(mRequest, "AreaToken") + text(mRequest, "DeviceId") + text(mRequest, "ClientId")
                + text(mRequest, "ReqTime");
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8")))),
                mRequest.get("ReqMd5").getAsString());
        assertEquals(1, result.resultList.size());
        assertEquals("标题", ((NewsEntity) result.resultList.get(0)).NewsTitle);

        // 图片新闻的ResultList另行加密
        result = CmdHelper.GetResult(BizNews.GetPicNewsCmd(ctx, "m1"), ctx);
        assertTrue(result.resultList.get(0) instanceof TopPicNews);
        assertEquals("n1", ((TopPicNews) result.resultList.get(0)).NewsId);
    }
}
