/*
 * Spring component that inherits all data access from CommonDao and adds nothing.
 */
package cn.com.quaralio.xreport;

import cn.com.quaralio.common.CommonDao;

import org.springframework.stereotype.Component;

@Component
public class XReportDao extends CommonDao {
}
