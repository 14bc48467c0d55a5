/*
 * Serves the admin endpoint /admin/getReportInfo.htm, which returns a report's id and names as the
 * response body. The lookup is delegated to the injected business layer, and a null result for an
 * unknown id is passed straight through.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.Report;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 管理后台控制层
 */
@Controller
@RequestMapping("/admin")
public class AdminController {
    @Autowired
    private AdminManager adminManager;

    /**
     * 取得报表的信息
     *
     * @param reportID 报表id
     * @return
     */
    @ResponseBody
    @RequestMapping("getReportInfo.htm")
    public Report getReportInfo(int reportID) {
        return adminManager.getReportInfo(reportID);
    }
}
