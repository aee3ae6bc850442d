package cn.bratevik.crud;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Result of save: the snapshot before the change (null on a create) and the saved entity.
 */
@Getter
@AllArgsConstructor
public class Saved<T> {

    private T old;

    private T entity;

}
