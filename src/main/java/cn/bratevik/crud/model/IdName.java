/*
 * Generic id and name pair, created empty for setters or with both values.
 */
package cn.bratevik.crud.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class IdName<ID> {

    private ID id;

    private String name;

}
