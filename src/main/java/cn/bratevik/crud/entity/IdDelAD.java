/*
 * Adds a numeric primary key to the logical-deletion superclass, fulfilling Identifier, so
 * subclasses get both columns.
 */
package cn.bratevik.crud.entity;

import cn.bratevik.crud.Identifier;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

/**
 * IDENTITY generation means the database supplies the id on insert rather than the caller.
 */
@MappedSuperclass
@Getter
@Setter
public class IdDelAD<ID extends Number, Domain extends IdDelAD<ID, Domain>> extends DelAD<Domain> implements Identifier<ID> {

    /** 主键 */
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private ID id;

}
