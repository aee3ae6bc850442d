/*
 * Provides a base for persistent entity classes: an optimistic-lock version column plus creator,
 * creation time, updater and update time columns that Spring Data's AuditingEntityListener fills
 * in on persist and update. The self-referencing type parameter lets the Copyer contract be typed
 * to the concrete subclass. The audit fields carry DbField markers naming StartWith or Between,
 * and the two date fields are serialized as minute-precision text in GMT+8.
 */
package cn.bratevik.crud.entity;

import cn.bratevik.bs.bean.DbField;
import cn.bratevik.bs.operator.Between;
import cn.bratevik.bs.operator.StartWith;
import cn.bratevik.crud.Copyer;

import com.fasterxml.jackson.annotation.JsonFormat;

import jakarta.persistence.Column;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Version;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Subclasses are declared as, for example, X extends AD<X>, so copy() returns X rather than AD.
 */
@Setter
@Getter
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class AD<Domain extends AD<Domain>> implements Copyer<Domain> {

    /**
     * JPA increments this on each update and checks it when writing, so an update based on a stale
     * copy fails instead of overwriting newer data; starting at 0 keeps new rows non-null.
     */
    @Version
    @Column(nullable = false)
    private int version = 0;

    // 以下字段的自动填充由 AuditingEntityListener 中监听捕获实现

    /** 创建人 */
    @CreatedBy
    @Column(length = 60)
    @DbField(onlyOn = StartWith.class)
    private String createBy;

    /**
     * Filled once on first persist; with nullable=false an insert fails if auditing is not active.
     * JSON output drops seconds, so 10:15:42 renders as "yyyy-MM-dd 10:15".
     */
    @CreatedDate
    @Column(nullable = false)
    @DbField(onlyOn = Between.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date dateCreated;

    /** 更新人 */
    @LastModifiedBy
    @Column(length = 60)
    @DbField(onlyOn = StartWith.class)
    private String updateBy;

    /**
     * 更新时间
     * Refreshed by the listener on every update.
     */
    @LastModifiedDate
    @Column(nullable = false)
    @DbField(onlyOn = Between.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date lastUpdated;

}
