package io.v.nutz.sickHelp.model;

import java.util.Date;

import lombok.Data;
import org.nutz.dao.entity.annotation.Table;

/** A member of the sickness mutual fund. */
@Data
@Table("sick_fund_member")
public class SickFundMember {
    private String loginName;

    private String userName;

    private Date mutualGoldStartTime;
}
