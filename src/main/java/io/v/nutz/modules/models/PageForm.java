/*
 * Holds the paging, ordering and search fields that the list services read; Lombok generates the
 * accessors.
 */
package io.v.nutz.modules.models;

import lombok.Data;

@Data
public class PageForm {
    private Integer pageNumber;
    private int pageSize;
    private String pageOrderName;
    private String pageOrderBy;
    private String searchName;
    private String searchKeyword;
}
