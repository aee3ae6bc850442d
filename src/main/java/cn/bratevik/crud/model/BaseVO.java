/*
 * Gives view objects the same four audit fields as AD, without version, using the same DbField
 * markers on the dates and the same GMT+8 minute JSON format so both render alike.
 */
package cn.bratevik.crud.model;

import cn.bratevik.bs.bean.DbField;
import cn.bratevik.bs.operator.Between;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BaseVO {

    private String updateBy;

    @DbField(onlyOn = Between.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date dateCreated;

    private String createBy;

    @DbField(onlyOn = Between.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm", timezone = "GMT+8")
    private Date lastUpdated;

}
