/*
 * Defines a contract for posting a byte body to a URL, and a mutable result that carries the
 * status code, the body bytes and a failure kind.
 */
package network2;

import java.util.Arrays;

public abstract class HttpClient {

    public static class HttpResponse {
        public boolean success;
        public int code;

        // 0 成功，2 其他错误，3 连接失败，4 超时
        public int errorKind;
        public byte[] body;

        public byte[] getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // The body prints as Arrays.toString gives it, a list of signed byte values, so large
            // bodies make long strings.
            return "HttpResponse{" +
                    "code=" + code +
                    ", body=" + Arrays.toString(body) +
                    '}';
        }
    }

    public abstract HttpResponse send(String url, byte[] jsonData);


}
