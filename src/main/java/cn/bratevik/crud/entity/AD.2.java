package cn.bratevik.crud.entity;

import cn.bratevik.bs.bean.DbField;
import cn.bratevik.bs.operator.Between;
import cn.bratevik.bs.operator.StartWith;
import cn.bratevik.crud.Copyer;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Base for audited entities; auditing fills creator, updater and timestamps only if JPA auditing
 * is enabled.
 */
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
@Getter
@Setter
public class AD<Domain extends AD<Domain>> implements Copyer<Domain> {

    /** 数据版本，乐观锁 */
    @Version @Column(nullable = false)
    private int version = 0;

    /** 创建人 */
    @CreatedBy @Column(length = 60) @DbField(onlyOn = StartWith.class)
    private String createBy;

    /** 创建时间 */
    @CreatedDate @Column(nullable = false) @DbField(onlyOn = Between.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date dateCreated;

    /** 更新人 */
    @LastModifiedBy @Column(length = 60) @DbField(onlyOn = StartWith.class)
    private String updateBy;

    /** 更新时间 */
    @LastModifiedDate @Column(nullable = false) @DbField(onlyOn = Between.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date lastUpdated;

}
