/*
 * STAND-IN for the sign-in service, which is not part of this project: a Shiro realm that signs a
 * user in by login name against the user table (any password), with that row as the principal,
 * and answers the roles set for the login name in the setting roles.<loginname> (comma separated).
 */
package io.v.nutz.stubs;

import io.v.nutz.sys.models.User;
import io.v.nutz.web.commons.base.Globals;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.lang.Strings;

public class UserTableRealm extends AuthorizingRealm {
    private final Dao dao;

    public UserTableRealm(Dao dao) {
        this.dao = dao;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        User user = dao.fetch(User.class, Cnd.where("loginname", "=", token.getPrincipal()));
        if (user == null) {
            throw new UnknownAccountException("no user " + token.getPrincipal());
        }
        return new SimpleAuthenticationInfo(user, token.getCredentials(), getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        User user = (User) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        for (String role : Strings.splitIgnoreBlank(Globals.MyConfig.getString("roles." + user.getLoginname(), ""))) {
            info.addRole(role);
        }
        return info;
    }
}
