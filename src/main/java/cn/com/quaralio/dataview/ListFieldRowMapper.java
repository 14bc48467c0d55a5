/*
 * A BeanPropertyRowMapper that maps ListField rows onto the given class's properties and also
 * holds a DataviewDao.
 */
package cn.com.quaralio.dataview;

import cn.com.quaralio.dataview.bean.ListField;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

class ListFieldRowMapper extends BeanPropertyRowMapper<ListField> {

    final DataviewDao dao;

    ListFieldRowMapper(DataviewDao dao, Class cls) {
        super(cls);
        this.dao = dao;
    }
}
