package pkg.com.master.ae.safevpn.event

/**
 * 订阅配置更新完成后通过 EventBus 发出。
 */
class DataUpdateEvent
