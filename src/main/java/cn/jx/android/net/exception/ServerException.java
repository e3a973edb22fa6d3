package cn.jx.android.net.exception;

/**
 * 服务器返回的业务异常（code 不为成功）
 */
public class ServerException extends RuntimeException {

    /**
     * Extends RuntimeException, so it can be thrown without declaring it. msg is also the
     * exception message.
     */
    public int code;
    public String msg;
    public String data;

    public ServerException(int code, String msg, String data) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
