package cn.bratevik.crud.entity;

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
 * 审核字段
 */
@Getter
@Setter
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class AD<Domain extends AD<Domain>> implements Copyer<Domain> {

    /**
     * Optimistic lock: JPA increments this on each update and rejects writes carrying a stale
     * value.
     */
    @Version
    @Column(nullable = false)
    private int version = 0;

    @CreatedBy
    @Column(length = 60)
    private String createBy;

    /**
     * Filled by AuditingEntityListener on insert; JSON shows minutes only, in GMT+8.
     */
    @CreatedDate
    @Column(nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date dateCreated;

    @LastModifiedBy
    @Column(length = 60)
    private String updateBy;

    /**
     * Refreshed by the listener on every update.
     */
    @LastModifiedDate
    @Column(nullable = false)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date lastUpdated;

}
