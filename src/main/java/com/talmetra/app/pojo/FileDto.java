/*
 * Pairs a name with a URI; Lombok adds accessors and constructors, the full one taking name then
 * uri.
 */
package com.talmetra.app.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class FileDto {
    private String name;
    private String uri;
}
