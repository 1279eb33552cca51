/*
 * Force-stops Amap through MyService and then calls preventAutoStarting, in that order, each time
 * it runs.
 */
package cn.talravan.hondahack;

/**
 * 
 * 再次强制停止并阻止自动启动
 */
class ServiceRunnable implements Runnable
{
    final MyService.ServiceActionReceiver owner;
    
    ServiceRunnable (MyService.ServiceActionReceiver owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run ()
    {
        // 再次强制终止高德
        MyService.forceStopAmap ();
        // 再次冻结高德
        MyService.preventAutoStarting ();
    }
}
