/*
 * Unchecked error raised by BaseService.save when a key-value match has another ID.
 */
package cn.bratevik.crud;

public class KeyExistsException extends RuntimeException {

    public KeyExistsException(String message) {
        super(message);
    }
}
