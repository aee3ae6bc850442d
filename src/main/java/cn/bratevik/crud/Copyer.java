/*
 * Default copy() builds a new instance of the runtime class and copies this object's bean
 * properties into it, then casts it to T.
 */
package cn.bratevik.crud;

import org.springframework.beans.BeanUtils;

public interface Copyer<T extends Copyer<T>> {

    /**
     * 获取自身的复制实例
     * @return 获取自身的复制实例
     */
    default T copy() {
        try {
            // This needs an accessible no-argument constructor; any reflection failure is rethrown
            // as IllegalStateException.
            Copyer<T> instance = getClass().getDeclaredConstructor().newInstance();
            BeanUtils.copyProperties(this, instance);
            return (T) instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

}
