/*
 * Serves the quick statistics request. The JSON arrays of group, aggregate and extra group fields
 * are parsed into lists of maps. StatManager then turns the statistics ID and raw parameters into
 * a WHERE expression. That expression, the parsed fields and the view name go to
 * StatManager.runQuickStat, whose map comes back as the JSON response.
 */
package cn.com.quaralio.stat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 统计
 */
@Controller
public class StatController {

    @Autowired
    private StatManager statManager;

    /**
     * One ObjectMapper is shared by all requests. It is only used for reading here.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * 快速统计
     * @param statID 统计ID
     * @param parameters 统计参数
     * @param groupFields 分组字段（JSON数组）
     * @param aggrFields 统计字段（JSON数组）
     * @param exGroupFields 扩展分组字段（JSON数组，可空）
     * @param viewName 统计视图
     */
    @ResponseBody
    @RequestMapping("/stat/runQuickStat.htm")
    public Map<String, Object> runQuickStat(Integer statID, String parameters, String groupFields, String aggrFields,
                                            String exGroupFields, String viewName) throws IOException {
        List groups = mapper.readValue(groupFields, new FieldListType(this));
        List aggrs = mapper.readValue(aggrFields, new FieldListType(this));
        // A blank value means no extra grouping and passes null rather than an empty list.
        List exGroups = StringUtils.isBlank(exGroupFields) ? null : mapper.readValue(exGroupFields, new FieldListType(this));
        String whereExpr = statManager.getStatParametersSQL(statID, parameters);
        return statManager.runQuickStat(whereExpr, groups, aggrs, exGroups, viewName);
    }

    /**
     * Subclassing TypeReference keeps the generic type, so Jackson builds each array element as a
     * HashMap rather than a raw structure.
     */
    static class FieldListType extends TypeReference<List<HashMap<String, Object>>> {
        final StatController controller;

        FieldListType(final StatController controller) {
            super();
            this.controller = controller;
        }
    }
}
