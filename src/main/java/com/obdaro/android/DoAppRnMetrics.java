/*
 * Tracks how long each app run lasts and reports it to a metrics web service. In each process, the
 * first updateRuntimeMetrics call makes a new run id and saves it with a start time in private
 * SharedPreferences. It then submits the previous run's stored duration and location along with
 * the new id. Later calls add the whole seconds since the stored start time to the run's duration
 * and move the start time forward. Both the updates and the web requests run on a lazily created
 * cached thread pool, so callers never wait.
 */
package com.obdaro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvarel.medical.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoAppRnMetrics {

    private static final String APP_ID = "a";
    private static final String RUN_ID = "r";
    private static final String LAST_RUNTIME = "s";
    private static final String LAST_RUN_ID = "e";
    private static final String APP_VERSION = "v";
    private static final String LAST_LATITUDE = "l";
    private static final String LAST_LONGITUDE = "ll";
    private static final String METRICS_VERSION = "m_v";
    private static final String METRICS_VERSION_1 = "1";
    private static final String AXIAL_WEB_SERVICE_URL =
            "http://services.mobile.metricshost.example/metrics";

    /**
     * Preference keys are prefixed with the class name. The per-run keys are also prefixed with
     * the run id, e.g. runId + PREF_RUNTIME, so the next run can find the last run's values and
     * remove them.
     */
    private static final String METRICS_PREFERENCES = DoAppRnMetrics.class.getName() + ":SHARED_PREFERENCES";
    private static final String PREF_RUN_ID = DoAppRnMetrics.class.getName() + ":PREFERENCES_RUN_ID";
    private static final String PREF_RUNTIME = DoAppRnMetrics.class.getName() + ":PREFERENCES_RUNTIME";
    private static final String PREF_LAT = DoAppRnMetrics.class.getName() + ":PREFERENCES_LATITUDE";
    private static final String PREF_LONG = DoAppRnMetrics.class.getName() + ":PREFERENCES_LONGITUDE";
    private static final String PREF_START_TIME = DoAppRnMetrics.class.getName() + ":PREF_START_TIME";

    private static final boolean DEBUG = false;
    /**
     * Starts false when the class loads and is flipped by the first update in the process. It
     * decides whether a call starts a new run or extends the current one.
     */
    private static final AtomicBoolean metricsHaveBeenSet = new AtomicBoolean(false);
    /**
     * Set only after the new run id and start time are committed, so updates that arrive during
     * run setup are dropped. It also serves as the lock for duration updates.
     */
    private static final AtomicBoolean acceptRuntimeUpdates = new AtomicBoolean(false);

    private static ExecutorService generic_metric_thread_pool = null;


    /**
     * Returns the run id saved by the most recent run start, or null if no run has been started
     * yet.
     */
    public static String getRunId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(METRICS_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(PREF_RUN_ID, null);
    }

    /**
     * Concatenates Utils.getUniquePhoneId, the optional Utils.getLinkId and the current time in
     * milliseconds, then returns Utils.md5 of that string. The time part makes the input differ
     * from run to run.
     */
    private static String generateRunId() {
        StringBuilder run_id_source = new StringBuilder();
        run_id_source.append(Utils.getUniquePhoneId());
        String appId = Utils.getLinkId();
        if (appId != null) {
            run_id_source.append(appId);
        }
        run_id_source.append(System.currentTimeMillis());
        String result_runid = Utils.md5(run_id_source.toString());
        Log.d("MLNMetrics", "Generated run id of " + result_runid);
        return result_runid;
    }

    /**
     * Returns at once, and the work runs on the pool. If submit throws RejectedExecutionException,
     * the exception is logged and this update is lost.
     */
    public static void updateRuntimeMetrics(final Context context, final Location location) {
        try {
            if( null == generic_metric_thread_pool ) {
                generic_metric_thread_pool = Executors.newCachedThreadPool();
            }

            //no need to wait around for this to complete
            generic_metric_thread_pool.submit(new Runnable() {
                @Override
                public void run() {
                    _updateRuntimeMetrics(context, location);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.d("MLNService", "Ignoring call after shutdown.");
        }
    }

    /**
     * Runs on a pool thread. appId comes from the bundle_id string resource and is only passed on
     * to submitMetrics.
     */
    private static void _updateRuntimeMetrics(Context context, Location location) {
        String appId = context.getResources().getString(R.string.bundle_id);
        SharedPreferences sp = context.getSharedPreferences(METRICS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getAndSet lets exactly one call per process take this branch, even when several threads
        // arrive together.
        if (!metricsHaveBeenSet.getAndSet(true)) {
            //it is the first time or new start since metrics were last reported.
            //Before a new run can be inserted an old run must be gathered and logged.
            String new_run_id = generateRunId();
            String last_run_id = sp.getString(PREF_RUN_ID, null);
            editor.putString(PREF_RUN_ID, new_run_id);
            // Later updates measure elapsed seconds from this start time.
            editor.putLong(new_run_id + PREF_START_TIME, System.currentTimeMillis());
            // Committed before acceptRuntimeUpdates is set, so the update branch can always read
            // this run id.
            editor.commit();
            //finally set the trigger to allow update calls to override the runtime
            acceptRuntimeUpdates.set(true);
            Log.d("MLNMetrics", "Metrics hadn't been set for this run, so setting those now.");
            //now get the last metrics
            long last_runtime = 0;
            if (last_run_id != null) {
                //get the last runtime & clean up from the last run
                last_runtime = sp.getLong(last_run_id + PREF_RUNTIME, 0);
                Log.d("MLNMetrics", "Last runId " + last_run_id + " and duration " + last_runtime);
                editor.remove(last_run_id + PREF_RUNTIME);
                editor.remove(last_run_id + PREF_START_TIME);
            } else {
                Log.d("MLNMetrics", "Could not locate last runs run id");
            }
            // A run with no stored duration (none of its updates reached one second) is reported
            // like a first run. submitMetrics gets null as lastRunId, so only the new run's fields
            // are sent.
            if (last_run_id == null || last_runtime == 0) {
                //either this is the first run or the run size was 0, so just pass a new run to
                //the runs web server.
                submitMetrics(appId, new_run_id, null, "0", "0.0", "0.0");
            } else {
                float latitude = 0;
                float longitude = 0;
                // getFloat throws ClassCastException when the value was stored as a long. The
                // catch then rereads the coordinates as longs and widens them to float.
                try {
                    latitude = sp.getFloat(last_run_id +PREF_LAT, 0);
                    longitude = sp.getFloat(last_run_id + PREF_LONG, 0);
                } catch (Exception e) {
                    //get the long if it is an old one
                    latitude = sp.getLong(last_run_id +PREF_LAT, 0);
                    longitude = sp.getLong(last_run_id + PREF_LONG, 0);
                }
                editor.remove(last_run_id + PREF_LAT).remove(last_run_id + PREF_LONG);
                Log.d("MLNMetrics", "Calling submitMetrics with last runs' metrics");
                submitMetrics(appId, new_run_id, last_run_id, Long.toString(last_runtime), Float.toString(latitude),
                        Float.toString(longitude));
            }
            // This second commit saves the removal of the last run's keys. submitMetrics has only
            // queued its request at this point, so nothing here waits on the network.
            editor.commit();
        } else {
            if (acceptRuntimeUpdates.get()) {
                //read the old update and override it with a new runtime.
                long startTime = 0;
                //get the current system time
                long cur_system_time = System.currentTimeMillis();
                String runId = sp.getString(PREF_RUN_ID, null);
                if (runId == null) {
                    //serious programming error, abort ship
                    Log.d("MLNMetrics", "Metrics trigger had been set, but runId was null, serious failure.");
                } else {
                    // Keeps the read-modify-write of the duration to one pool thread at a time,
                    // since the cached pool can run several updates at once.
                    synchronized (acceptRuntimeUpdates) {
                        try {
                            startTime = sp.getLong(runId + PREF_START_TIME, 0);
                        } catch (Exception ex) {
                            Log.d("MLN", "*** Class cast exception: getting start time: " + runId + PREF_START_TIME); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        long runtime = 0;
                        if (startTime != 0) {
                            runtime = cur_system_time - startTime;
                        }
                        // runtime / 1000 is long integer division done before rounding, so the
                        // fraction is dropped. 2999 ms gives 2, and 999 ms gives 0, which skips
                        // the update.
                        long to_add = Math.round(runtime / 1000);
                        //wait for at least 1 second before submitting an update
                        if (to_add < 1) {
                            Log.d("MLNMetrics", "Update called but less then 1 second time inc, bailing. Thread:" + Thread.currentThread().getId());
                        } else {
                            // The first accepted update sets the duration, and later ones add to
                            // it. The start time moves to now either way, so each update counts
                            // the time since the previous accepted one. Updates at 2.5 s and 4.2 s
                            // after the start store 2, then 2 + 1 = 3. An update at 3.2 s would
                            // instead be skipped and leave the start time at 2.5 s.
                            if (!sp.contains(runId + PREF_RUNTIME)) {
                                Log.d("MLNMetrics", "Setting run duration to " + to_add);
                                editor.putLong(runId + PREF_RUNTIME, to_add);
                                editor.putLong(runId + PREF_START_TIME, cur_system_time);
                            } else {
                                //update the run time
                                long current_runtime = sp.getLong(runId + PREF_RUNTIME, 0);
                                Log.d("MLNMetrics", "Adding " + to_add + " second(s) to run duration of " + current_runtime + " Thread:" + Thread.currentThread().getId());
                                editor.putLong(runId + PREF_RUNTIME, current_runtime + to_add);
                                editor.putLong(runId + PREF_START_TIME, cur_system_time);
                            }
                            //update the location
                            if (location != null) {
                                Log.d("MLNMetrics", "Setting location : " + location.getLatitude() + "/" + location.getLongitude());
                                editor.putFloat(runId + PREF_LAT, location.getLatitude().floatValue());
                                editor.putFloat(runId + PREF_LONG, location.getLongitude().floatValue());
                            }
                            editor.commit();
                        }
                    }
                }
            } else {
                Log.d("MLNMetrics", "Wasn't prepared for metrics update so it is being discarded.");
            }
        }
    }

    /**
     * Queues a GET request carrying the metrics version, current run id, app id, app version and
     * the phone parameters from Utils.applyPhoneParams. The last run's id, runtime and coordinates
     * are added only when lastRunId is non-null. Only the response code is logged, and nothing
     * here retries a failed request.
     */
    private static void submitMetrics(final String appId, final String runId, final String lastRunId, final String runtime, final String latitude, final String longitude) {
        try {
            // Uses the same lazily created pool as updateRuntimeMetrics, created by whichever
            // method runs first.
            if( null == generic_metric_thread_pool ) {
                generic_metric_thread_pool = Executors.newCachedThreadPool();
            }

            //no need to wait around for this to complete
            generic_metric_thread_pool.submit(new Runnable() {
                @Override
                public void run() {
                    String appVersion = Utils.getAppVersion();
                    HTTPWebServiceUrl url = new HTTPWebServiceUrl(AXIAL_WEB_SERVICE_URL, HTTPWebServiceUrl.HttpMethod.GET);
                    url.addParam(METRICS_VERSION, METRICS_VERSION_1);
                    url.addParam(RUN_ID, runId);
                    url.addParam(APP_ID, appId);
                    url.addParam(APP_VERSION, appVersion);
                    Utils.applyPhoneParams(url);
                    if (lastRunId != null) {
                        //a last run is known so submit it.
                        url.addParam(LAST_RUN_ID, lastRunId);
                        url.addParam(LAST_RUNTIME, runtime);
                        url.addParam(LAST_LATITUDE, latitude);
                        url.addParam(LAST_LONGITUDE, longitude);
                    }
                    Log.d("MLNMetrics", "Metrics url: " + url.getUrl());
                    int response = NetworkUtils.executeWebServiceRequest(url);
                    Log.d("MLNMetrics", "Metrics response: " + response);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.d("MLNService", "Ignoring call after shutdown.");
        }
    }
}
