/*
 * Adds no members, so it behaves exactly like CommonDao under its own class name.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.CommonDao;

public class ExplorerDao extends CommonDao
{
}
