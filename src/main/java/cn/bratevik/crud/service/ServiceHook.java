package cn.bratevik.crud.service;

/**
 * One registered hook receives entities of every service, hence the Object parameters; each
 * default does nothing. At each step the hook runs before the service's own method.
 */
public interface ServiceHook {

    /**
     * 根据主键查询实体时触发
     * @param entity 实体
     * @return 当函数返回 false 时，该实体会被视为不存在
     */
    default boolean onFindById(Object entity) {
        // Consulted by optional(), nullable() and require(), but not by delete().
        return true;
    }

    /**
     * 新增实体时触发
     * @param entity 实体
     * @param input 提交数据
     */
    default void onCreating(Object entity, Object input) {}

    /**
     * 更新实体时触发
     * @param entity 实体
     * @param input 提交数据
     */
    default void onUpdating(Object entity, Object input) {}

    /**
     * 新增或更新实体前触发
     * @param entity 实体
     * @param input 提交数据
     */
    default void onSaving(Object entity, Object input) {}

    /**
     * 新增或更新实体后触发
     * @param entity 实体
     * @param input 提交数据
     */
    default void onSaved(Object entity, Object input) {}

    /**
     * 删除实体前触发
     * @param entity 实体
     */
    default void onDeleting(Object entity) {}

    /**
     * 删除实体后触发
     * @param entity 实体
     */
    default void onDeleted(Object entity) {}

}
