package cn.bratevik.crud;

/**
 * 有主键的接口
 * @param <ID> 数据ID类型
 */
public interface Identifier<ID> {

    /**
     * 获取数据主键
     * @return 数据主键
     */
    ID getId();

    /**
     * 设置数据主键
     * @param id 数据主键
     */
    void setId(ID id);

}
