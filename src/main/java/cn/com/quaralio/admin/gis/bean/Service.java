/*
 * Plain mutable bean that the class comment describes as a GIS map service or service group.
 * hostId and parentId are stored as plain ids, and nothing here looks them up.
 */
package cn.com.quaralio.admin.gis.bean;

/**
 * GIS地图服务或服务分组
 */
public class Service {
	private String serviceId;
	private String serviceName;
	private String hostId;
	private String parentId;
	/**
	 * Primitive int, so an unset value reads as 0, while Theme's item type is a boxed Integer that
	 * reads as null.
	 */
	private int itemType;
	private String serviceTypeName;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getServiceTypeName() {
		return serviceTypeName;
	}

	public void setServiceTypeName(String serviceTypeName) {
		this.serviceTypeName = serviceTypeName;
	}
}
