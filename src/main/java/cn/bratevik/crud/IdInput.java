/*
 * Numeric id input whose @Min(0) constraint makes validation reject negative ids.
 */
package cn.bratevik.crud;

import jakarta.validation.constraints.Min;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IdInput<ID extends Number> implements Identifier<ID> {

    @Min(0)
    private ID id;

}
