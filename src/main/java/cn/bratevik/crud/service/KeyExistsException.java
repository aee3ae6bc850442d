/*
 * Unchecked exception that carries only a message and no cause.
 */
package cn.bratevik.crud.service;

public class KeyExistsException extends RuntimeException {

    public KeyExistsException(String message) {
        super(message);
    }
}
