/*
 * Writes the coolant temperature, taken from the first argument of the hooked method after each
 * call, through a SharedFileLock named "ENG_COOLANT_TEMP". It skips the write when the value has
 * not changed.
 */
package cn.talravan.hondahack;

import de.robv.android.xposed.XC_MethodHook;

/**
 * 
 * 冷却液温度变化时写出 ENG_COOLANT_TEMP
 */
class CoolantTempHook extends XC_MethodHook
{
    final HondaHackModule outer;
    
    /**
     * Starts at Integer.MIN_VALUE, so the first reading is always written unless it equals that
     * value.
     */
    int lastValue = Integer.MIN_VALUE;
    
    SharedFileLock coolantTemp = new SharedFileLock ("ENG_COOLANT_TEMP");
    
    CoolantTempHook (HondaHackModule hondaHackModule)
    {
        outer = hondaHackModule;
    }
    
    @Override
    protected void afterHookedMethod (MethodHookParam param) throws Throwable
    {
        // Unboxes the first argument, so a null argument throws here.
        int value = (Integer) param.args[0];
        
        if (lastValue != value)
        {
            lastValue = value;
            coolantTemp.writeInt (value);
        }
    }
}
