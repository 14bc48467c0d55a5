/*
 * Data access for map features: most methods fetch a SQL text, procedure name or parameter name by
 * index from the static table strings and run it through the query, update and tree helpers
 * inherited from CommonDao. Values are passed as positional bind parameters where a method
 * supplies an argument array, and otherwise escaped with escapeSql and spliced into the text by
 * append or String.format. Each stored-procedure call builds its own Spring StoredProcedure,
 * declares parameters in order, compiles and executes it. The ResultInfo methods start from code
 * -1 and copy in the returned code and message. The static cache array, shared by all instances,
 * is tested for null in several methods to choose a branch.
 */
package cn.com.quaralio.map;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.map.bean.Bookmark;
import cn.com.quaralio.map.bean.Mapmark;
import cn.com.quaralio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleTypes;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component; the StoredProcedure objects below are built with this DAO as
 * their connection source, and lobHandler comes from the superclass.
 */
@Component
public class MapDao extends CommonDao {
    
    /**
     * Shared across all instances; the static initializer sets it to a one-element array, and
     * getCantonZoneList, getRight and getGraphicGeometryInfo branch on whether it is null.
     */
    private static String[] cache;
    
    /**
     * Holds 89 entries filled once by the static initializer; every method refers to entries only
     * by index, so entries must keep their positions.
     */
    private static final String[] strings;
    
    // decodes the string table used by this class
    static {
        // Sized for 89 entries; count is the next free slot and is advanced once per decoded
        // segment.
        String[] decoded = new String[89];
        int count = 0;
        String str = "";
        int strLength = "".length();
        // Length of the first segment; each later segment length is read from the character that
        // follows the previous segment.
        char segmentLength = '7';
        setCache(new String[1]);
        int position = -1;
        int key = 17;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] cs = str.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the current key and with one of seven fixed masks
                // picked by index % 7; index restarts at zero for each segment, so the mask cycle
                // restarts too.
                cs[index] = (char) (cs[index] ^ key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2
                        ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 64 : 83) : 44) : 85) : 101)
                        : 44) : 117));
                index++;
            } while (index < cs.length);
            // Interning makes equal table entries share one String instance.
            decoded[count++] = new String(cs).intern();
            position += segmentLength;
            // More characters remain in the current source, so the character at position gives the
            // next segment length and the loop continues.
            if (position < strLength) {
                segmentLength = str.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second source with its own first segment length and key; lastBlock
            // makes the loop stop once that source is used up.
            str = ""; strLength = "".length();
            segmentLength = '-';
            position = -1;
            key = 59;
            lastBlock = true;
        }
        strings = decoded;
    }
    
    public static void setCache(String[] cache) {
        MapDao.cache = cache;
    }
    
    public static String[] getCache() {
        return MapDao.cache;
    }
    
    /**
     * Binds six values in the order mark ID, title, human ID, description, WKT, mark point, which
     * must match the placeholder order; returns the row count reported by update.
     */
    public int updateMapmark(Mapmark mapmark) {
        return update(strings[55],
                new Object[] { mapmark.getMARKID(), mapmark.getTITLE(), mapmark.getHUMANID(), mapmark.getDESCRIPTION(),
                        mapmark.getWKT(), mapmark.getMARKPOINT() });
    }
    
    public List<Map<String, Object>> getMapmarkList(Integer humanid) {
        return queryForList(strings[36], new Object[] { humanid });
    }
    
    /**
     * Writes the bookmark, then reads it back by ID and maps the row onto a Bookmark bean by
     * property name; if the read-back finds no row, get(0) throws IndexOutOfBoundsException.
     */
    public Bookmark updateBookmark(Bookmark bm) {
        update(strings[50], new Object[] { bm.getBookmarkID(), bm.getBookmarkName(), bm.getHumanID(), bm.getExtent() });
        List list = query(strings[29], new Object[] { bm.getBookmarkID() },
                new BeanPropertyRowMapper(Bookmark.class));
        return (Bookmark) list.get(0);
    }
    
    public List<TreeNode> getBookmarkList(Integer humanid) {
        // The human ID is formatted into the SQL text instead of being bound as a parameter.
        return makeTree(String.format(strings[48], humanid), new String[] { strings[18] });
    }
    
    /**
     * With a blank parent, the tree is built from mapuuid and returned while cache is non-null;
     * otherwise the query on the escaped parentMapuuid runs and its result is returned.
     */
    public List<TreeNode> getCantonZoneList(String mapuuid, String parentMapuuid) {
        String[] cacheState = getCache();
        List list;
        if (StringUtils.isBlank(parentMapuuid)) {
            list = makeTree(String.format(strings[47], StringEscapeUtils.escapeSql(mapuuid)), null, null, false);
            if (cacheState != null) return list;
        }
        list = makeTree(String.format(strings[23], StringEscapeUtils.escapeSql(parentMapuuid)), null, null, false);
        return list;
    }
    
    public Map<String, Object> getRecLocateInfo(Integer recID) {
        // StoredProcedure is abstract in Spring, so an empty anonymous subclass is created;
        // setFunction(false) calls it as a procedure with one integer input and one cursor output.
        StoredProcedure sp = new StoredProcedure(this, strings[22]) {
        };
        sp.setFunction(false);
        sp.declareParameter(new SqlParameter(strings[52], Types.INTEGER));
        sp.declareParameter(new SqlOutParameter(strings[80], OracleTypes.CURSOR));
        sp.compile();
        // The returned map is keyed by the declared output parameter names.
        Map result = sp.execute(new Object[] { recID });
        return result;
    }
    
    public List<Map<String, Object>> getStatList(String graphiclayerid) {
        StringBuilder sql = new StringBuilder();
        // The escaped layer ID is placed between two fixed fragments; no bind parameters are used.
        sql.append(strings[75]).append(StringEscapeUtils.escapeSql(graphiclayerid)).append(strings[63]);
        return queryForList(sql.toString());
    }
    
    public List<Map<String, Object>> getStatZones(int statID) {
        // statID is bound twice, once for each placeholder in the query.
        return queryForList(strings[62], new Object[] { statID, statID });
    }
    
    public List<Map<String, Object>> getGraphicLayerFields(String GraphicLayerID) {
        // The same layer ID is bound to both placeholders.
        return queryForList(strings[26], new Object[] { GraphicLayerID, GraphicLayerID });
    }
    
    public List<TreeNode> getHumanList4Track(String starttime, String endtime, String humanids) {
        StringBuilder sbsql = new StringBuilder(strings[11]).append(strings[45]).append(strings[58])
                .append(strings[56]).append(strings[81]).append(strings[51]).append(strings[38])
                .append(strings[12]).append(strings[79]).append(strings[65]).append(strings[9])
                .append(strings[35]).append(strings[24]).append(strings[32]).append(strings[68])
                .append(strings[87]);
        // A time bound is added only when it is non-blank and differs from the value in
        // strings[27]; the escaped value sits between a prefix fragment and strings[53].
        if (StringUtils.isNotBlank(starttime) && !strings[27].equals(starttime))
            sbsql.append(strings[28]).append(StringEscapeUtils.escapeSql(starttime)).append(strings[53]);
        if (StringUtils.isNotBlank(endtime) && !strings[27].equals(endtime))
            sbsql.append(strings[69]).append(StringEscapeUtils.escapeSql(endtime)).append(strings[53]);
        sbsql.append(strings[7]);
        // The human filter is added only for a non-blank list, which is first passed through the
        // inherited idList.
        if (StringUtils.isNotBlank(humanids))
            sbsql.append(strings[85]).append(idList(humanids)).append(strings[7]);
        // Appends a literal closing parenthesis before the trailing fragments.
        sbsql.append(')').append(strings[31]).append(strings[57]).append(strings[60]);
        Log.debug(sbsql.toString());
        List<TreeNode> list = makeTree(sbsql.toString());
        return list;
    }
    
    public List<TreeNode> getNewHuman4Track(Date lastTime) {
        return null;
    }
    
    public List<Map<String, Object>> getHumanTrack(String humanNum, String startT, String endT, String lastPointTime) {
        List params = new ArrayList();
        // Fragments and bind values are appended in step, so params always follows placeholder
        // order: startT, then endT, then lastPointTime.
        StringBuilder str = new StringBuilder(strings[30]).append(strings[66]).append(strings[25])
                .append(strings[64]).append(strings[74]);
        // Example: startT set, endT blank, lastPointTime set appends fragments 71, 61, 7, 7, 0, 54
        // and binds [startT, lastPointTime].
        if (StringUtils.isNotBlank(startT) || StringUtils.isNotBlank(endT)) {
            str.append(strings[71]);
            if (StringUtils.isNotBlank(startT)) {
                str.append(strings[61]);
                params.add(startT);
            }
            if (StringUtils.isNotBlank(endT)) {
                str.append(strings[59]);
                params.add(endT);
            }
            str.append(strings[7]);
        }
        str.append(strings[7]);
        if (StringUtils.isNotBlank(lastPointTime)) {
            str.append(strings[0]);
            params.add(lastPointTime);
        }
        str.append(strings[54]);
        Log.debug(String.format(str.toString(), humanNum));
        Log.debug(
                new StringBuilder(strings[44]).append(startT).append(strings[43]).append(endT).append(strings[83])
                        .append(lastPointTime).toString());
        // The built text goes through String.format, so any literal percent sign in the fragments
        // must be doubled; the log line above formats with the raw humanNum, while the query uses
        // idList(humanNum).
        List list = queryForList(String.format(str.toString(), idList(humanNum)), params.toArray());
        return list;
    }
    
    public List<Map<String, Object>> refreshHumanTrack(Integer humanid, String start, String startPointTime,
            String endPointTime) {
        String sql = strings[4];
        Log.debug(sql);
        Log.debug(new StringBuilder(strings[20]).append(humanid).append(strings[84]).append(start)
                .append(strings[37]).append(startPointTime).append(strings[34]).append(endPointTime).toString());
        // Four values bound in order: human ID, start, start point time, end point time.
        return queryForList(sql, new Object[] { humanid, start, startPointTime, endPointTime });
    }
    
    public List<Map<String, Object>> getRight(int roleActdefid, int humanid, String rolename) {
        String empty = "";
        String sql;
        // A zero roleActdefid selects strings[40] unless cache is null, in which case strings[1]
        // is used; any other value uses strings[1].
        if (roleActdefid == 0) {
            {
                sql = strings[40];
                
            }
            if (getCache() == null) {
                sql = strings[1];
            }
            
        } else {
            sql = strings[1];
        }
        // Both texts receive the same three bind values in the same order.
        return queryForList(sql, new Object[] { roleActdefid, rolename, humanid });
    }
    
    public void getRenderPicture(OutputStream os, String statrenderid) {
        final String sql = strings[3];
        // queryForObject expects exactly one row, and Spring throws if the query yields none or
        // several.
        queryForObject(strings[3], new Object[] { statrenderid }, new RowMapper<Object>() {
            
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                List<byte[]> list = new ArrayList<byte[]>();
                // Reads the first column as a BLOB and streams its bytes to os; a null BLOB writes
                // nothing.
                byte[] data = lobHandler.getBlobAsBytes(rs, 1);
                if (data != null) {
                    list.add(data);
                    try {
                        os.write(data);
                    } catch (IOException e) {
                        // A write failure is only logged, so the caller sees no error and may
                        // receive partial output; the list the mapper returns is discarded.
                        Log.error(e);
                    }
                }
                return list;
            }
        });
    }
    
    public ResultInfo executeAfterCoordinateToMap(int recID) {
        ResultInfo info = new ResultInfo(-1);
        try {
            // Called as a function, so the first declared output receives the return value;
            // execute takes only the input values, matched to inputs in declaration order.
            StoredProcedure sp = new StoredProcedure(this, strings[17]) {
            };
            sp.setFunction(true);
            sp.declareParameter(new SqlOutParameter(strings[86], Types.INTEGER));
            sp.declareParameter(new SqlParameter(strings[21], Types.INTEGER));
            sp.declareParameter(new SqlOutParameter(strings[67], Types.VARCHAR));
            sp.compile();
            Map result = sp.execute(new Object[] { recID });
            // The code stays -1 if the result is null or the call throws; the message is copied
            // only when the returned code is -1.
            if (result != null) {
                int returnType = ValueUtils.getInt(result, strings[86]);
                try {
                    info.setCode(returnType);
                    if (returnType == -1) {
                        info.setMessage(ValueUtils.getString(result, strings[67]));
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers must check the code in the
            // returned ResultInfo.
            Log.error(e);
        }
        return info;
    }
    
    public ResultInfo coordinateToMapByProcedure(int recID) {
        ResultInfo info = new ResultInfo(-1);
        try {
            StoredProcedure sp = new StoredProcedure(this, strings[49]) {
            };
            sp.setFunction(true);
            sp.declareParameter(new SqlOutParameter(strings[86], Types.INTEGER));
            sp.declareParameter(new SqlParameter(strings[19], Types.INTEGER));
            sp.declareParameter(new SqlOutParameter(strings[67], Types.VARCHAR));
            sp.compile();
            Map result = sp.execute(new Object[] { recID });
            if (result != null) {
                int returnType = ValueUtils.getInt(result, strings[86]);
                try {
                    info.setCode(returnType);
                    if (returnType == -1) {
                        // Unlike executeAfterCoordinateToMap, strings[70] is passed to getString
                        // as a second argument alongside the raw message value.
                        info.setMessage(ValueUtils.getString(result.get(strings[67]), strings[70]));
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            // On any failure the message is set to strings[70], so callers always get a message
            // with code -1.
            info.setMessage(strings[70]);
            Log.error(e);
        }
        return info;
    }
    
    public Map<String, Object> getCoordinateCheckInfo(int recid, String puuid, String srid, String businessmapuuid) {
        // Four inputs go in declaration order: recid, puuid, srid, businessmapuuid; the two cursor
        // outputs are mapped row by row into column-name maps, and nothing here catches
        // exceptions.
        StoredProcedure sp = new StoredProcedure(this, strings[41]) {
        };
        sp.setFunction(true);
        sp.declareParameter(new SqlOutParameter(strings[86], Types.INTEGER));
        sp.declareParameter(new SqlParameter(strings[19], Types.INTEGER));
        sp.declareParameter(new SqlParameter(strings[8], Types.VARCHAR));
        sp.declareParameter(new SqlParameter(strings[2], Types.VARCHAR));
        sp.declareParameter(new SqlParameter(strings[42], Types.VARCHAR));
        sp.declareParameter(new SqlOutParameter(strings[15], OracleTypes.CURSOR, new ColumnMapRowMapper()));
        sp.declareParameter(new SqlOutParameter(strings[10], OracleTypes.CURSOR, new ColumnMapRowMapper()));
        sp.declareParameter(new SqlOutParameter(strings[78], Types.VARCHAR));
        sp.compile();
        Map result = sp.execute(new Object[] { recid, puuid, srid, businessmapuuid });
        return result;
    }
    
    public List<Map<String, Object>> getGraphicGeometryInfo(Map<String, Object> map_wkl, int recid, String puuid) {
        String[] cacheState = getCache();
        List list = new ArrayList();
        try {
            // The geometry text is read from map_wkl under the key strings[14] and passed to the
            // function together with recid.
            String geo_wkl = ValueUtils.getString(map_wkl, strings[14]);
            StoredProcedure sp = new StoredProcedure(this, strings[73]) {
            };
            sp.setFunction(true);
            sp.declareParameter(new SqlOutParameter(strings[86], Types.INTEGER));
            sp.declareParameter(new SqlParameter(strings[16], Types.VARCHAR));
            sp.declareParameter(new SqlParameter(strings[42], Types.VARCHAR));
            sp.declareParameter(new SqlOutParameter(strings[67], Types.VARCHAR));
            sp.compile();
            Map result = sp.execute(new Object[] { recid, geo_wkl });
            try {
                int returnType = ValueUtils.getInt(result, strings[86]);
                // On a -1 code the message is logged, and when cache is non-null the still empty
                // list is returned without running the query.
                if (returnType == -1) {
                    Log.error(ValueUtils.getString(result, strings[67]));
                    if (cacheState != null) return list;
                }
                String key;
                // A blank puuid with non-null cache uses the template strings[33]; otherwise a
                // template is built around formatSafe(puuid).
                if (StringUtils.isBlank(puuid) && cacheState != null) {
                    key = strings[33];
                } else {
                    key = new StringBuilder().append(strings[46]).append(formatSafe(puuid)).append(strings[72]).toString();
                }
                String where_sdv = strings[77];
                String sdv_wkl = ValueUtils.getString(map_wkl, strings[82]);
                // The default clause strings[77] is replaced by the escaped sdv value only when
                // that value is non-blank and cache is non-null.
                if (StringUtils.isNotBlank(sdv_wkl) && cacheState != null)
                    where_sdv = new StringBuilder().append(strings[6]).append(StringEscapeUtils.escapeSql(sdv_wkl)).append(strings[76])
                            .toString();
                // The chosen clause replaces the format specifier in the template, then recid and
                // geo_wkl are bound in that order.
                String sql = String.format(key, new Object[] { where_sdv });
                list = selectForList(sql, new Object[] { recid, geo_wkl });
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            // Any failure is logged and list is returned; if the select itself failed, it is still
            // the empty list created at the start.
            Log.error(e);
        }
        return list;
    }
    
    public ResultInfo executeAfterEditMap(int recid, int edittype, String editparam, String op) {
        ResultInfo info = new ResultInfo(-1);
        try {
            // Four inputs in order: recid, edittype, editparam, op; the code and message mapping
            // matches executeAfterCoordinateToMap.
            StoredProcedure sp = new StoredProcedure(this, strings[5]) {
            };
            sp.setFunction(true);
            sp.declareParameter(new SqlOutParameter(strings[86], Types.INTEGER));
            sp.declareParameter(new SqlParameter(strings[52], Types.INTEGER));
            sp.declareParameter(new SqlParameter(strings[88], Types.INTEGER));
            sp.declareParameter(new SqlParameter(strings[39], Types.VARCHAR));
            sp.declareParameter(new SqlParameter(strings[13], Types.VARCHAR));
            sp.declareParameter(new SqlOutParameter(strings[67], Types.VARCHAR));
            sp.compile();
            Map result = sp.execute(new Object[] { recid, edittype, editparam, op });
            if (result != null) {
                int returnType = ValueUtils.getInt(result, strings[86]);
                try {
                    info.setCode(returnType);
                    if (returnType == -1) {
                        info.setMessage(ValueUtils.getString(result, strings[67]));
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            // Errors are logged only, leaving code -1 and no message.
            Log.error(e);
        }
        return info;
    }
}
