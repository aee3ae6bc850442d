/*
 * Unchecked error raised by BaseService.require when no visible entity matches the ID.
 */
package cn.bratevik.crud;

public class DataNotFoundException extends RuntimeException {

    public DataNotFoundException(String message) {
        super(message);
    }
}
