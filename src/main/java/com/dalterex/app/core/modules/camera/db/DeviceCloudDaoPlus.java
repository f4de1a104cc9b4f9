/*
 * Looks up and deletes DeviceCloud records through the greenDAO DeviceCloudDao taken from
 * DalterexSDK's shared session, which must exist before construction. Each query filters on one
 * column and takes at most one row, returning null when nothing matches.
 */
package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.fw.db.gdao.DeviceCloudDao;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import sdk.core.app.kit.db.dao.BaseDaoPlus;

/**
 * DeviceCloud 数据库管理
 */
public class DeviceCloudDaoPlus extends BaseDaoPlus<DeviceCloud>{

	public DeviceCloudDaoPlus(){
		super();
		dao = DalterexSDK.daoSession.getDeviceCloudDao();
	}
	/**
	 * 根据uuid删除云服务
	 * @param devuuid
	 */
	public void deleteDeviceCloudByUuid(String devuuid){
		DeviceCloud  cc = dao.queryBuilder()
						.where(DeviceCloudDao.Properties.Uuid.eq(devuuid))
						.limit(1).build().unique();
		// Deleting an unknown uuid does nothing.
		if(cc!=null){
			dao.delete(cc);
		}
	}
	
	/**
	 * 根据cloud model获取云服务模块
	 * @param devmodel
	 * @return
	 */
	public DeviceCloud getByDeviceCloudModel(String devmodel) {
		return dao.queryBuilder()
				.where(DeviceCloudDao.Properties.Model.eq(devmodel))
				.limit(1).build().unique();
	}
	
	public DeviceCloud getByDeviceCloudUuid(String devuuid) {
		return dao.queryBuilder()
			.where(DeviceCloudDao.Properties.Uuid.eq(devuuid))
			.limit(1).build().unique();
	}
	
	
}
