// Stand-in for the GID server, which is not to be had: a small HTTP server on loopback that does
// the GID protocol for real. It reads the request's prefix and header, decrypts the AES key with
// its RSA private key (the app's res/values/gid.xml holds the matching public key), checks the MD5
// sign over timestamp and body, decrypts the JSON, keeps a GID it issued before or issues a new
// one, and replies as GidRequestBuilder.parseResponse reads: length, header length, flag (1 new,
// 2 kept), RSA signature of the body, AES body {"gid": ...}.
// JDK only, so it also runs as: java stubs/gidserver/GidServer.java [port] [gids-file]
package gidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GidServer {
    static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC33T4/JtwKq7IrBh97ok0lpAG1aaU/uaTsOEaiHcle7DzNRBO5Hz5hiOvjs72pG75SzHwtesBD7HQAb4HBGPqt06rbceAs74W8G6OrnvL3zjBaHLOqPFWentzqPnMPiXJvywNC4XqMqwMZ3OltVL/UNgaX4VMON2k8jBDKRE6fCVjQaBAg4UHN6vH0Dl+fJmh1kcJuMFOlAUAb+Z0YeQ5UfaXt7qDenkcOOpw3XtrlwIpiqrf5ndPtAvi+pM2fwOQd84QNL0sD6T/AJDIUuQMF6atUX2b7pI4HxjKKJYqAfRP5ezqu3llmxjdXmWXGEX8NHZp/KMD7E/+wSwFpJ58nAgMBAAECggEALxsVRAu6K1ey1XgDn+LEniSnNWnEJw/yc3y1h/pWqaWfrD1JSk/5ZPa17MgTitxrRf5SwDonQR+21pe66BR0wQ0uRHun4gtZuYhhRep6uEdQtv2MgExl6TYtRixKwUvHEGI0SzHGenyj1j/1ZAfm/8D5rnbRlx5WLWd7M78NX4wOcBOLSlZ+wxEKVX3PjEWwmG32Dul/r6iuVRHwhZrzJk33Or69rnpnDR9IGcNx6iaE+dFM33YVtezZj8p2gyycKjc7zCJ1cCgcutvaoHwBGpH1m76UO5I6ikfBlqbQtWend5J1KuC4wcwanaGez+auuXOTJxzb3bpcTSUkHlo12QKBgQD+HBv6d24sAaImyYVS9ZB7NJc3QWl+jfb3sSoyv+prU3bWrjbDiw794oW8JKMaNMDIlRKJxhT51mXzq7k1QmXeeDecPfpY8dpyg2/3iR8pwrisShJCxuy69dc3dsjFwyZg9P0hdXctyAFI5FKd8Zl8M3cLJ57b/TzNR+QTqJ3mLwKBgQC5O14+2FgW3UO7tJt/VOy0mlLWa10UZFfR+CKxC1U+hELODH9Qy0iEioNfmJVpgGilGJTK9NktNpmcxNtSgn6kDko32VtzN1HtVutiR92M5e0fbcSfZ5y4xPLFhd/S5JAc3UteejIUStxvgpp8ZYDWSiTawckEJ49O5W8DWWOQiQKBgGuLyAecbmNvmYoi9itjRO/wFSPMqnJmcSTptXtfID6mR4CaoRDnlMO9EG7Nbr5Tn1gFR6BJ1mza4bFcd3lkDas3ZAnbbU4hphubJ1MzlJ3fDLvWaZ4bhOunypttyZFxg5e7eDql9XfJ00lfYNv5+cTIH1T4QtLGfeo/x/bOAW3/AoGAVTwhYQ/ScSr9+QjhqNUeWvjMd4hN+4008BSbehZ58luQFhqgF0CDrSHD1CB1WGfTP20xQrcqnGiMhRv8xFnyBnHg6xQkxb7F/03I4J+rLiO7WoP7P1LBRjCyefvhg7zTJ8UY4m+eTcIo71MM3YMjpvfVP6h+ZGADzM08qTDf5OkCgYEAlXaRQW5O6eTaaIGsJ7RqBAJ5QBa/j7oyt3tfL1ld1B3XRSOdGFCdViRcPytuRFLxkRldre9KD/0zONB2MlkQql0wgLYldFP5SUN180/+H0ZB3l+eg/okRpeIY21SjROo12Oa9TOpOVNz+LF6gzXQGbm9cvOntKwUkuosW0FObuo=";
    static final Pattern GID = Pattern.compile("^\\{\"gid\"\\s*:\\s*\"([^\"]*)\"");

    final HttpServer http;
    final PrivateKey key;
    final Path gidsFile;
    final Set<String> known = ConcurrentHashMap.newKeySet();

    GidServer(int port, Path gidsFile) throws Exception {
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        this.gidsFile = gidsFile;
        if (gidsFile != null && Files.exists(gidsFile)) {
            known.addAll(Files.readAllLines(gidsFile));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on loopback; port 0 picks a free port. Issued GIDs are kept in gidsFile when given. */
    public static GidServer start(int port, Path gidsFile) throws Exception {
        GidServer server = new GidServer(port, gidsFile);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/gid/refresh";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            reply = answer(exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** One request package in, one reply package out; throws on any protocol fault. */
    public byte[] answer(byte[] request) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(request);
        if (in.get() != 1 || in.getInt() != request.length) {
            throw new IllegalArgumentException("bad prefix");
        }
        int headerLen = in.getShort();
        in.getShort(); // protocol version
        byte[] appKey = new byte[8];
        in.get(appKey);
        long timestamp = in.getLong();
        byte[] sign = new byte[16];
        in.get(sign);
        byte[] wrappedKey = new byte[headerLen - 34];
        in.get(wrappedKey);
        byte[] body = new byte[in.remaining()];
        in.get(body);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] aesKey = rsa.doFinal(wrappedKey);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(ByteBuffer.allocate(8).putLong(timestamp).array());
        if (!Arrays.equals(md5.digest(body), sign)) {
            throw new IllegalArgumentException("bad sign");
        }
        String json = new String(aes(Cipher.DECRYPT_MODE, aesKey, body), StandardCharsets.UTF_8);
        Matcher m = GID.matcher(json);
        String gid = m.find() ? m.group(1) : "";
        short flag = 2;
        if (!known.contains(gid)) {
            flag = 1;
            gid = UUID.randomUUID().toString().replace("-", "");
            known.add(gid);
            if (gidsFile != null) {
                Files.write(gidsFile, (gid + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        System.out.println("GidServer: " + (flag == 1 ? "issued " : "kept ") + gid);

        byte[] replyBody = aes(Cipher.ENCRYPT_MODE, aesKey, ("{\"gid\":\"" + gid + "\"}").getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(replyBody);
        byte[] replySign = signer.sign();
        int length = 4 + 2 + 2 + replySign.length + replyBody.length;
        return ByteBuffer.allocate(length).putInt(length).putShort((short) (2 + replySign.length)).putShort(flag)
                .put(replySign).put(replyBody).array();
    }

    /** AES-GCM with the 12-byte IV in front, as the app's crypto.AesUtils does it. */
    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] out = cipher.doFinal(data);
            return ByteBuffer.allocate(12 + out.length).put(iv).put(out).array();
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
        return cipher.doFinal(data, 12, data.length - 12);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GidServer server = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("GID server listening on " + server.url());
    }
}
