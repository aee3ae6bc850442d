/*
 * Unchecked not-found exception that carries a message but no cause.
 */
package cn.bratevik.crud.service;

/**
 * 找不到实体对象异常
 */
public class NotExistsException extends RuntimeException {

    public NotExistsException(String message) {
        super(message);
    }
}
