/*
 * Loads app.properties from the classpath once, when the class is first used, into a shared
 * mutable map. Setting lookups such as UserTableRealm's role check read from it, and tests may put
 * entries into it.
 */
package io.v.nutz.web.commons.base;

import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.lang.util.NutMap;

public class Globals {
    /** The settings of src/main/resources/app.properties. */
    public static final NutMap MyConfig = new NutMap();

    static {
        MyConfig.putAll(new PropertiesProxy("app.properties").toMap());
    }
}
