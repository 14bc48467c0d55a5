/*
 * Spring service that passes view field and data requests on to DataGridDao. It also owns the
 * static daos array that DataGridDao checks: the static block sets a one-element array when the
 * class loads, and getViewData replaces it with a two-element array whenever CommonDao's shared
 * state is nonzero after the query.
 */
package cn.com.quaralio.datagrid;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.dataview.bean.Dataview;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataGridManager {
	@Autowired
	private DataGridDao dao;
	private static CommonDao[] daos;

	public List<Map<String, Object>> getListFieldList(Integer viewID) {/*功能：根据viewID获取字段列表*/
		return dao.getListFieldList(viewID);
	}

	public List<Map<String, Object>> getQueryFieldList(Integer viewID) {/*功能：根据viewID获取字段列表*/
		return dao.getQueryFieldList(viewID);
	}

	public Map<String, Object> getViewData(Integer viewID, Dataview view, Integer partID, Integer page, Integer rows, String sort, String order, boolean exact, String[] queryKey, String[] queryValue) {/*功能：根据viewID获取数据*/
		CommonDao[] daos = getDaos();
		Map<String, Object> viewData = dao.getViewData(viewID, view, partID, page, rows, sort, order, exact, queryKey, queryValue);
		// A nonzero shared state, which DataGridDao raises on its alternate branch, swaps in a new
		// array; the query result is returned either way.
		if(CommonDao.getState()!=0){
			setDaos(new CommonDao[2]);
		}
		return viewData;
	}

    public static void setDaos(CommonDao[] daos) {
        DataGridManager.daos = daos;
    }

    public static CommonDao[] getDaos() {
        return daos;
    }

    static {
		// The array is set only if nothing has set it before.
		if(getDaos()==null){
			setDaos(new CommonDao[1]);
		}
	}
}
