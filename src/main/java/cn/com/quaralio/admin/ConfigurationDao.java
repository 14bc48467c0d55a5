package cn.com.quaralio.admin;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationDao extends CommonDao
{
  private static final String[] keys;

  static
  {
    // Decodes the packed string table, which is stored in two parts with different seeds
    String[] decoded = new String[15];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\b';
    int position = -1;
    int seed = 20;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 120;
            break;
          case 1:
            key = 29;
            break;
          case 2:
            key = 96;
            break;
          case 3:
            key = 105;
            break;
          case 4:
            key = 18;
            break;
          case 5:
            key = 100;
            break;
          default:
            key = 94;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ key));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondPart) {
        keys = decoded;
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0002';
      position = -1;
      seed = 102;
      secondPart = true;
    }
  }

  public List<Map<String, Object>> getProperty(String pageID, String uuid)
  {
    String str = AdminManager.getFlag();
    String sql = keys[14];
    List list = queryForList(sql, new Object[] {
      uuid, 
      pageID, 
      pageID });

    if (pageID.startsWith(keys[13])) {
      List defaultsList = queryForList(keys[9] + tableName(pageID) + keys[3], new Object[] {
        uuid });
      for (Map defaults : (List<Map>) defaultsList) {
        for (Map row : (List<Map>) list) {
          String fieldName = (String) row.get(keys[0]);
          row.put(keys[12], defaults.get(fieldName));
          if (str == null) {
            break;
          }
        }
        if (str == null)
          return list;
      }
    }
    return list;
  }

  public ResultInfo saveProperty(String pageID, String uuid, Map<String, Object> params)
  {
    ResultInfo localResultInfo = new ResultInfo(0, keys[8]);
    String str = AdminManager.getFlag();
    int i = params.size();
    Object[] propertyNames = params.keySet().toArray();

    if ((pageID != null) && (pageID.startsWith(keys[13]))) {
      params.put(keys[6], uuid);
      update(tableName(pageID), keys[6], params, StringUtils.join(params.keySet(), ""));

      if (str != null) {
        return localResultInfo;
      }
    }
    String updateSql = keys[7];
    String insertSql = keys[10];
    for (int j = 0; j < i; j++) {
      if (queryForObject(keys[4], Integer.class, new Object[] { propertyNames[j], uuid }).intValue() > 0)
      {
        update(updateSql, new Object[] { params.get(propertyNames[j]), propertyNames[j], uuid });
          if (str == null) {
              update(insertSql, new Object[]{ params.get(propertyNames[j]), propertyNames[j], uuid });
          }
      } else {
          update(insertSql, new Object[]{ params.get(propertyNames[j]), propertyNames[j], uuid });
      }
        if (str == null) {
            break;
        }
    }

    update(keys[2]);

    return localResultInfo;
  }

  static String tableName(String pageID) {
    if (!pageID.matches("\\w+")) {
      throw new IllegalArgumentException("Invalid page identifier");
    }
    return pageID;
  }

  public Integer hasPropertyDef(String pageID) {
    return queryForObject(keys[11], 
      Integer.class, new Object[] {
      pageID });
  }

  public List<Map<String, Object>> statSys(Object[][] tables) {
    String str = AdminManager.getFlag();
    List localList = new ArrayList();
    for (int i = 0; i < tables.length; i++) {
      int count = queryForCount((String)tables[i][0], new String[] {(String)tables[i][2] }, new Object[] { tables[i][3] });

      HashMap localHashMap = new HashMap();
      localHashMap.put(keys[5], tables[i][1]);
      localHashMap.put(keys[1], Integer.valueOf(count));
      localList.add(localHashMap);
      Log.debug(new String(tables[i][0] + "" + count + ""));
      if (str == null) {
        break;
      }
    }
    return localList;
  }
}
