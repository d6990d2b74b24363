/*
 * Base class for upgrade services. Subclasses supply the delegate service and the logger, and they
 * get helpers to test whether entity metadata exists and to render a stack trace.
 */
package kd.taxc.bdtaxr.common.upgrade;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.util.ExceptionUtils;

/**
 * 升级服务基类
 */
public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {

    /** 税务云数据库路由 */
    protected static final String TAXC = "taxc";

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    /**
     * 元数据是否存在
     */
    protected boolean metaIsExist(String entity) {
        // Any exception from the metadata lookup counts as absent and is logged at info level, not
        // thrown.
        try {
            return EntityMetadataCache.getDataEntityType(entity) != null;
        } catch (Exception e) {
            getLogger().info("metadata not exist: {}", entity);
            return false;
        }
    }

    protected String getStackTraceMessage(Exception e) {
        return ExceptionUtils.getExceptionStackTraceMessage(e);
    }
}
