// Stand-in for AMap's track client (com.amap.api.track). The track service is kept in memory for
// the process: terminals per service id (created by name, found by name, ids from 1 up). A client
// starts the track of one terminal, then gathers: asks Android's LocationManager for a fix every
// gather interval (nothing reads the points back) until gathering is stopped. Every answer comes on
// the main looper, with the status codes below; cache size, pack interval and location mode change
// nothing here.
package com.amap.api.track;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import java.util.HashMap;
import java.util.Map;

public class AMapTrackClient {
    private static final int START_TRACK_FAILED = 2004;
    private static final int START_TRACK_SUCCESS = 2005;
    private static final int TRACK_ALREADY_STARTED = 2006;
    private static final int START_GATHER_NO_TRACK = 2008;
    private static final int GATHER_ALREADY_STARTED = 2009;
    private static final int START_GATHER_SUCCESS = 2010;
    private static final int START_GATHER_FAILED = 2011;
    private static final int STOP_GATHER_SUCCESS = 2013;
    private static final int STOP_TRACK_SUCCESS = 2014;

    /** The service: service id -> terminal name -> terminal id. */
    private static final Map<Long, Map<String, Long>> TERMINALS = new HashMap<>();
    private static long lastTid;

    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int gatherIntervalSeconds = 5;
    private TrackParam track;
    private boolean gathering;
    private final LocationListener gatherer = fix -> { };

    public AMapTrackClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setInterval(int gatherIntervalSeconds, int packIntervalSeconds) {
        this.gatherIntervalSeconds = gatherIntervalSeconds;
    }

    public void setCacheSize(int cacheSize) { }

    public void setLocationMode(int locationMode) { }

    public void queryTerminal(QueryTerminalRequest request, OnTrackListener listener) {
        main.post(() -> {
            Long tid;
            synchronized (TERMINALS) {
                tid = TERMINALS.getOrDefault(request.sid, new HashMap<>()).get(request.terminal);
            }
            listener.onQueryTerminalCallback(new QueryTerminalResponse(true, tid == null ? 0 : tid));
        });
    }

    /** Fails when the service already has a terminal of that name. */
    public void addTerminal(AddTerminalRequest request, OnTrackListener listener) {
        main.post(() -> {
            long tid = 0;
            synchronized (TERMINALS) {
                Map<String, Long> terminals = TERMINALS.computeIfAbsent(request.sid, s -> new HashMap<>());
                if (!terminals.containsKey(request.name)) terminals.put(request.name, tid = ++lastTid);
            }
            listener.onCreateTerminalCallback(new AddTerminalResponse(tid > 0, tid));
        });
    }

    /** Fails for a terminal the service does not have. */
    public void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        main.post(() -> {
            boolean known;
            synchronized (TERMINALS) {
                known = TERMINALS.getOrDefault(param.sid, new HashMap<>()).containsValue(param.tid);
            }
            if (!known) {
                listener.onStartTrackCallback(START_TRACK_FAILED, "no terminal " + param.tid + " in service " + param.sid);
            } else if (track != null && track.sid == param.sid && track.tid == param.tid) {
                listener.onStartTrackCallback(TRACK_ALREADY_STARTED, "track already started");
            } else {
                track = param;
                listener.onStartTrackCallback(START_TRACK_SUCCESS, "track started");
            }
        });
    }

    /** Needs a started track and the location permission. */
    public void startGather(OnTrackLifecycleListener listener) {
        main.post(() -> {
            if (track == null) {
                listener.onStartGatherCallback(START_GATHER_NO_TRACK, "start the track first");
            } else if (gathering) {
                listener.onStartGatherCallback(GATHER_ALREADY_STARTED, "already gathering");
            } else {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherIntervalSeconds * 1000L, 0f,
                            gatherer, Looper.getMainLooper());
                    gathering = true;
                    listener.onStartGatherCallback(START_GATHER_SUCCESS, "gathering");
                } catch (SecurityException | IllegalArgumentException e) {
                    listener.onStartGatherCallback(START_GATHER_FAILED, e.toString());
                }
            }
        });
    }

    public void stopGather(OnTrackLifecycleListener listener) {
        main.post(() -> {
            locationManager.removeUpdates(gatherer);
            gathering = false;
            listener.onStopGatherCallback(STOP_GATHER_SUCCESS, "gathering stopped");
        });
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        main.post(() -> {
            if (track != null && track.sid == param.sid && track.tid == param.tid) track = null;
            listener.onStopTrackCallback(STOP_TRACK_SUCCESS, "track stopped");
        });
    }
}
