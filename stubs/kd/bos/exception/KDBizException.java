// Stand-in for the host platform's business exception (the host can't be had here).
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
