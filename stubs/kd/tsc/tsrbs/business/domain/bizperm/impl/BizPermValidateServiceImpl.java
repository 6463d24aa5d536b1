/*
 * Stand-in for the recruitment base service app's business permission configuration, read from the
 * stored tsrbs_bizpermconf rows, each naming a configured labour relation type category.
 */
package kd.tsc.tsrbs.business.domain.bizperm.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class BizPermValidateServiceImpl {

    private static final BizPermValidateServiceImpl INSTANCE = new BizPermValidateServiceImpl();

    public static BizPermValidateServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Configured labour relation type category id to its name. */
    public Map<Long, String> getBizPermConfMap() {
        Map<Long, String> confMap = new HashMap<>();
        for (DynamicObject conf : DataStore.load("tsrbs_bizpermconf")) {
            confMap.put(conf.getLong("laborreltypecls.id"), conf.getString("laborreltypecls.name"));
        }
        return confMap;
    }
}
