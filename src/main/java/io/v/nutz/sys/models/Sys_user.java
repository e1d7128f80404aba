package io.v.nutz.sys.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.nutz.dao.entity.annotation.Table;

/** The user table with the personal details an applicant gives. */
@Data
@EqualsAndHashCode(callSuper = true)
@Table("user")
public class Sys_user extends User {
    private String birthday;

    private String homeAddress;
}
