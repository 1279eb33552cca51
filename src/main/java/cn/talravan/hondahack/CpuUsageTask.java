/*
 * Keeps the previous run's totals in two fields and turns the difference into a percentage; an
 * unreadable or malformed line is only logged.
 */
package cn.talravan.hondahack;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.TimerTask;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.ToastUtils;

/**
 * Logs the CPU usage since the previous run, from the first line of /proc/stat
 * ("cpu user nice system idle iowait irq softirq ..."); idle and iowait count as idle time.
 */
class CpuUsageTask extends TimerTask {
    final MyApplication application;
    long lastTotal = 0;
    long lastIdle = 0;

    CpuUsageTask(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            reader.close();

            String[] fields = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // fields[4] and fields[5] are idle and iowait, because fields[0] holds the "cpu"
            // label.
            long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);

            // The first run only takes the starting counts.
            if (lastTotal > 0 && total > lastTotal) {
                // For example, totals of 1000 then 1200 and idle of 850 then 1000 give 100 * (200
                // - 150) / 200 = 25; integer division drops any fraction.
                long usage = 100 * ((total - lastTotal) - (idle - lastIdle)) / (total - lastTotal);
                DebugLog.writeLog("cpu usage: " + usage + "%");
                ToastUtils.showDebugToast(application, "cpu usage: " + usage + "%");
            }
            // Stored even when nothing was logged, so a counter that went backwards simply starts
            // a new baseline.
            lastTotal = total;
            lastIdle = idle;
        } catch (Exception ex) {
            DebugLog.writeLog(ex.toString());
        }
    }
}
