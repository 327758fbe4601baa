package purchase;

/**
 * 运行环境
 */
public enum Environment {
    /**
     * 开发环境
     */
    DEV,
    /**
     * 测试环境
     */
    PRE,
    /**
     * 正式环境
     */
    PRO
}
