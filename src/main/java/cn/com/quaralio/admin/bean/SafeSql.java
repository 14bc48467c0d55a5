/*
 * JPA entity mapped to table tbSafeSql, holding one stored SQL statement per row: a numeric id, a
 * name, a description and the statement text, each with a plain getter and setter.
 */
package cn.com.quaralio.admin.bean;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "tbSafeSql")
public class SafeSql
{
    /**
     * Primary key with no generation strategy declared, so sqlID must be set before the entity is
     * persisted.
     */
    @Id
    private Integer sqlID;

    private String sqlName;

    private String sqlDesc;

    private String sqlText;

    public Integer getSqlID()
    {
        return sqlID;
    }

    public void setSqlID(Integer sqlID)
    {
        this.sqlID = sqlID;
    }

    public String getSqlName()
    {
        return sqlName;
    }

    public void setSqlName(String sqlName)
    {
        this.sqlName = sqlName;
    }

    public String getSqlDesc()
    {
        return sqlDesc;
    }

    public void setSqlDesc(String sqlDesc)
    {
        this.sqlDesc = sqlDesc;
    }

    public String getSqlText()
    {
        return sqlText;
    }

    public void setSqlText(String sqlText)
    {
        this.sqlText = sqlText;
    }
}
