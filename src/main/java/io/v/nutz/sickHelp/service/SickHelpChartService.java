/*
 * Declares the queries that feed the sick-help statistics charts.
 */
package io.v.nutz.sickHelp.service;

import io.v.nutz.service.ViService;

public interface SickHelpChartService extends ViService {

    Object getSickCountData();


    Object getYearCountData();
}
