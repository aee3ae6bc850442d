/*
 * JPA mapped superclass that adds a non-null logical-deletion flag column to AD, fulfilling Del.
 */
package cn.bratevik.crud.entity;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass
@Getter
@Setter
public class DelAD<Domain extends DelAD<Domain>> extends AD<Domain> implements Del {

    /** 是否被逻辑删除 */
    @Column(nullable = false)
    private boolean deleted;

}
