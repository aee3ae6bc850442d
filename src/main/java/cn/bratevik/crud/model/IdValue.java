/*
 * Generic id with a string value, created empty or with both fields.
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
public class IdValue<ID> {

    private ID id;

    private String value;
}
