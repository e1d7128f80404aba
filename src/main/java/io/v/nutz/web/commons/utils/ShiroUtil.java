/*
 * Helpers over the current Shiro subject: a role check, and reading a property of the principal
 * through Nutz Mirror reflection.
 */
package io.v.nutz.web.commons.utils;

import org.apache.shiro.SecurityUtils;
import org.nutz.lang.Mirror;

public class ShiroUtil {

    public static boolean hasRole(String role) {
        return SecurityUtils.getSubject().hasRole(role);
    }

    /** A property of the signed-in principal, the user's row. */
    public static Object getPrincipalProperty(String property) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        // Without a signed-in principal this gives null instead of failing. With UserTableRealm
        // the principal is a User, so property names are its field names, such as loginname.
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }
}
