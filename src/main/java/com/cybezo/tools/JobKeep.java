/*
 * Schedules two JobScheduler jobs that both run JobKeepService. One is a keep-alive job whose
 * delay depends on the hour and a keep-alive setting; the other is a persisted boot job that runs
 * after five seconds. Each run of the service calls CybezoPush.startPushServices with needJob
 * false, which schedules the keep-alive job again. On Android N and later, this makes the one-shot
 * job repeat as a chain.
 */
package com.cybezo.tools;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;

import java.util.Calendar;

public class JobKeep {
    private static final String TAG = JobKeep.class.getSimpleName();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleKeepAlive(Context context) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Cancelling id 10034 first drops any job already pending under this id before the
                // new one is scheduled.
                jobScheduler.cancel(10034);
                JobInfo.Builder builder = new JobInfo.Builder(10034,
                        new ComponentName(context.getPackageName(), JobKeepService.class.getName()));
                boolean allow = SystemHelper.isKeepAliveAllowed(context);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                AppDebug.log(TAG, "当前时间的小时为：" + hour);

                // The delay starts at three minutes. From 7:00 to 22:59 it drops to ten seconds
                // when keep-alive is allowed; at night it rises to one hour when keep-alive is not
                // allowed. For example, at hour 22 with allow true the delay is 10,000 ms, and at
                // hour 2 with allow false it is 3,600,000 ms.
                long delay = 3 * 60 * 1000L;
                if (hour >= 7 && hour < 23) {
                    if (allow) {
                        delay = 10 * 1000L;
                    }
                } else {
                    if (!allow) {
                        delay = 60 * 60 * 1000L;
                    }
                }
                // From N on, the delay is a one-shot minimum latency that each run renews. Before
                // N, the same value is used as a repeating period.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMinimumLatency(delay);
                } else {
                    builder.setPeriodic(delay);
                }
                jobScheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleBootJob(Context context) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(10035);
                JobInfo.Builder builder = new JobInfo.Builder(10035,
                        new ComponentName(context.getPackageName(), JobKeepService.class.getName()));
                builder.setMinimumLatency(5000);
                // setPersisted keeps the job across reboots and needs the boot-completed
                // permission. Without it, schedule throws and the catch below logs it.
                builder.setPersisted(true);
                jobScheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class JobKeepService extends JobService {

        @Override
        public boolean onStartJob(JobParameters params) {
            AppDebug.log(TAG, "JobKeepService----onStartJob" + "--id:" + params.getJobId() + "--time:" + System.currentTimeMillis());
            try {
                jobFinished(params, true);
            } catch (Exception e) {
                AppDebug.logError(TAG, "finish job exception", e);
            }
            // needJob false reschedules only the keep-alive job and leaves the boot job alone.
            CybezoPush.startPushServices(getApplicationContext(), SystemHelper.getProcessName(this, android.os.Process.myPid()), false);
            // Returning false tells the scheduler that no work for this job is still running.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            AppDebug.log(TAG, "JobKeepService----onStopJob");
            return false;
        }
    }
}
