package cn.com.quaralio.workflow.bean;

import cn.com.quaralio.common.CommonDao;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

public class TransItem implements SQLData
{
    Integer  actDefID;
    Integer  partID;
    private static   String tag;
    private static final String[] typeNames;

    //解码常量字符串
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0005';
        int index = -1;
        setTag(null);
        while (true) {
            index++;
            decoded[count++] = decode(packed.substring(index, index + partLength));
            if ((index += partLength) < packedLength) {
                partLength = packed.charAt(index);
            } else {
                break;
            }
        }
        typeNames = decoded;
    }

    public TransItem(){
    }

    public TransItem(Integer actDefID, Integer partID){
        this.actDefID = actDefID;
        this.partID = partID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransItem transItem = (TransItem) o;
        if (!actDefID.equals(transItem.actDefID)) {
            return false;
        }
        return partID.equals(transItem.partID);
    }

    @Override
    public int hashCode() {
        String tag = getTag();
        int hashCode = 31 * actDefID.hashCode() + partID.hashCode();
        if (tag != null) {
            int counter = CommonDao.flagCode();
            counter++;
            CommonDao.setState(counter);
        }
        return hashCode;
    }

    @Override
    public String getSQLTypeName() throws SQLException
    {
        return typeNames[1];
    }

    @Override
    public void readSQL(SQLInput stream, String typeName) throws SQLException
    {
        this.actDefID = stream.readInt();
        this.partID = stream.readInt();
    }

    @Override
    public void writeSQL(SQLOutput stream) throws SQLException
    {
        stream.writeInt(this.actDefID);
        String tag = getTag();
        stream.writeInt(this.partID);
        if (CommonDao.getState() != 0) {
            setTag(typeNames[0]);
        }
    }

    public Integer getActDefID()
    {
        return actDefID;
    }

    public void setActDefID(Integer actDefID)
    {
        this.actDefID = actDefID;
    }

    public Integer getPartID()
    {
        return partID;
    }

    public void setPartID(Integer partID)
    {
        this.partID = partID;
    }

    public static void setTag(String tag){
        TransItem.tag = tag;
    }

    public static String getTag(){
        return tag;
    }

    //按位置异或还原一段字符串
    private static String decode(String part)
    {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 57;
                    break;
                case 5:
                    mask = 100;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (77 ^ mask));
        }
        return new String(chars).intern();
    }

}
