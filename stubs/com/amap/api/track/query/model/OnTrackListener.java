// Stand-in for AMap's track query listener (com.amap.api.track.query.model): told each answer of
// the track service.
package com.amap.api.track.query.model;

public interface OnTrackListener {
    void onQueryTerminalCallback(QueryTerminalResponse response);

    void onCreateTerminalCallback(AddTerminalResponse response);

    void onDistanceCallback(DistanceResponse response);

    void onLatestPointCallback(LatestPointResponse response);

    void onAddTrackCallback(AddTrackResponse response);

    void onQueryTrackCallback(QueryTrackResponse response);

    void onParamErrorCallback(ParamErrorResponse response);

    void onHistoryTrackCallback(HistoryTrackResponse response);
}
