package cn.bratevik.crud.entity;

/**
 * 有删除标记的接口
 */
public interface Del {

    /**
     * 是否被逻辑删除
     * @return 是否被逻辑删除
     */
    boolean isDeleted();

    /**
     * 设置删除或还原
     * @param deleted 是否删除
     */
    void setDeleted(boolean deleted);

}
