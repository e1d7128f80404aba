/*
 * Builds the Ioc container from the JavaScript configs under ioc/, the annotated beans of
 * io.v.nutz and the transaction aop, creates the three tables when they are absent, and installs a
 * Shiro security manager over UserTableRealm. start() is used both by main and by the tests. main
 * prints the two chart figure sets as JSON and then disposes of the container.
 */
package io.v.nutz;

import io.v.nutz.sickHelp.model.SickFundMember;
import io.v.nutz.sickHelp.model.SickHelp;
import io.v.nutz.sickHelp.service.SickHelpChartService;
import io.v.nutz.stubs.UserTableRealm;
import io.v.nutz.sys.models.Sys_user;

import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.combo.ComboIocLoader;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/** The application's start: the Ioc over MariaDB, the tables, and Shiro with the sign-in stand-in. */
public class MainLauncher {

    public static Ioc start() throws ClassNotFoundException {
        // Each "*" entry names a loader type, followed by its arguments: the js files under ioc/,
        // an annotation scan of the io.v.nutz package, and the tx aop.
        Ioc ioc = new NutIoc(new ComboIocLoader("*js", "ioc/", "*anno", "io.v.nutz", "*tx"));
        Dao dao = ioc.get(Dao.class, "dao");
        for (Class<?> table : List.of(SickHelp.class, SickFundMember.class, Sys_user.class)) {
            // Passing false keeps an existing table and its rows; true would drop the table and
            // create it again.
            dao.create(table, false);
        }
        // The manager is set globally rather than per thread, so every later
        // SecurityUtils.getSubject() call, in the tests too, reaches this realm and the Dao it was
        // given.
        SecurityUtils.setSecurityManager(new DefaultSecurityManager(new UserTableRealm(dao)));
        return ioc;
    }

    public static void main(String[] args) throws ClassNotFoundException {
        Ioc ioc = start();
        SickHelpChartService chart = ioc.getByType(SickHelpChartService.class);
        System.out.println(Json.toJson(NutMap.NEW()
                .setv("sickCount", chart.getSickCountData())
                .setv("yearCount", chart.getYearCountData())));
        // Closes the container's beans, including the Dao's data source, before the JVM exits.
        ioc.depose();
    }
}
