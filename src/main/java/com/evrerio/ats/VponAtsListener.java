package com.evrerio.ats;

/**
 * Results of VponAts.tracker(): a warning about the tracking key, or the status of the tracking call.
 */
public interface VponAtsListener {

    void onVponAtsWarning(String warning);

    void onVponAtsSuccess(String status);

    void onVponAtsFail(String status);
}
