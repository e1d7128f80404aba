package io.v.nutz.sys.models;

import lombok.Data;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/** A staff member, a row of the user table. */
@Data
@Table("user")
public class User {
    @Name
    private String id;

    private String loginname;

    private String username;

    private String unitid;

    private String unionid;

    private String unitname;

    private String sex;

    private String userState;
}
