/*
 * Hands out one shared factory that builds and caches a setting table for a device. selectTable
 * keeps the last table and the device type it was built for. It returns that table again while it
 * is not stale and the type matches; otherwise it builds a new table for type 1, 2, 4, 6, 7, 8 or
 * 10.
 */
package app.settings.table;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.SettingTableBase;

/**
 * Picks the setting table for a device type.
 */
public class SettingTableFactory {
    
    public static SettingTableFactory instance;
    
    public SettingTableBase table;
    
    public int devType;
    
    public static SettingTableFactory getInstance() {
        if (instance == null) {
            synchronized (SettingTableFactory.class) {
                if(instance== null){
                    instance = new SettingTableFactory();
                }
            }
        }
        return instance;
    }
    
    public SettingTableBase selectTable(Device dev){
    	// The cache holds one table, so switching between device types rebuilds it on each switch.
    	if(table!=null&&!table.stale&&devType==dev.devType){
    		return table;
    	}
    	
    	devType = dev.devType;
    	switch(devType){
	    	case 1:
	    		table=new Type1SettingTable(dev);
	    		break;
	    	case 2:
	    		table=new Type2SettingTable(dev);
	    		break;
	    	case 4:
	    		table=new Type4SettingTable(dev);
	    		break;
	    	case 6:
	    		table=new Type6SettingTable(dev);
	    		break;
	    	case 7:
	    		table=new Type7SettingTable(dev);
	    		break;
	    	case 8:
	    		table=new Type8SettingTable(dev);
	    		break;
	    	case 10:
	    		table=new CameraSettingTable(dev);
    	}
    	return table;
    			
    }
    
}
